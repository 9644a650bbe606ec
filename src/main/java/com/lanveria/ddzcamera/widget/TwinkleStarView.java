package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class TwinkleStarView extends View {
	public TwinkleStarView(Context context, Rect rect) {
		super(context);
	}

	public void startTwinkle() {
	}
}
