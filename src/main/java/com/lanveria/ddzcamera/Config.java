/*
 * Static camera-module settings: the minimum SDK, debug and library flags, the current camera id
 * (starting at -1), the image directory and name, and a storage cap of 2097152 bytes.
 */
package com.lanveria.ddzcamera;

import android.os.Environment;

public class Config {
	public static final int MIN_SDK_VERSION = 10;
	public static boolean isDebug = false;
	public static boolean isLib = true;// 是否打包成库的标志，true为打包成库
	public static int currentCameraId = -1;// 当前的摄像头
	public static String IMAGE_PATH = Environment
			.getExternalStorageDirectory() + "/.com.lanveria.engineddz.main/images/";// 应用的图片路径
	public static String IMAGE_DEFAULT_NAME = "lanveria_camera_temp";// 图片默认名
	public static final int MAX_STORAGE_SIZE = 2 * 1024 * 1024;// 本地存储的最大值2M
}
