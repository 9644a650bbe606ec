/*
 * Filters that overwrite a Bitmap's pixels in place; each reads the pixels into an int array,
 * changes the red, green and blue bytes, and writes them back, so the bitmap must be mutable.
 */
package com.lanveria.ddzcamera.core;

import android.graphics.Bitmap;

/**
 * 磨皮与亮度调整，直接改动传入的图片
 */
public class LanveriaMopi {

	/**
	 * 双指数保边平滑(BEEPS)：先逐行、再逐列，每个颜色通道正向和反向各递推一次再合成。
	 * 与前一个值相差远（边缘）时几乎不混合，所以边缘保留，平坦的皮肤被抹平。strength越大越平滑，0不变。
	 */
	public void beepsByStrenthy(Bitmap bitmap, int strength) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		// Example: strength 10 gives lambda 0.5 and sigma 20; strength 0 gives lambda 0, every rho
		// entry 0, and output equal to input.
		double lambda = strength / (strength + 10.0);// 空间上的平滑程度
		double sigma = 10 + strength;// 颜色差在sigma以内的才算同一块
		// 混合系数按颜色差(-255..255)查表
		double[] rho = new double[511];
		for (int d = -255; d <= 255; d++) {
			rho[d + 255] = lambda * Math.exp(-d * d / (2 * sigma * sigma));
		}
		for (int y = 0; y < h; y++) {
			smooth(px, y * w, 1, w, lambda, rho);
		}
		for (int x = 0; x < w; x++) {
			smooth(px, x, w, h, lambda, rho);
		}
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
	}

	private void smooth(int[] px, int start, int step, int n, double lambda, double[] rho) {
		double[] fwd = new double[n];
		double[] bwd = new double[n];
		// shift 0, 8 and 16 select the blue, green and red bytes; alpha in bits 24 to 31 is never
		// changed.
		for (int shift = 0; shift <= 16; shift += 8) {
			for (int k = 0; k < n; k++) {
				double x = (px[start + k * step] >> shift) & 0xff;
				fwd[k] = k == 0 ? x : mix(x, fwd[k - 1], rho);
			}
			for (int k = n - 1; k >= 0; k--) {
				double x = (px[start + k * step] >> shift) & 0xff;
				bwd[k] = k == n - 1 ? x : mix(x, bwd[k + 1], rho);
			}
			for (int k = 0; k < n; k++) {
				int i = start + k * step;
				double x = (px[i] >> shift) & 0xff;
				// Adding both passes counts the pixel twice, so (1 - lambda) * x is subtracted and
				// the sum divided by 1 + lambda; a flat run returns x unchanged.
				int v = clamp((int) Math.round((fwd[k] + bwd[k] - (1 - lambda) * x) / (1 + lambda)));
				px[i] = (px[i] & ~(0xff << shift)) | (v << shift);
			}
		}
	}

	private static double mix(double x, double prev, double[] rho) {
		// x and prev are both channel values in 0..255, so the index stays inside the 511-entry
		// table.
		double r = rho[(int) Math.round(x - prev) + 255];
		return (1 - r) * x + r * prev;
	}

	/**
	 * 每个颜色通道加上offset，超出0..255的取边界值，透明度不变
	 * 
	 * @return 用时（毫秒）
	 */
	public double adjustLight(Bitmap bitmap, int offset) {
		long start = System.currentTimeMillis();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			px[i] = (p & 0xff000000) | clamp(((p >> 16) & 0xff) + offset) << 16
					| clamp(((p >> 8) & 0xff) + offset) << 8 | clamp((p & 0xff) + offset);
		}
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
		return System.currentTimeMillis() - start;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
