/*
 * Stand-in for the HuaFuBao SDK (billing is not here): it answers unpaid.
 * setRequest checks the order as the SDK does (a bad one goes to the listener's onError) and
 * opens the plug-in's pay screen for result 5554, which answers in the "succ" extra.
 */
package com.umpay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

public class Huafubao {
	public static final int REQUEST_CODE = 5554;
	public static final int ERROR_PARAMS = 2;

	private Activity mActivity;
	private HuafubaoListener mListener;

	public Huafubao(Activity activity, HuafubaoListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void setRequest(Map<String, String> request, boolean b) {
		String[] required = { "merId", "goodsId", "orderId", "merDate", "amount" };
		for (String key : required) {
			if (request == null || TextUtils.isEmpty(request.get(key))) {
				mListener.onError(ERROR_PARAMS, "missing " + key);
				return;
			}
		}
		Intent intent = new Intent(mActivity, HuafubaoActivity.class);
		for (Map.Entry<String, String> e : request.entrySet()) {
			intent.putExtra(e.getKey(), e.getValue());
		}
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}
}
