/*
 * Reads the system memory figures from ActivityManager and passes them to Lua in two ways.
 * getMemory sends the available bytes as a JSON event. The ForLua setters each write one figure
 * into the TerminalInfoTable dictionary through AppActivity. Each setter takes its own MemoryInfo
 * snapshot, so getTotalMemoryInfosForLua makes four separate queries, and its values can come from
 * slightly different moments.
 */
package com.lanveria.util;

import android.app.ActivityManager;
import android.content.Context;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

/**
 * 内存信息，单位字节。写入lua表TerminalInfoTable（和SystemInfo同一张表）
 */
public class MemoryUtil {
	private static final String DICT_NAME = "TerminalInfoTable";
	private static final String DICT_KEY_TOTAL_MEMORY = "total_memory";  //总内存
	private static final String DICT_KEY_AVAIL_MEMORY = "avail_memory";  //可用内存
	private static final String DICT_KEY_IS_LOW_MEMORY = "is_low_memory";  //是否内存不足：1是，0否
	private static final String DICT_KEY_MEMORY_THRESHOLD = "memory_threshold";  //系统认为内存不足的阈值

	/**
	 * Fills a new MemoryInfo from the ACTIVITY_SERVICE manager, so every caller gets a fresh
	 * snapshot and no state is kept between calls.
	 */
	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/**
	 * 当前可用内存，lua收到{"availMem":字节数}
	 */
	public static void getMemory(String event) {
		// Uses the static AppActivity.mActivity rather than a passed Context, unlike the ForLua
		// setters.
		ActivityManager.MemoryInfo info = getMemoryInfo(AppActivity.mActivity);
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("availMem", info.availMem);
		HandlerManager.getHandlerManager().luaCallEvent(event, new JsonUtil(map).toString());
	}

	/**
	 * 一次写入全部内存信息
	 */
	public static void getTotalMemoryInfosForLua(Context context) {
		getTotalMemoryForLua(context);
		getAvailMemoryForLua(context);
		getIsLowMemoryForLua(context);
		getMemoryThresholdForLua(context);
	}

	public static void getTotalMemoryForLua(Context context) {
		// The long is stored as a decimal string by concatenation: a totalMem of 3221225472
		// becomes "3221225472".
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_TOTAL_MEMORY, getMemoryInfo(context).totalMem + "");
	}

	public static void getAvailMemoryForLua(Context context) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_AVAIL_MEMORY, getMemoryInfo(context).availMem + "");
	}

	public static void getIsLowMemoryForLua(Context context) {
		// Only this entry is stored as an int, so Lua reads it as a number while the byte counts
		// arrive as strings.
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_IS_LOW_MEMORY, getMemoryInfo(context).lowMemory ? 1 : 0);
	}

	public static void getMemoryThresholdForLua(Context context) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MEMORY_THRESHOLD, getMemoryInfo(context).threshold + "");
	}
}
