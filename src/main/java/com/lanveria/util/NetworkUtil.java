/*
 * Sorts the current connection into the NETWORK_* codes. getActiveNetwork returns the active
 * NetworkInfo only while it is connected. getNetworkType maps "none" to 0, any non-mobile
 * transport to 1, and mobile links to 2, 3 or 4 by their TelephonyManager subtype. ToolKit also
 * calls getActiveNetwork to tell Lua whether the network is connected.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型：0无网络，1 wifi，2 2G，3 3G，4 4G
 */
public class NetworkUtil {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;

	/**
	 * 当前连上的网络，没有连上时为null
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts the same as having no network, so
		// callers only need a null check.
		return info != null && info.isConnected() ? info : null;
	}

	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return NETWORK_NONE;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			// wifi、以太网等非移动网络都按wifi算
			return NETWORK_WIFI;
		}
		// Any subtype not listed, whether LTE, something newer or unknown, falls to the default
		// and is reported as 4G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return NETWORK_3G;
		default:
			// LTE及更新的移动网络
			return NETWORK_4G;
		}
	}
}
