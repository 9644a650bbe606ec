/*
 * Static slot holding raw camera bytes between the camera and crop screens.
 */
package com.lanveria.ddzcamera.ui;

public class BitmapBytes {
	private static byte[] sData;

	public static byte[] getData() {
		return sData;
	}

	public static void setData(byte[] data) {
		sData = data;
	}
}
