/*
 * Copies a w×h region of the current GL framebuffer into a Bitmap of the given config.
 */
package com.lanveria.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

public class ScreenShotUtil {
	/**
	 * 在GL线程上读出游戏画面的像素。GL的原点在左下角，行要上下翻转；
	 * 像素按RGBA字节读出，小端下的int是ABGR，要换成Bitmap的ARGB。
	 */
	public static Bitmap saveGLPixels(int x, int y, int w, int h, Bitmap.Config config) {
		int[] gl = new int[w * h];
		GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(gl));
		int[] argb = new int[w * h];
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int pix = gl[row * w + col];
				// Example: pix 0x80332211 gives 0x80112233. The mask keeps A and G, the left shift
				// moves R into bits 16 to 23, and the masked right shift moves B into the low
				// byte. GL row 0 lands on bitmap row h-1.
				argb[(h - row - 1) * w + col] = (pix & 0xff00ff00) | ((pix << 16) & 0x00ff0000) | ((pix >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, w, h, config);
	}
}
