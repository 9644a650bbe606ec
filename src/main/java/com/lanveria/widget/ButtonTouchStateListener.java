package com.lanveria.widget;

import android.view.MotionEvent;
import android.view.View;

public class ButtonTouchStateListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
