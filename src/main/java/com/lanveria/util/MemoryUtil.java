package com.lanveria.util;

import android.content.Context;

public class MemoryUtil {
	public static void getMemory(String event) {
	}

	public static void getTotalMemoryInfosForLua(Context context) {
	}

	public static void getTotalMemoryForLua(Context context) {
	}

	public static void getAvailMemoryForLua(Context context) {
	}

	public static void getIsLowMemoryForLua(Context context) {
	}

	public static void getMemoryThresholdForLua(Context context) {
	}
}
