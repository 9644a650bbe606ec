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

public class HuaJianPay {
	public static final String TAG_LOG = "HuaJianPay";

	private String orderid;
	private String smsTx;
	private String pmode;
	private String phone;

	private Handler mHandler;

	public HuaJianPay(Handler handler) {
		mHandler = handler;
	}

	public void smsPay(String data) {
		try {
			JSONObject jsonResult = new JSONObject(data);
			orderid = jsonResult.getString("porder");
			pmode = jsonResult.getString("pmode");
			String shortOrderId = orderid;
			int len = shortOrderId.length();
			//如果游戏订单号大于10位，截取后10位
			if (len > 10) {
				shortOrderId = orderid.substring(len - 10, len);
			}
			String code = jsonResult.getString("code");
			phone = jsonResult.getString("phone");
			String pamount = jsonResult.getString("pamount");
			String pname = jsonResult.getString("pname");

			StringBuffer buf = new StringBuffer();
			buf.append(code);
			buf.append(shortOrderId);

			smsTx = buf.toString();
			Resources recs = Game.mActivity.getResources();
			String okstr = recs.getString(R.string.btn_ok);
			String cancelstr = recs.getString(R.string.btn_cancel);
			String title = "";
			String msg = String.format(
					Game.mActivity.getResources().getString(
							R.string.pay_sms_tips), pamount, pname);

			PayDialog.showDialog(Game.mActivity, title, msg, okstr,
					new Runnable() {
						@Override
						public void run() {
							sendSMS(smsTx, phone);
						}
					}, cancelstr, new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(3);
							orderid = null;
						}
					});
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
