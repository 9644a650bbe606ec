/*
 * Keeps the bitmap's offset (mLeft, mTop) and zoom (mScale) relative to a frame centred in the
 * view. setDrawable resets or keeps that state, touch events update and clamp it, onDraw
 * translates and scales the canvas by it, and getCropImage maps the frame back to bitmap pixels
 * with the inverse.
 */
package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪视图：图片可拖动、两指缩放（不小于最小缩放），居中的裁剪框下的部分就是裁剪结果
 */
public class CropImageView extends View {
	private Bitmap mBitmap;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private int mFrameWidth;
	private int mFrameHeight;
	private float mMinZoom;
	private float mScale;
	// 图片左上角相对裁剪框左上角的位置
	private float mLeft;
	private float mTop;
	private float mLastX;
	private float mLastY;
	private float mLastDist;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mFramePaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStrokeWidth(2);
	}

	/**
	 * 换图。尺寸变了（新照片、旋转）时按最小缩放居中，否则（美化、亮度）保持当前的位置和缩放。ori不影响裁剪。
	 */
	public void setDrawable(Bitmap bitmap, int frameWidth, int frameHeight, int ori, float minZoom) {
		boolean reset = mBitmap == null || bitmap.getWidth() != mBitmapWidth
				|| bitmap.getHeight() != mBitmapHeight || minZoom != mMinZoom;
		mBitmap = bitmap;
		mBitmapWidth = bitmap.getWidth();
		mBitmapHeight = bitmap.getHeight();
		mFrameWidth = frameWidth;
		mFrameHeight = frameHeight;
		mMinZoom = minZoom;
		if (reset) {
			mScale = minZoom;
			// Centres the image: a 600-wide frame and a 1200-pixel bitmap at scale 0.6 give mLeft
			// -60, so 60 pixels hang off each side.
			mLeft = (frameWidth - mBitmapWidth * mScale) / 2;
			mTop = (frameHeight - mBitmapHeight * mScale) / 2;
		}
		invalidate();
	}

	/**
	 * 裁剪框下的那部分图片（原图的分辨率）
	 */
	public Bitmap getCropImage() {
		// Inverse of the draw transform: mLeft -60 at scale 0.6 gives x = 100 bitmap pixels.
		int x = (int) (-mLeft / mScale);
		int y = (int) (-mTop / mScale);
		// The min keeps the rectangle inside the bitmap when rounding would push it past the edge.
		int w = Math.min(Math.round(mFrameWidth / mScale), mBitmapWidth - x);
		int h = Math.min(Math.round(mFrameHeight / mScale), mBitmapHeight - y);
		return Bitmap.createBitmap(mBitmap, x, y, w, h);
	}

	/**
	 * 裁剪框在本视图中的位置，居中
	 */
	public Rect getFrameRect() {
		int left = (getWidth() - mFrameWidth) / 2;
		int top = (getHeight() - mFrameHeight) / 2;
		return new Rect(left, top, left + mFrameWidth, top + mFrameHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		Rect frame = getFrameRect();
		canvas.save();
		canvas.translate(frame.left + mLeft, frame.top + mTop);
		canvas.scale(mScale, mScale);
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		canvas.restore();
		canvas.drawRect(frame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDist = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的那根手指接着拖动
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(rest);
			mLastY = event.getY(rest);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = distance(event);
				// The new scale is the old one times the change in finger distance, floored at
				// mMinZoom; distance 200 to 300 at scale 1 gives 1.5.
				float scale = Math.max(mMinZoom, mScale * dist / mLastDist);
				// 以两指中点为中心缩放
				Rect frame = getFrameRect();
				float cx = (event.getX(0) + event.getX(1)) / 2 - frame.left;
				float cy = (event.getY(0) + event.getY(1)) / 2 - frame.top;
				// Keeps the bitmap point under the midpoint fixed: its distance from the midpoint
				// grows by scale / mScale.
				mLeft = cx - (cx - mLeft) * scale / mScale;
				mTop = cy - (cy - mTop) * scale / mScale;
				mScale = scale;
				mLastDist = dist;
			} else {
				mLeft += event.getX() - mLastX;
				mTop += event.getY() - mLastY;
			}
			mLastX = event.getX();
			mLastY = event.getY();
			// 图片始终盖住裁剪框
			mLeft = Math.min(0, Math.max(mLeft, mFrameWidth - mBitmapWidth * mScale));
			mTop = Math.min(0, Math.max(mTop, mFrameHeight - mBitmapHeight * mScale));
			invalidate();
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
