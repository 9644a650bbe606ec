/*
 * Changes only the view's alpha, so any alpha set elsewhere is replaced by 1.0 on release.
 */
package com.lanveria.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按钮按下时变暗，抬起或取消时恢复；不消费事件，点击照常响应
 */
public class ButtonTouchStateListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A move or any other action leaves the alpha as it is.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.6f);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1.0f);
			break;
		}
		return false;
	}
}
