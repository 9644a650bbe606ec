package com.lanveria.entity.pay.smspay;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;

import org.json.JSONObject;

public class MobilePay {

	private String orderid;
	private String smsTx;
	private String pmode;

	private Handler mHandler;

	public MobilePay(Handler handler) {
		mHandler = handler;
	}

	public void smsPay(String data) {
		try {
			JSONObject jsonResult = new JSONObject(data);
			orderid = jsonResult.getString("porder");
			pmode = jsonResult.getString("pmode");
			String feeType = jsonResult.getString("feeType");
			String cpid = jsonResult.getString("cpid");
			String cpserviceid = jsonResult.getString("cpserviceid");
			String consumeCode = jsonResult.getString("consumeCode");
			String fid = jsonResult.getString("fid");
			String packageid = jsonResult.getString("packageid");
			String cpsing = jsonResult.getString("cpsing");
			String cpparam = jsonResult.getString("cpparam");
			String pamount = jsonResult.getString("pamount");
			String pname = jsonResult.getString("pname");
			String address = jsonResult.getString("address");
			if ((address == null) || (consumeCode == null)
					|| (cpparam == null) || (feeType == null) || (cpid == null)
					|| (cpserviceid == null)) {
				mHandler.sendEmptyMessage(2);
				return;
			}
			StringBuffer buf = new StringBuffer();
			feeType = (feeType == null ? "12" : feeType);
			buf.append(feeType);
			buf.append(cpid);
			buf.append(cpserviceid);
			buf.append(consumeCode);
			fid = (fid == null ? "1000" : fid);
			buf.append(fid);
			packageid = (packageid == null ? "000000000000" : packageid);
			buf.append(packageid);
			cpsing = (cpsing == null ? "000000" : cpsing);
			buf.append(cpsing);
			buf.append(cpparam);
			smsTx = buf.toString();
			if (cpparam.length() < 16) {
				mHandler.sendEmptyMessage(2);
			} else {
				Resources recs = Game.mActivity.getResources();
				recs.getString(R.string.btn_ok);
				recs.getString(R.string.btn_cancel);
				String.format(Game.mActivity.getResources().getString(
						R.string.pay_sms_tips), pamount, pname);
				sendSMS(smsTx, address);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(2);
		}
	}

	public void sendSMS(final String message, final String destinationAddress) {

		SmsUtil.onSendSms(AppActivity.mActivity, destinationAddress, message,
				new SmsUtil.SendSmsCallBack() {
					@Override
					public void sendSuccesfully() {
						if (orderid != null) {
							Message msg = new Message();
							msg.what = 5;
							Bundle data = new Bundle();
							data.putString("orderId", orderid);
							data.putString("pmode", pmode);
							msg.setData(data);
							mHandler.sendMessage(msg);
							orderid = null;
						}
					}

					@Override
					public void sendCancel() {
						mHandler.sendEmptyMessage(3);
					}

					@Override
					public void sendFailed() {
						mHandler.sendEmptyMessage(2);
					}
				});
	}
}
