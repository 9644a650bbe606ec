package com.lanveria.entity.statistics;

import android.content.Context;

public class Umeng {
	public static void eventId(Context context, String id) {
	}

	public static void exception(Context context, String text, Throwable e) {
	}

	public static boolean isGameSessionValid() {
		return false;
	}

	public static void pushDelayTask(String id) {
	}
}
