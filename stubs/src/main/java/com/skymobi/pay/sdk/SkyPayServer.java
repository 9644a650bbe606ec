/*
 * Stand-in for the Skymobi pay SDK's server (billing is not here): it answers unpaid.
 */
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;

public class SkyPayServer {
	private static SkyPayServer instance;

	public static SkyPayServer getInstance() {
		if (instance == null) {
			instance = new SkyPayServer();
		}
		return instance;
	}

	public int init(Handler handler) {
		return 0;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		return "";
	}

	public int startActivityAndPay(Activity activity, String orderInfo) {
		return 0;
	}
}
