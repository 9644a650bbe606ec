/*
 * Shares the game's installed APK through the system Bluetooth app and tells Lua through the
 * shareApkByBluetooth event whether the share screen started.
 */
package com.lanveria.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * 通过系统蓝牙分享游戏自身的apk
 */
public class BluetoothHelper {
	private static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

	public static boolean isAndroidBluetoothAppExist(Context context) {
		try {
			// Any installed package with this name counts; flags 0 request no extra info.
			context.getPackageManager().getPackageInfo(BLUETOOTH_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void shareApk(Activity activity) {
		// Lua receives "" when the share intent started, and null when the Bluetooth app is
		// missing or startActivity threw.
		String result = null;
		if (isAndroidBluetoothAppExist(activity)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/vnd.android.package-archive");
			// sourceDir is the path of this app's installed APK file.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(activity.getApplicationInfo().sourceDir)));
			intent.setPackage(BLUETOOTH_PACKAGE);
			try {
				activity.startActivity(intent);
				result = "";
			} catch (Exception e) {
			}
		}
		final String ret = result;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("shareApkByBluetooth", ret);
			}
		});
	}
}
