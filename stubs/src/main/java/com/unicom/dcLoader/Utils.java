/*
 * Stand-in for the Unicom pay SDK (billing is not here): it answers unpaid.
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int arg2, String cpOrderId);
	}

	private static Utils instance;

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void init(Context context, String appid, String cpCode, String cpId, String company, String phone,
			String game, UnipayPayResultListener listener) {
	}

	public void setBaseInfo(Context context, boolean b1, boolean b2, String callBackUrl) {
	}

	public void pay(Context context, String vacCode, String customCode, String pname, String pamount, String order,
			String uid, VacMode mode, UnipayPayResultListener listener) {
	}
}
