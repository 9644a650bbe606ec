/*
 * Checks the game's side services: Umeng session bookkeeping, the push client id, the
 * bankrupt-allowance alarm and its notification, push notifications, ringer-dependent sound and
 * vibration, and sharing the APK over Bluetooth. Each test calls a Lua-facing entry through the
 * harness, then inspects Robolectric's shadows of AlarmManager, NotificationManager or the package
 * manager. The alarm test follows the whole chain: the scheduled PendingIntent is fired by hand,
 * the receiver posts notification 1, and tapping it would open Game with from=2.
 */
package com.lanveria.entity.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;

import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.LuaHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class ServicesTest extends LuaHarness {

	@Test
	public void anEventBeforeTheSessionIsKeptAndSentAfter() {
		// pause leaves the activity without a valid session, so an event arriving now cannot be
		// sent yet.
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup().pause();
		assertFalse(Umeng.isGameSessionValid());
		// from=2 is the extra the alarm notification puts on its intent, so onNewIntent records
		// OpenGameByAlarmNotifi; with no session it is queued in delayTasks.
		controller.newIntent(new Intent().putExtra("from", 2));
		assertTrue(Umeng.delayTasks.contains("OpenGameByAlarmNotifi"));

		// Resuming starts the session and flushes the queue, leaving delayTasks empty.
		controller.resume();
		assertTrue(Umeng.isGameSessionValid());
		assertTrue(Umeng.delayTasks.isEmpty());
	}

	@Test
	public void getuiClientIdReachesLua() {
		call("getCurrentGetuiClientIdForLua");
		// Only the id's length is checked, not its value.
		assertEquals(32, Game.dict_get_string("TerminalInfoTable", "getui_client_id").length());
	}

	@Test
	public void bankruptAlarmShowsANotificationThatOpensGame() throws Exception {
		// All four fields are present, and delayMillis is 60000.
		param("setBankruptAllowanceAlarm", "{\"tips\":\"t\",\"title\":\"Allowance\",\"content\":\"c\",\"delayMillis\":60000}");
		call("setBankruptAllowanceAlarm");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// Robolectric does not fire alarms, so the saved broadcast intent is sent by hand and the
		// looper idled to run the receiver.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		game.sendBroadcast(fired);
		idle();

		Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Game.class.getName(), tap.getComponent().getClassName());
		// from=2 marks a start from the alarm notification, the same value the first test feeds to
		// newIntent.
		assertEquals(2, tap.getIntExtra("from", 0));
	}

	@Test
	public void anAlarmWithAMissingFieldIsNotSet() {
		// content is missing, so no alarm is scheduled.
		param("setBankruptAllowanceAlarm", "{\"tips\":\"t\",\"title\":\"Allowance\",\"delayMillis\":60000}");
		call("setBankruptAllowanceAlarm");
		assertNull(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void pushNotificationOpensGameFromPush() {
		// The last argument is the notification id, 5; a push notification opens Game with from=1.
		NotificationHelper.notifyDefaultGetuiPayload(game, "t", "News", "c", 5);
		Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(5);
		assertEquals(1, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("from", 0));
	}

	@Test
	public void ringAndVibrateFollowTheRingerMode() {
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Normal mode sets both sound and vibration, vibrate mode keeps only vibration, silent
		// mode drops both; each call reuses id 1, so getNotification reads the latest one.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		NotificationHelper.notifyDefaultBankrupt(game, "t", "title", "c");
		assertNotNull(shadowOf(manager).getNotification(1).sound);
		assertNotNull(shadowOf(manager).getNotification(1).vibrate);

		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		NotificationHelper.notifyDefaultBankrupt(game, "t", "title", "c");
		assertNull(shadowOf(manager).getNotification(1).sound);
		assertNotNull(shadowOf(manager).getNotification(1).vibrate);

		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		NotificationHelper.notifyDefaultBankrupt(game, "t", "title", "c");
		assertNull(shadowOf(manager).getNotification(1).sound);
		assertNull(shadowOf(manager).getNotification(1).vibrate);
	}

	@Test
	public void bluetoothShareSendsTheGamesApk() {
		// With no Bluetooth package installed, bluetooth_app is 0 and sharing returns 1.
		call("isAndroidBluetoothAppExistForLua");
		assertEquals(0, Game.dict_get_int("TerminalInfoTable", "bluetooth_app", -1));
		call("shareApkByBluetooth");
		assertEquals(1, callResult("shareApkByBluetooth"));

		PackageInfo bluetooth = new PackageInfo();
		bluetooth.packageName = "com.android.bluetooth";
		// Installing com.android.bluetooth flips both: the app is found and the share returns 0.
		shadowOf(game.getPackageManager()).installPackage(bluetooth);
		call("isAndroidBluetoothAppExistForLua");
		assertEquals(1, Game.dict_get_int("TerminalInfoTable", "bluetooth_app", -1));
		call("shareApkByBluetooth");
		assertEquals(0, callResult("shareApkByBluetooth"));
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.android.bluetooth", share.getPackage());
		// The stream extra is a uri that ends with the APK's sourceDir path.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(game.getApplicationInfo().sourceDir));
	}
}
