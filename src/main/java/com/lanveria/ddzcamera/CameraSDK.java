/*
 * Singleton holding the pending OnPhotoListener across the camera and crop screens: startCamera
 * stores it and opens LanveriaCamera, and completeListener or cancelCamera gives it one callback
 * and clears it, so it cannot fire twice.
 */
package com.lanveria.ddzcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanveria.ddzcamera.ui.BitmapBytes;
import com.lanveria.ddzcamera.ui.LanveriaCamera;
import com.lanveria.ddzcamera.utils.BitmapUtils;

/**
 * 拍照库入口：打开拍照页，拍照、裁剪后把照片交给调用方
 */
public class CameraSDK {
	public static String renzhengAward = "";
	public static boolean isConfirm = false;
	public static int crop_degree = -1;
	/**
	 * 0 stores photos in internal storage, 1 in external; LanveriaCamera sets it from free space.
	 */
	public static int STORAGE_MODEL = 0;
	private static final String CROP_IMAGE_NAME = "lanveria_camera_crop";// 裁剪后图片名
	private static CameraSDK instance;
	private OnPhotoListener mListener;

	/**
	 * 拍照结果：裁剪好的照片，或用户取消
	 */
	public interface OnPhotoListener {
		void onPhoto(Bitmap bitmap);

		void onCancel();
	}

	public static CameraSDK getInstance() {
		if (instance == null) {
			instance = new CameraSDK();
		}
		return instance;
	}

	public void startCamera(Activity activity, OnPhotoListener listener) {
		mListener = listener;
		activity.startActivity(new Intent(activity, LanveriaCamera.class));
	}

	/**
	 * 裁剪页点了"使用"：保存照片，关闭拍照页面，把照片交给调用方
	 */
	public void completeListener(Activity activity, Bitmap bitmap) {
		if (STORAGE_MODEL == 0) {
			// Saves the crop in the same storage mode LanveriaCamera chose for the original photo.
			BitmapUtils.bitmap2InternalStorage(activity, bitmap, CROP_IMAGE_NAME);
		} else {
			BitmapUtils.Bitmap2ExternalStorage(activity, Config.IMAGE_PATH, CROP_IMAGE_NAME, bitmap);
		}
		activity.finish();
		// The listener is cleared before the call, so a repeated completion or cancel finds
		// nothing to notify.
		OnPhotoListener listener = mListener;
		mListener = null;
		if (listener != null) {
			listener.onPhoto(bitmap);
		}
	}

	/**
	 * 拍照页点了取消
	 */
	public void cancelCamera() {
		OnPhotoListener listener = mListener;
		mListener = null;
		if (listener != null) {
			listener.onCancel();
		}
	}

	/**
	 * 裁剪页关闭时释放内存中的照片数据；重建的裁剪页会从存储中恢复照片
	 */
	public void closeCamera() {
		BitmapBytes.setData(null);
	}
}
