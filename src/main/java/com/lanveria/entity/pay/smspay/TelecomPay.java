package com.lanveria.entity.pay.smspay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.estore.ui.CTEStoreSDKActivity;

import org.json.JSONObject;

public class TelecomPay {

	private Handler mHandler;
	public String pid = "";
	public String orderid = "";
	public String pmode = "";

	public TelecomPay(Handler msghandler) {
		mHandler = msghandler;
	}

	public void smsPay(final String jsonOrder) {

		Intent intent = new Intent(Game.mActivity, CTEStoreSDKActivity.class);

		try {
			JSONObject jsonResult = new JSONObject(jsonOrder);
			orderid = jsonResult.getString("porder");
			pmode = jsonResult.getString("pmode");
			String appchargeid = jsonResult.getString("appchargeid");
			String requestid = jsonResult.getString("requestid");
			String channelid = jsonResult.getString("channelid");
			String pamount = jsonResult.getString("pamount");
			String pname = jsonResult.getString("pname");
			if (((appchargeid == null) || (pamount == null) || (pname == null))) {
				mHandler.sendEmptyMessage(2);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("appcode", appchargeid);
			requestid = requestid.toString();
			requestid = requestid.replaceAll("-", "");
			bundle.putString("requestId", requestid);
			bundle.putString("channelId", channelid);
			bundle.putBoolean("ScreenHorizontal", true);
			if (pname != null) {
				bundle.putString("chargeName", pname);
			}
			bundle.putInt("priceType", 0);
			bundle.putString("price", pamount);
			intent.putExtras(bundle);
			addListener();
			Game.mActivity.startActivityForResult(intent,1225);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(2);
		}
	}

	private void addListener() {
		HandlerManager.getHandlerManager().addEventListener(1225,
				new HandlerManager.EventFunc() {
					@Override
					public void run(Object data) {
						HandlerManager.getHandlerManager()
								.removeEventListeners(1225);
						Intent intent = (Intent) data;
						int requestCode = intent.getExtras().getInt(
								"onRequestCode");

						if (requestCode == 1225) {
							int payResultCode = intent.getExtras().getInt(
									"resultCode", -1);
							if (payResultCode == 0
									|| 1 == payResultCode) {
								// 支付成功
								Message msg = new Message();
								msg.what = 1;
								Bundle data_buf = new Bundle();
								data_buf.putString("orderId", orderid);
								data_buf.putString("pmode", pmode);
								msg.setData(data_buf);
								mHandler.sendMessage(msg);
							} else if (payResultCode == -1) {
								mHandler.sendEmptyMessage(3);
								// 支付取消
							} else {
								// 错误
								mHandler.sendEmptyMessage(2);
							}
						}
					}
				});
	}
}
