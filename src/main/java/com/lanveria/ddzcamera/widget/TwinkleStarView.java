/*
 * Draws a fixed set of star bitmaps inside a given rectangle and animates the whole view with a
 * grow animation, then a shrink that holds its end state.
 */
package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanveria.ddzcamera.R;

/**
 * 美化完成后在裁剪框里闪一下的星星：先放大，再缩小，然后消失
 */
public class TwinkleStarView extends View {
	// 星星在框内的位置（占框宽高的比例）
	private static final float[][] STARS = { { 0.2f, 0.25f }, { 0.75f, 0.2f }, { 0.5f, 0.55f },
			{ 0.25f, 0.8f }, { 0.8f, 0.75f } };
	private final Rect mRect;
	private final Bitmap mStar;

	public TwinkleStarView(Context context, Rect rect) {
		super(context);
		mRect = rect;
		mStar = BitmapFactory.decodeResource(getResources(), R.drawable.star);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (float[] star : STARS) {
			// Positions are fractions of the rect's size, centred by subtracting half the star
			// size: 0.5 of a 400-wide rect with a 40-wide star draws at x 180. Only the rect's
			// width and height are used, not its left and top.
			canvas.drawBitmap(mStar, star[0] * mRect.width() - mStar.getWidth() / 2,
					star[1] * mRect.height() - mStar.getHeight() / 2, null);
		}
	}

	public void startTwinkle() {
		Animation big = AnimationUtils.loadAnimation(getContext(), R.anim.star_scale_tobig);
		big.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation small = AnimationUtils.loadAnimation(getContext(), R.anim.star_scale_tosmall);
				// setFillAfter keeps the final shrunken frame applied after the animation ends.
				small.setFillAfter(true);
				startAnimation(small);
			}
		});
		startAnimation(big);
	}
}
