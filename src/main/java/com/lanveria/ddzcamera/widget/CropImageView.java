package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CropImageView extends View {
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawable(Bitmap bitmap, int frameWidth, int frameHeight, int ori, float minZoom) {
	}

	public Bitmap getCropImage() {
		return null;
	}

	public Rect getFrameRect() {
		return new Rect();
	}
}
