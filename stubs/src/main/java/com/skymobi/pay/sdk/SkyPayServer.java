/*
 * Stand-in for the Skymobi pay SDK's server (billing is not here): it answers unpaid.
 * startActivityAndPay checks the order and answers through the handler given to init, as the SDK
 * does: message 1000 with the result string in obj.
 */
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SkyPayServer {
	public static final int MSG_WHAT_TO_APP = 1000;
	/** The result string the SDK sends back: unpaid here (a test may set another). */
	public static String answer = "msg_code=100&pay_status=101";

	private static SkyPayServer instance;
	private Handler mHandler;

	public static SkyPayServer getInstance() {
		if (instance == null) {
			instance = new SkyPayServer();
		}
		return instance;
	}

	public int init(Handler handler) {
		if (handler == null) {
			return -1;
		}
		mHandler = handler;
		return 0;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		return info.toSignString();
	}

	public int startActivityAndPay(Activity activity, String orderInfo) {
		if (activity == null || mHandler == null || TextUtils.isEmpty(orderInfo)) {
			return -1;
		}
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				order.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		String[] required = { "payMethod", "systemId", "channelId", "payPointNum", "orderDesc", "merchantId",
				"appId", "price", "orderId" };
		for (String key : required) {
			if (TextUtils.isEmpty(order.get(key))) {
				return -2;
			}
		}
		mHandler.obtainMessage(MSG_WHAT_TO_APP, answer).sendToTarget();
		return 0;
	}
}
