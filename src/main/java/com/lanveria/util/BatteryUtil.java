/*
 * Reads the current battery level and reports it to Lua under the given event name.
 */
package com.lanveria.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

/**
 * 电量
 */
public class BatteryUtil {
	/**
	 * 读系统的电量广播（粘性广播），lua收到{"level":百分比}；系统还没有电量信息时报失败
	 */
	public static void getBatteryLevel(String event) {
		// A null receiver does not register anything; the call only returns the last sticky
		// battery intent, or null if there is none.
		Intent battery = AppActivity.mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			HandlerManager.getHandlerManager().luaCallEvent(event, null);
			return;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Integer percentage: level 45 with scale 50 gives 45*100/50 = 90.
		map.put("level", level * 100 / scale);
		HandlerManager.getHandlerManager().luaCallEvent(event, new JsonUtil(map).toString());
	}
}
