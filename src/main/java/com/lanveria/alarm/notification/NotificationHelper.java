/*
 * Posts and cancels status-bar notifications that open the Game activity. The launch intent
 * carries a "from" extra: 2 for the bankrupt notice and 1 for the per-id push notices.
 * umengNotification later reads that extra back to record which kind of notification started the
 * game. Sound and vibration follow the device ringer mode: normal mode may get both, vibrate mode
 * gets only vibration, and any other mode gets neither. The bankrupt notice always uses id 1, both
 * for notify and as its PendingIntent request code, so a new one replaces the old and
 * cancelNotifyDefaultBankrupt can remove it.
 */
package com.lanveria.alarm.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.statistics.Umeng;

public class NotificationHelper {

	/** 通知栏消息-默认-破产补助 **/
	public static void notifyDefaultBankrupt(Context context, String tips,
			String title, String content) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.icon, tips,
				System.currentTimeMillis());
		// 点击后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		new RingtoneManager(context);
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audio.getRingerMode();
		// The vibration pattern reads as alternating off/on durations in milliseconds: start at
		// once, vibrate 500, pause 100, vibrate 400.
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// 响铃
			notification.sound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// 震动
			notification.vibrate = new long[] { 0, 500, 100, 400 };
		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			// 震动
			notification.vibrate = new long[] { 0, 500, 100, 400 };
		}
		Intent intent =new Intent(context, Game.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//设置来自离线消息打开游戏
		intent.putExtra("from", 2);
		// With flags 0, an existing PendingIntent for an equal intent and request code 1 is
		// returned unchanged, extras included.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				intent, 0);
		notification.setLatestEventInfo(context, title, content, contentIntent);
		mNotificationManager.notify(1, notification);
	}
	
	/** 取消通知栏消息-默认-破产补助 **/
	public static void cancelNotifyDefaultBankrupt(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
	}

	/** 通知栏消息-默认-各游戏GetuiPayload **/
	public static void notifyDefaultGetuiPayload(Context context, String tips,
			String title, String content, int notificationId) {
		// Shorthand that enables both ring and vibration, still subject to the ringer mode checks.
		notifyDefaultGetuiPayload(context, tips, title, content, true, true,
				notificationId);
	}

	/** 通知栏消息-默认-各游戏GetuiPayload **/
	public static void notifyDefaultGetuiPayload(Context context, String tips,
			String title, String content, boolean needRing,
			boolean needVibrate, int notificationId) {

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.icon, tips,
				System.currentTimeMillis());
		// 点击后自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		new RingtoneManager(context);
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		int ringerMode = audio.getRingerMode();

		// needRing and needVibrate can only narrow what the ringer mode allows; for example,
		// needRing true in vibrate mode still gives no sound.
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			if (needRing) {
				// 响铃
				notification.sound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			if (needVibrate) {
				// 震动
				notification.vibrate = new long[] { 0, 500, 100, 400 };
			}

		} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {

			if (needVibrate) {
				// 震动
				notification.vibrate = new long[] { 0, 500, 100, 400 };
			}
		}
		Intent intent =new Intent(context, Game.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//设置来自推送打开游戏
		intent.putExtra("from", 1);
		// Using notificationId as the request code gives each id its own PendingIntent, so ids 3
		// and 4 do not share one.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, intent, 0);
		notification.setLatestEventInfo(context, title, content, contentIntent);
		mNotificationManager.notify(notificationId, notification);
	}

	/** 通知栏消息-默认-取消各游戏GetuiPayload **/
	public static void cancelNotifyDefaultGetuiPayload(Context context,
			int notificationId) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificationId);
	}
	
	/**取消所有通知**/
	public static void cancelAllNotify(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	/**
	 * When the game session is valid the event is logged at once against Game.mActivity; otherwise
	 * it is handed to Umeng.pushDelayTask instead.
	 */
	private static void umengOpenGameByPush(){
		if(Umeng.isGameSessionValid()){
			Umeng.eventId(Game.mActivity, "OpenGameByPush");
		}else{
			Umeng.pushDelayTask("OpenGameByPush");
		}
	}
	private static void umengOpenGameByAlarm(){
		if(Umeng.isGameSessionValid()){
			Umeng.eventId(Game.mActivity, "OpenGameByAlarmNotifi");
		}else{
			Umeng.pushDelayTask("OpenGameByAlarmNotifi");
		}
		
	}
	/*
	 * 友盟统计推送消息打开游戏
	 */
	public static void umengNotification(Activity act,Intent intent){
		try{
			if(intent != null){
				// getExtras() returns null for an intent without extras, and the exception that
				// follows is caught below, so nothing is recorded; a missing "from" reads as 0 and
				// falls to default.
				int from = intent.getExtras().getInt("from", 0);
				switch(from){
				//推送通知
				case 1:
					umengOpenGameByPush();
					break;
				//离线通知
				case 2:
					umengOpenGameByAlarm();
					break;
				default:
					break;
				}
			}
			
		}catch(Exception e){
			
		}
	}
}
