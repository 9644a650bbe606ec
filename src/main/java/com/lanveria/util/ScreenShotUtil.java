package com.lanveria.util;

import android.graphics.Bitmap;

public class ScreenShotUtil {
	public static Bitmap saveGLPixels(int x, int y, int w, int h, Bitmap.Config config) {
		return null;
	}
}
