/*
 * Debounces clicks with one timestamp shared by all callers, using uptime so wall-clock changes do
 * not affect it.
 */
package com.lanveria.ddzcamera.utils;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class ClickLimit {
	private static long sLastClick = 0;

	/**
	 * @return 距上一次点击不到ms毫秒时为true，这次点击应被忽略
	 */
	public static boolean mutipleClick(long ms) {
		long now = SystemClock.uptimeMillis();
		boolean within = now - sLastClick < ms;
		sLastClick = now;
		return within;
	}
}
