/*
 * Receives the alarm broadcast scheduled by AlarmHelper and passes its three string extras to
 * NotificationHelper.
 */
package com.lanveria.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanveria.alarm.notification.NotificationHelper;

/**
 * 破产补助闹钟到时，弹出通知栏消息
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// An extra missing from the intent arrives here as null.
		NotificationHelper.notifyDefaultBankrupt(context, intent.getStringExtra("tips"),
				intent.getStringExtra("title"), intent.getStringExtra("content"));
	}
}
