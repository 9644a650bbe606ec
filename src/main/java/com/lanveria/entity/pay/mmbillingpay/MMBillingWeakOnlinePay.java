package com.lanveria.entity.pay.mmbillingpay;

import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;

/**
 * Single instance. An order that arrives before SDK init finishes is held and placed from
 * onInitFinish.
 */
public class MMBillingWeakOnlinePay {
	private static MMBillingWeakOnlinePay instance = null;
	private SMSPurchase mSmsPurchase;

	private String appid = null;
	private String appkey = null;

	private String delayOrder = null;// 初始化期间收到订单信息
	private String delayPaycode = null;// 初始化期间收到支付代码
	private boolean isInitialized  = false;
	
	/**
	 * data is read only on the first call; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static MMBillingWeakOnlinePay getInstance(String data) {
		if (instance == null) {
			instance = new MMBillingWeakOnlinePay(data);
		}
		return instance;
	}

	private MMBillingWeakOnlinePay(String data) {
		try {
			JSONObject json = new JSONObject(data);
			appid = json.getString("appid");
			appkey = json.getString("appkey");
			// A key of one character or fewer is rejected. Failure goes to Lua and initPurchase is
			// skipped, so orders are only stored.
			if (appid.length() <= 1 || appkey.length() <= 1) {
				payResultFailed();
				return;
			}
		} catch (Exception e) {
			payResultFailed();
			return;
		}
		initPurchase();
	}

	private void initPurchase() {
		mSmsPurchase = SMSPurchase.getInstance();
		mSmsPurchase.setAppInfo(appid, appkey, 2);
		mSmsPurchase.smsInit(Game.mActivity, mOnSMSPurchaseListener);
	}

	public void startPay(String data) {
		try {
			JSONObject json = new JSONObject(data);
			String orderId = json.getString("porder");
			String paycode = json.getString("paycode");

			order(paycode, orderId);
		} catch (Exception e) {
			payResultFailed();
		}
	}

	/**
	 * Only one order is held. A second call before init overwrites the first.
	 */
	private void order(String paycode, String data) {
		if (isInitialized){
			mSmsPurchase.smsOrder(Game.mActivity, paycode, mOnSMSPurchaseListener,data);
		} else {
			delayPaycode = paycode;
			delayOrder = data;
		}
	}

	private OnSMSPurchaseListener mOnSMSPurchaseListener = new OnSMSPurchaseListener() {

		@Override
		public void onInitFinish(int code) {
			// The flag is set whatever code is, so a pending order is still placed after a failed
			// init.
			isInitialized = true;
			if((!TextUtils.isEmpty(delayOrder))&&(!TextUtils.isEmpty(delayPaycode))){
				order(delayPaycode, delayOrder);
				delayOrder = null;
				delayPaycode = null;
			}
		}

		@Override
		@SuppressWarnings("rawtypes")
		public void onBillingFinish(int arg0, HashMap arg1) {
			// Both 1001 and 1214 count as success; every other code reports ret 1.
			if (arg0 == 1001
					|| arg0 == 1214) {
				payResultSuccess();
			} else {
				payResultFailed();
			}
		}
	};

	private void payResultSuccess() {
		String ret = "{\"ret\":3}";
		payResultCallLua(ret);
	}

	private void payResultFailed() {
		String ret = "{\"ret\":1}";
		payResultCallLua(ret);
	}
	
	/**
	 * Results reach Lua as JSON on the Lua thread: ret 3 on success, ret 1 on failure.
	 */
	private void payResultCallLua(final String ret){
		AppActivity.mActivity.runOnLuaThread(new Runnable(){
			public void run(){
				HandlerManager.getHandlerManager().luaCallEvent("payResult",ret);
			}
		});
	}

}
