package com.lanveria.bluetooth;

import android.app.Activity;
import android.content.Context;

public class BluetoothHelper {
	public static boolean isAndroidBluetoothAppExist(Context context) {
		return false;
	}

	public static void shareApk(Activity activity) {
	}
}
