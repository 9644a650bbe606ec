package com.lanveria.ddzcamera;

import android.app.Activity;
import android.graphics.Bitmap;

public class CameraSDK {
	public static String renzhengAward = "";
	public static boolean isConfirm = false;
	public static int crop_degree = -1;
	public static int STORAGE_MODEL = 0;
	private static CameraSDK instance;

	public static CameraSDK getInstance() {
		if (instance == null) {
			instance = new CameraSDK();
		}
		return instance;
	}

	public void startCamera(Activity activity, String eventName, String data) {
	}

	public void completeListener(Activity activity, Bitmap bitmap) {
	}

	public void closeCamera() {
	}
}
