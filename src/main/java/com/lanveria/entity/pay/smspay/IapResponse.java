package com.lanveria.entity.pay.smspay;

import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.Objects;
import java.util.TreeMap;

public class IapResponse {
	private String mResult;
	private String orderId = "";
	public static IapResponse mInstance = null;
	private String mMsg;
	private int state;

	public static IapResponse instance() {
		if (mInstance == null) {
			mInstance = new IapResponse();
		}
		return mInstance;
	}

	public boolean savePayInfo(int pstate,String order,String pmode) 
	{
		if (Objects.equals(orderId, order)) {
			return false;
		}
		state = pstate;
		orderId = order;
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("pstate", pstate);
		params.put("serialNumber", orderId);
		params.put("pmode", pmode);
		JsonUtil json = new JsonUtil(params);
		return true;
	}

	public void onPayResponse(String result, final String order, String msg,
			final int report, final String pmode) {
		mResult = result;
		orderId = order;
		mMsg = msg;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("result", mResult);
				params.put("serialNumber", orderId);
				params.put("msg", mMsg);
				params.put("report", report);
				params.put("pmode", pmode);
				JsonUtil json = new JsonUtil(params);
			}
		});
	}
}
