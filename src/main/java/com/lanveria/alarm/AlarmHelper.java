package com.lanveria.alarm;

import android.content.Context;

public class AlarmHelper {
	public static void setBankruptAllowanceAlarm(Context context, String tips, String title, String content, long delayMillis) {
	}
}
