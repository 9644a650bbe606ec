package com.lanveria.ddzcamera.core;

import android.graphics.Bitmap;

public class LanveriaMopi {
	public void beepsByStrenthy(Bitmap bitmap, int strength) {
	}

	public double adjustLight(Bitmap bitmap, int offset) {
		return 0;
	}
}
