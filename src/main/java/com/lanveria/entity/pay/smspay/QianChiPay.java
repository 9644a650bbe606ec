package com.lanveria.entity.pay.smspay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.util.Locale;

import org.json.JSONObject;

public class QianChiPay {
	private static final String LOG_TAG = "QianChiPay";
	private String orderid;
	private Handler mHandler;
	public QianChiPay(Handler handler) {
		mHandler = handler;
	}
	public void smsPay(String data) {
		try {
			JSONObject jsonResult = new JSONObject(data);
			orderid = jsonResult.getString("porder");
			String pamount = jsonResult.getString("pamount");
			String appKey = jsonResult.getString("appKey");
			String chargePoint = jsonResult.getString("chargePoint");
			Intent intent = new Intent();  
			intent.setClassName(AppActivity.mActivity, "com.ehoo.paysdk.MainActivity");
			Bundle bundle = new Bundle();
			bundle.putString("appKey", appKey);
			bundle.putString("amount",String.format(Locale.US, "%.2f", Float.parseFloat(pamount)));
			bundle.putString("chargePoint", chargePoint);
			bundle.putString("serialNum", orderid);
			intent.putExtras(bundle);
			addListener();
			AppActivity.mActivity.startActivityForResult(intent,1225);
		}catch (Exception e) {
			mHandler.sendEmptyMessage(2);
		}
	}
	private void addListener(){
		 HandlerManager.getHandlerManager().addEventListener(1225, new HandlerManager.EventFunc() {
				@Override
				public void run(Object data) {
					 HandlerManager.getHandlerManager().removeEventListeners(1225);
					 Intent intent = (Intent) data;   
					 int requestCode = intent.getExtras().getInt("onRequestCode");
					 int resultCode = intent.getExtras().getInt("onResultCode");
					 onSMSPayResult(requestCode, resultCode, intent);
				}
	    });
	}
	private void onSMSPayResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 8888) {
			String smsResultCode = data.getExtras().getString("resultCode");
			if ((smsResultCode != null)) {
				if(smsResultCode.equals("0000") && orderid!= null){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = orderid;
					mHandler.sendMessage(msg);
					orderid = null;
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
		}else{
			mHandler.sendEmptyMessage(2);
		}
	}
}
