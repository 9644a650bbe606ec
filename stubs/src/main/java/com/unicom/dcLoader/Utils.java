/*
 * Stand-in for the Unicom pay SDK (billing is not here): it answers unpaid.
 * pay checks that init came first and that the order's fields are there, then answers through
 * the listener's PayResult: flag 1 paid, 2 failed, 3 cancelled.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.text.TextUtils;

public class Utils {
	public enum VacMode {
		single
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int arg2, String cpOrderId);
	}

	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAILED = 2;
	public static final int PAY_CANCEL = 3;
	/** The flag that a complete order gets: unpaid here (a test may set another). */
	public static int answer = PAY_FAILED;

	private static Utils instance;
	private boolean initialized;

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void init(Context context, String appid, String cpCode, String cpId, String company, String phone,
			String game, UnipayPayResultListener listener) {
		initialized = context != null && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(cpCode)
				&& !TextUtils.isEmpty(cpId);
	}

	public void setBaseInfo(Context context, boolean b1, boolean b2, String callBackUrl) {
	}

	public void pay(Context context, String vacCode, String customCode, String pname, String pamount, String order,
			String uid, VacMode mode, UnipayPayResultListener listener) {
		boolean complete = initialized && !TextUtils.isEmpty(vacCode) && !TextUtils.isEmpty(pamount)
				&& !TextUtils.isEmpty(order) && order.length() <= 24;
		listener.PayResult(vacCode, complete ? answer : PAY_FAILED, 0, order);
	}
}
