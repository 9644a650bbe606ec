/*
 * Reads SIM and device identifiers through the TelephonyManager of AppActivity.mActivity,
 * returning "" where the value is null or the permission is refused. getSimType compares the
 * operator code against fixed lists and returns one of three string resources, or "" for any other
 * code.
 */
package com.lanveria.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.engineddz.cps.R;
import com.lanveria.made.AppActivity;

/**
 * SIM卡信息，取不到时为""
 */
public class SimUtil {
	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 按SIM卡的运营商代码（MCC+MNC）分出移动、联通、电信，其他为""
	 */
	public static String getSimType() {
		// The equals calls are made on the literals, so a null operator falls through to the final
		// branch instead of throwing.
		String operator = getTelephonyManager().getSimOperator();
		int name;
		if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator)
				|| "46007".equals(operator) || "46008".equals(operator)) {
			name = R.string.ch_cmcc;
		} else if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
			name = R.string.ch_unicom;
		} else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
			name = R.string.ch_telecom;
		} else {
			return "";
		}
		// The string is looked up only after a match, and it comes back in the activity's current
		// locale.
		return AppActivity.mActivity.getString(name);
	}

	public static String getImsi() {
		try {
			// A null from the manager becomes "" through orEmpty, so callers never need a null
			// check.
			return orEmpty(getTelephonyManager().getSubscriberId());
		} catch (SecurityException e) {
			// 没有READ_PHONE_STATE权限（或新系统不给普通app）时取不到
			return "";
		}
	}

	public static String getImei() {
		try {
			// Same pattern as getImsi: a null value or a SecurityException both give "".
			return orEmpty(getTelephonyManager().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIccid() {
		try {
			return orEmpty(getTelephonyManager().getSimSerialNumber());
		} catch (SecurityException e) {
			return "";
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
