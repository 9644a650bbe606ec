/*
 * Schedules one wake-up alarm whose broadcast reaches AlarmReceiver carrying the tips, title and
 * content strings as extras.
 */
package com.lanveria.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 破产补助闹钟：到时由 AlarmReceiver 弹出通知栏消息
 */
public class AlarmHelper {

	public static void setBankruptAllowanceAlarm(Context context, String tips, String title, String content, long delayMillis) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("tips", tips);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new call
		// overwrites the extras and replaces any alarm still pending.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, operation);
	}
}
