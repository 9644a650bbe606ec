/*
 * Reports the short and long sides of the screen in pixels from the system display metrics, so the
 * results are the same in portrait and landscape.
 */
package com.lanveria.ddzcamera.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕的宽高（像素）
 */
public class PhoneInfo {
	public static int getNarrowSideSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static int getLongSideSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}
}
