/*
 * Answers Lua's network questions as one-key JSON events with the value 1 or 0, and opens the
 * system wireless settings. GetNetworkAvailability checks isAvailable on the active network.
 * GetNetworkActivity reuses NetworkUtil.getActiveNetwork, which requires a connected network, so
 * the two answers can differ while a link is coming up.
 */
package com.lanveria.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

/**
 * 网络状态查询和网络设置
 */
public class ToolKit {
	/**
	 * 是否有可用的网络：{"available":1}或{"available":0}
	 */
	public static void GetNetworkAvailability() {
		ConnectivityManager cm = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network, the reply is 0 rather than an error.
		reply(HandlerManager.kGetNetworkAvailability, "available", info != null && info.isAvailable());
	}

	/**
	 * 当前网络是否已连上：{"active":1}或{"active":0}
	 */
	public static void GetNetworkActivity() {
		reply(HandlerManager.kGetNetworkActivity, "active", NetworkUtil.getActiveNetwork(AppActivity.mActivity) != null);
	}

	/**
	 * 打开系统的网络设置
	 */
	public static void setNetworkMethod() {
		// The intent is started from the game activity, which must be alive when Lua calls this.
		AppActivity.mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	private static void reply(String event, String key, boolean yes) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// The boolean goes to Lua as an int: true becomes 1 under the given key.
		map.put(key, yes ? 1 : 0);
		HandlerManager.getHandlerManager().luaCallEvent(event, new JsonUtil(map).toString());
	}
}
