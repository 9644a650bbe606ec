/*
 * Camera screen that opens the chosen camera on resume and releases it on pause. Preview starts
 * only once both camera and surface exist: openCamera starts it if the surface came first,
 * surfaceCreated otherwise. A taken picture goes to BitmapBytes and to disk, then the crop screen
 * starts with orientation, facing and preview-size extras.
 */
package com.lanveria.ddzcamera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanveria.ddzcamera.Caculator;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.R;
import com.lanveria.ddzcamera.utils.BitmapUtils;
import com.lanveria.ddzcamera.utils.ClickLimit;
import com.lanveria.ddzcamera.utils.PhoneInfo;

import java.io.File;
import java.io.IOException;

/**
 * 拍照页：预览、拍照、切换摄像头、取消。拍好的照片交给裁剪页
 */
public class LanveriaCamera extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PictureCallback {
	private static final int DISPLAY_DEGREE = 90;// 竖屏预览
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean mSurfaceReady = false;
	private View mTakePhoto;
	private View mSwitch;
	private View mCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		mHolder = ((SurfaceView) findViewById(R.id.camera_surfaceview)).getHolder();
		mHolder.addCallback(this);
		mTakePhoto = findViewById(R.id.op_takephotos);
		mSwitch = findViewById(R.id.op_switch_model);
		mCancel = findViewById(R.id.op_cancel);
		mTakePhoto.setOnClickListener(this);
		mSwitch.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		// -1 means no camera chosen yet, so id 0 is used; because Config is static, a switch made
		// here is kept for the next visit.
		if (Config.currentCameraId == -1) {
			Config.currentCameraId = 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void openCamera() {
		try {
			// Camera.open throws RuntimeException when the camera is busy or missing; mCamera is
			// then null, which onClick checks.
			mCamera = Camera.open(Config.currentCameraId);
			mCamera.setDisplayOrientation(DISPLAY_DEGREE);
			if (mSurfaceReady) {
				startPreview();
			}
		} catch (RuntimeException e) {
			Log.d("Debug", "打开摄像头失败 " + e);
			mCamera = null;
			showToast("无法打开摄像头");
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.d("Debug", "预览失败 " + e);
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// mCamera is set to null after release, so repeated calls do nothing.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
	}

	@Override
	public void onClick(View view) {
		// Cancel is checked before the double-click guard, so it works even when no camera opened.
		if (view == mCancel) {
			Caculator.getInstance().add_Cancle();
			cancel();
		} else if (ClickLimit.mutipleClick(500) || mCamera == null) {
			return;
		} else if (view == mTakePhoto) {
			Caculator.getInstance().add_takephoto();
			mCamera.takePicture(null, null, this);
		} else if (view == mSwitch) {
			Caculator.getInstance().add_switchCamera();
			releaseCamera();
			// Cycles through ids: with 2 cameras, 0 becomes 1 and 1 becomes 0.
			Config.currentCameraId = (Config.currentCameraId + 1) % Camera.getNumberOfCameras();
			openCamera();
		}
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private void cancel() {
		finish();
		CameraSDK.getInstance().cancelCamera();
	}

	/**
	 * 照片数据放进BitmapBytes，同时存一份（内部空间不够时存到外部），裁剪页数据损坏时从存储恢复
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		BitmapBytes.setData(data);
		Bitmap bitmap = BitmapUtils.decodeData(data);
		// With less than Config.MAX_STORAGE_SIZE free internal space the photo goes to external
		// storage (mode 1); CameraSDK later saves the crop in the same place.
		CameraSDK.STORAGE_MODEL = getFilesDir().getUsableSpace() < Config.MAX_STORAGE_SIZE ? 1 : 0;
		if (CameraSDK.STORAGE_MODEL == 0) {
			BitmapUtils.bitmap2InternalStorage(this, bitmap, Config.IMAGE_DEFAULT_NAME);
		} else {
			new File(Config.IMAGE_PATH).mkdirs();
			BitmapUtils.Bitmap2ExternalStorage(this, Config.IMAGE_PATH, Config.IMAGE_DEFAULT_NAME, bitmap);
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(Config.currentCameraId, info);
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("ori", DISPLAY_DEGREE);
		intent.putExtra("cameratype", info.facing);// 1 为前置摄像头
		intent.putExtra("previewWidth", size.width);
		intent.putExtra("previewHeight", size.height);
		// 预览画面铺满屏幕窄边时的放缩比例
		intent.putExtra("scale", (float) PhoneInfo.getNarrowSideSize() / size.height);
		startActivity(intent);
		// finish follows startActivity so this screen leaves the back stack; onPause then releases
		// the camera.
		finish();
	}
}
