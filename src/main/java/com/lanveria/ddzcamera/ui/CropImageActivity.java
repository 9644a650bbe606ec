/*
 * Shows a captured photo for cropping, with rotation, a beautify toggle and a brightness slider,
 * then hands the cropped image to CameraSDK or goes back to LanveriaCamera. onCreate decodes the
 * bytes held by BitmapBytes, or reloads the saved file through restoreView, and rotates them into
 * mSourceBitmap with rotate, which also pushes each result into the CropImageView. BeautyPhoto
 * then builds the beautified mSourceBmpCopy on a worker thread and shows it on the UI thread.
 * Rotation, the checkbox and the brightness slider keep both bitmaps in the same orientation and
 * always redraw from whichever one the checkbox selects, applying brightness to a fresh copy.
 */
package com.lanveria.ddzcamera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanveria.ddzcamera.Caculator;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.R;
import com.lanveria.ddzcamera.core.LanveriaMopi;
import com.lanveria.ddzcamera.utils.BitmapUtils;
import com.lanveria.ddzcamera.utils.ClickLimit;
import com.lanveria.ddzcamera.utils.PhoneInfo;
import com.lanveria.ddzcamera.widget.CameraProgressDialog;
import com.lanveria.ddzcamera.widget.CropImageView;
import com.lanveria.ddzcamera.widget.TwinkleStarView;

import java.io.IOException;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private Button mReTakephoto;

    private Button mUserPhoto;

    /**
     * Every bitmap shown, whether rotated, beautified or brightened, is handed to this view
     * through setDrawable, and the "use" button reads its crop from it.
     */
    CropImageView mCropView;

    // 图片宽高
    int mFloatPicWidth = 240;

    int mFloatPicHeight = 240;

    private ImageView mRotateLeft;

    private ImageView mRotateRight;

    /**
     * Created by BeautyPhoto and dismissed from its UI-thread callback or, failing that, in
     * onDestroy.
     */
    CameraProgressDialog mBeautyDlg;

    private int mOri;

    private int mCameraType;// 摄像头类型

    private SeekBar mBeautyProgress;

    private CheckBox mBeautyCheckBox;

    private TextView mCheckBoxText;

    private SeekBar mLightProgress;

    private TextView mRZPrizeTip;

    /**
     * Unbeautified photo, scaled and rotated; shown when the beautify checkbox is off.
     */
    private Bitmap mSourceBitmap;

    /**
     * Beautified copy of mSourceBitmap; shown when the checkbox is on. Rotations are applied to
     * both so they always match.
     */
    private Bitmap mSourceBmpCopy;

    /**
     * Crop frame width divided by the image's narrow side, recomputed after each rotate and passed
     * with every setDrawable.
     */
    private float mMinZoomIn;

    private LanveriaMopi mLanveriaMopi;

    /**
     * The brightness bar runs 0..240 and its middle, 120, means no change, so offsets go from -120
     * to +120.
     */
    private int mMaxLight = 240;

    private int mMaxProgress = 50;

    private int mDefaultProgressValue = 15;

    int previewWidth;

    int previewHeight;

    float scaleSize;

    /**
     * Whether the one-time scale to screen width in rotate has been applied; restoreView clears it
     * so a reloaded bitmap is scaled again.
     */
    boolean isScale = false;

    /**
     * Set by enableClick; when false, onClick ignores every view it handles.
     */
    private boolean enableClick = true;

    /**
     * The order matters: intent extras must be read before rotateView uses mCameraType, and the
     * views must exist before rotate and BeautyPhoto push bitmaps into mCropView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.cutpicture_portrait);

        mReTakephoto = (Button) findViewById(R.id.backbtn);
        mUserPhoto = (Button) findViewById(R.id.useBtn);
        mReTakephoto.setOnClickListener(this);
        mUserPhoto.setOnClickListener(this);
        mCropView = (CropImageView) findViewById(R.id.img);
        mRotateLeft = (ImageView) findViewById(R.id.rotate_left);
        mRotateRight = (ImageView) findViewById(R.id.rotate_right);
        mRotateLeft.setOnClickListener(this);
        mRotateRight.setOnClickListener(this);
        mRZPrizeTip = (TextView) findViewById(R.id.rz_prize_text);
        String str_prize = getString(R.string.rezheng_prize_num);
        // The award count is wrapped in a coloured font tag and placed into the string resource,
        // then rendered through Html.fromHtml.
        String str_num = "<font color='#ffc600'>" + CameraSDK.renzhengAward
                + "金币</font>";
        str_prize = String.format(str_prize, str_num);
        mRZPrizeTip.setText(Html.fromHtml(str_prize));
        mBeautyProgress = (SeekBar) findViewById(R.id.beauty_progress);
        mBeautyProgress.setMax(mMaxProgress);
        // The beauty bar is hidden, so BeautyPhoto always uses this default strength of 15 out of
        // 50.
        mBeautyProgress.setProgress(mDefaultProgressValue);
        mBeautyProgress.setOnSeekBarChangeListener(mSeekBarListener);
        mBeautyProgress.setVisibility(View.GONE);
        mLightProgress = (SeekBar) findViewById(R.id.bright_progress);
        mLightProgress.setMax(mMaxLight);
        mLightProgress.setProgress(mMaxLight / 2);
        mLightProgress.setOnSeekBarChangeListener(mSeekBarListener);
        mLanveriaMopi = new LanveriaMopi();
        // 美化
        mBeautyCheckBox = (CheckBox) findViewById(R.id.cb_beauty);
        // The checkbox is checked before its listener is attached, so this does not run
        // BeautyCheck.
        mBeautyCheckBox.setChecked(true);
        mBeautyCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        mCheckBoxText = (TextView) findViewById(R.id.cb_text);
        mCheckBoxText.setOnClickListener(this);

        // The prize tip and its arrow appear only in library mode while CameraSDK.isConfirm is
        // false.
        if (Config.isLib) {
            if (CameraSDK.isConfirm) {
                mRZPrizeTip.setVisibility(View.GONE);
                findViewById(R.id.prize_arraw).setVisibility(View.GONE);
            } else {
                mRZPrizeTip.setVisibility(View.VISIBLE);
                findViewById(R.id.prize_arraw).setVisibility(View.VISIBLE);
            }
        } else {
            mRZPrizeTip.setVisibility(View.GONE);
            findViewById(R.id.prize_arraw).setVisibility(View.GONE);
        }
        // With in-memory bytes present the photo is decoded and rotated; otherwise it is reloaded
        // from storage.
        byte[] data = BitmapBytes.getData();
        if (data != null) {
            mSourceBitmap = BitmapUtils.decodeData(data);
            rotateView();
        } else {
            restoreView();
        }
        // Runs in both cases, so the screen opens with the beautified copy selected, matching the
        // checked box.
        BeautyPhoto();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A bitmap already on screen is kept with its rotations; only a screen without one reloads.
        if (mSourceBitmap == null) {
            restoreView();
        }
    }

    /**
     * For the front camera CameraSDK.crop_degree is used unless it is -1, in which case 270 is
     * used; any other camera type turns 90 degrees.
     */
    private void rotateView() {
        // 1 为前置摄像头
        if (mCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (CameraSDK.crop_degree != -1) {
                mSourceBitmap = rotate(mSourceBitmap, CameraSDK.crop_degree);
            } else {
                mSourceBitmap = rotate(mSourceBitmap, 270);
            }
        } else {
            mSourceBitmap = rotate(mSourceBitmap, 90);
        }
    }

    /**
     * Reloads only when the in-memory bytes are missing or shorter than 1000 bytes; otherwise it
     * does nothing, even when called from onResume.
     */
    private void restoreView() {
        byte[] data = BitmapBytes.getData();
        if (data == null || data.length < 1000) {
            final CameraProgressDialog dlg = CameraProgressDialog.show(this,
                    "图片数据损坏，正在恢复...");

            // STORAGE_MODEL 0 reads the saved image from internal storage, any other value from
            // Config.IMAGE_PATH; a read failure closes the screen.
            if (CameraSDK.STORAGE_MODEL == 0) {
                // 内部保存模式
                try {
                    mSourceBitmap = BitmapUtils
                            .getBitmapFromInternalStorage(this,
                                    Config.IMAGE_DEFAULT_NAME,
                                    Config.MAX_STORAGE_SIZE);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("Debug", "手机不允许使用内部存储空间");
                    finish();
                    return;
                }
            } else {
                // 外部文件保存模式
                try {
                    mSourceBitmap = BitmapUtils.getBitmapFromExternalStorage(
                            Config.IMAGE_PATH, Config.IMAGE_DEFAULT_NAME,
                            Config.MAX_STORAGE_SIZE);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("Debug", "外部存储空间获取图片失败");
                    finish();
                    return;
                }
            }
            // The loaded file is full size, so the one-time screen scaling in rotate must run
            // again.
            isScale = false;
            rotateView();
            // The dialog stays up 2 seconds over the reloaded image, without holding the UI thread.
            // A screen destroyed before then has already taken the dialog's window with it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        CameraProgressDialog.dismiss(dlg);
                    }
                }
            }, 2000);
        }
    }

    /**
     * 接收上个页面传入的参数
     */
    private void getIntentData() {
        // Missing extras default to orientation 0, camera type 0 (the back camera, which
        // rotateView turns 90 degrees), a 480 by 480 preview and scale 1.
        Intent i = getIntent();
        mOri = i.getIntExtra("ori", 0);
        mCameraType = i.getIntExtra("cameratype", 0);
        previewWidth = i.getIntExtra("previewWidth", 480);
        previewHeight = i.getIntExtra("previewHeight", 480);
        scaleSize = i.getFloatExtra("scale", 1);
        Log.i("Debug", "放缩大小" + scaleSize);
    }

    @Override
    public void onClick(View view) {
        // Every branch except the checkbox label drops a click when ClickLimit.mutipleClick(500)
        // reports a repeat.
        if (enableClick) {
            if (view == mUserPhoto) {
                if (ClickLimit.mutipleClick(500)) {
                    return;
                }
                Caculator.getInstance().add_usephoto();
                CameraSDK.getInstance().completeListener(this,
                        mCropView.getCropImage());
            } else if (view == mReTakephoto) {
                if (ClickLimit.mutipleClick(500)) {
                    return;
                }
                Caculator.getInstance().add_retakephoto();
                // 重新获取照片
                startActivity(new Intent(this, LanveriaCamera.class));
                finish();
            } else if (view == mRotateLeft) {
                if (ClickLimit.mutipleClick(500)) {
                    return;
                }
                Caculator.getInstance().add_leftRotate();
                // Both bitmaps are turned so toggling beautify keeps the orientation; the
                // brightness offset from the bar is reapplied because rotate showed an
                // unbrightened bitmap.
                mSourceBmpCopy = rotate(mSourceBmpCopy, -90);
                mSourceBitmap = rotate(mSourceBitmap, -90);
                // 旋转以后设置亮度
                AdjustLight(mLightProgress.getProgress() - mMaxLight / 2);

            } else if (view == mRotateRight) {
                if (ClickLimit.mutipleClick(500)) {
                    return;
                }
                Caculator.getInstance().add_rightRotate();
                mSourceBmpCopy = rotate(mSourceBmpCopy, 90);
                mSourceBitmap = rotate(mSourceBitmap, 90);
                // 旋转以后设置亮度
                AdjustLight(mLightProgress.getProgress() - mMaxLight / 2);

            } else if (view == mCheckBoxText) {// 美化选择
                // Toggling the box fires mCheckedChangeListener, which runs BeautyCheck.
                mBeautyCheckBox.toggle();
            }

        }
    }

    /**
     * Back behaves like the retake button, reopening the camera screen, but without the click
     * limit or counter.
     */
    @Override
    public void onBackPressed() {
        // 重新获取照片
        startActivity(new Intent(this, LanveriaCamera.class));
        finish();
    }

    /**
     * 旋转源图像
     * 
     * @param destBmp
     * @param angle
     */
    public Bitmap rotate(Bitmap destBmp, int angle) {
        // A null bitmap is reloaded from the storage that the photo was saved to and rotated by a
        // recursive call. The null is returned if that load fails.
        if (destBmp == null) {
            try {
                destBmp = CameraSDK.STORAGE_MODEL == 0 ? BitmapUtils
                        .getBitmapFromInternalStorage(this, Config.IMAGE_DEFAULT_NAME, Config.MAX_STORAGE_SIZE)
                        : BitmapUtils.getBitmapFromExternalStorage(
                        Config.IMAGE_PATH, Config.IMAGE_DEFAULT_NAME,
                        Config.MAX_STORAGE_SIZE);
                if (destBmp != null) {
                    destBmp = rotate(destBmp, angle);
                } else {
                    showToast("图片损坏，无法旋转");
                }
            } catch (IOException e) {
                e.printStackTrace();
                showToast("图片损坏，无法旋转");
            }
            return destBmp;

        }
        // Rotation is set first; the scale below is post-concatenated so it applies to the rotated
        // image.
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        if (!isScale) {
            isScale = true;
            // Scales the narrow side to the screen's narrow side: a 1280x960 bitmap on a screen
            // 720 wide gets 720/960 = 0.75, giving 960x720.
            int outWidth = destBmp.getHeight() > destBmp.getWidth() ? destBmp
                    .getWidth() : destBmp.getHeight();// 裁剪后图像宽
            // ------------设置预览图片和源图片放缩比例------------
            float scalex = (float) PhoneInfo.getNarrowSideSize()
                    / (float) outWidth;

            matrix.postScale(scalex, scalex);
            Log.d("cropimage", "scalex " + Float.toString(scalex));

        }
        Bitmap newBitmap = null;
        try {
            Log.d("cropimage",
                    "屏幕大小：w " + PhoneInfo.getNarrowSideSize() + "  h "
                            + PhoneInfo.getLongSideSize());
            Log.d("cropimage",
                    "放缩前：w " + destBmp.getHeight() + "  h "
                            + destBmp.getWidth());
            // Filtering is on, so scaled pixels are smoothed; the result is a new bitmap whenever
            // the matrix changes size or orientation.
            newBitmap = Bitmap.createBitmap(destBmp, 0, 0, destBmp.getWidth(),
                    destBmp.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // On running out of memory or any other failure the input is kept, unrotated, as the
            // result.
            newBitmap = destBmp;
        } catch (Exception e) {
            newBitmap = destBmp;
        } finally {
            // 生成新图后释放原图
            if (newBitmap != destBmp) {
                // Only a distinct new bitmap lets the input be recycled; callers must not use the
                // bitmap they passed in afterwards.
                destBmp.recycle();
                destBmp = newBitmap;
            }
            Log.d("cropimage", "放缩后：w " + destBmp.getWidth() + "  h "
                    + destBmp.getHeight());
        }
        // ----------------------------------------------------------
        int imgWH = destBmp.getHeight() > destBmp.getWidth() ? destBmp
                .getWidth() : destBmp.getHeight();
        // With a crop frame of 240, a result whose narrow side is 720 gives 240/720 ≈ 0.333.
        mMinZoomIn = (float) mFloatPicWidth / imgWH;
        mCropView.setDrawable(destBmp, mFloatPicWidth,
                mFloatPicHeight, mOri, mMinZoomIn);
        return destBmp;
    }

    /**
     * The progress dialog is dismissed before the bitmaps are recycled, and the camera is closed
     * through CameraSDK.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraProgressDialog.dismiss(mBeautyDlg);
        CameraSDK.getInstance().closeCamera();
        exit();
    }

    /**
     * 释放图像
     */
    private void exit() {
        // Both bitmaps are recycled and cleared, so later code sees null rather than a recycled
        // bitmap.
        if (mSourceBitmap != null) {
            mSourceBitmap.recycle();
            mSourceBitmap = null;
        }
        if (mSourceBmpCopy != null) {
            mSourceBmpCopy.recycle();
            mSourceBmpCopy = null;
        }
    }

    /**
     * 设置是否允许点击
     */
    public void enableClick(boolean isEnable) {
        // Affects only onClick; the checkbox itself and the sliders still respond.
        enableClick = isEnable;
    }

    /**
     * 美化选择框点击事件
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            BeautyCheck(isChecked);
        }

    };

    /**
     * 美化状态切换
     * 
     * @param isChecked
     */
    void BeautyCheck(boolean isChecked) {
        // setChecked notifies the listener only when the state changes, so the call from the
        // listener does not come back here.
        mBeautyCheckBox.setChecked(isChecked);
        // Each branch shows the chosen bitmap unbrightened; AdjustLight below replaces it with a
        // brightened copy, so this one stays on screen only if the brightness step fails.
        if (isChecked) {
            Caculator.getInstance().add_selectBeauty();
            // 发送切换美化事件
            mCropView.setDrawable(mSourceBmpCopy, mFloatPicWidth,
                    mFloatPicHeight, mOri, mMinZoomIn);
        } else {
            Caculator.getInstance().add_cancelBeauty();
            mCropView.setDrawable(mSourceBitmap, mFloatPicWidth,
                    mFloatPicHeight, mOri, mMinZoomIn);
        }
        // For a bar at 180 the offset is 180 - 120 = +60.
        AdjustLight(mLightProgress.getProgress() - mMaxLight / 2);

    }

    /**
     * 拖动条的监听器
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Beautifying reruns only when the beauty bar is released, since it is slow;
            // brightness below updates on every change.
            if (seekBar == mBeautyProgress) {
                BeautyPhoto();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Brightness follows each progress change; at 60 the offset is -60.
            if (seekBar == mLightProgress) {
                AdjustLight(progress - mMaxLight / 2);
            }

        }
    };

    /**
     * 图片美化
     */
    private void BeautyPhoto() {
        // Shown on the UI thread before the worker starts and dismissed by the posted runnable.
        mBeautyDlg = CameraProgressDialog.show(this, "正在美化头像,请稍候");
        new Thread() {
            @Override
            public void run() {
                // With no source bitmap nothing is posted back, so the dialog is left for
                // onDestroy to dismiss.
                if (mSourceBitmap != null) {
                    try {
                        // A mutable ARGB_8888 copy is made so mSourceBitmap stays unbeautified for
                        // the unchecked state.
                        mSourceBmpCopy = mSourceBitmap.copy(Bitmap.Config.ARGB_8888,
                                true);
                        // Read from the worker thread; the bar's progress is only changed on the
                        // UI thread.
                        int strenthy = mBeautyProgress.getProgress();
                        mLanveriaMopi.beepsByStrenthy(mSourceBmpCopy, strenthy);
                        Log.i("boyaamopi", "" + strenthy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view must be touched on the UI thread, so the sparkle effect and
                            // the new drawable run inside runOnUiThread.
                            LightAnimation(mCropView.getFrameRect());
                            mCropView.setDrawable(mSourceBmpCopy,
                                    mFloatPicWidth, mFloatPicHeight, mOri,
                                    mMinZoomIn);
                            CameraProgressDialog.dismiss(mBeautyDlg);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 美化动画
     * 
     * @param rect
     */
    private void LightAnimation(final Rect rect) {
        // Sized and placed over the crop frame rectangle, then hidden again when the timer below
        // fires.
        final ImageView iv = (ImageView) findViewById(R.id.frameAnim);

        try {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    rect.width(), rect.height());
            iv.setLayoutParams(lp);
            // The margins are set on the same params object already attached, so they take effect
            // at the next layout.
            lp.leftMargin = rect.left;
            lp.topMargin = rect.top;
            iv.setBackgroundResource(R.anim.light_anim);
        } catch (OutOfMemoryError e) {
            // 出现内存溢出就不再播放动画
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
            return;
        }
        // Played once; if it cannot be loaded for lack of memory the view is hidden and no stars
        // follow.
        final AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
        ad.setOneShot(true);
        ad.start();

        // The delay is the frame at index 1 times the frame count less 4: with 100 ms frames and
        // 12 frames the stars start after 800 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iv.setVisibility(View.GONE);
                StarAnimation(rect);
            }
        }, ad.getDuration(1) * (ad.getNumberOfFrames() - 4));
    }

    /**
     * 星星动画
     */
    private void StarAnimation(Rect rect) {
        // Each call adds a new star view over the crop rectangle to rootView.
        TwinkleStarView twinkleStar = new TwinkleStarView(this, rect);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                rect.width(), rect.height());
        lp.leftMargin = rect.left;
        lp.topMargin = rect.top;
        twinkleStar.setLayoutParams(lp);
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.rootView);
        rootView.addView(twinkleStar);
        twinkleStar.startTwinkle();
    }

    /**
     * 调整亮度
     * 
     * @param bright
     */
    private Bitmap AdjustLight(int bright) {
        Bitmap tmpBmp = null;
        try {
            Bitmap currentShowBitmap = getCurrentShowBmp();
            // The offsets passed in here stay within -120..120, so this ±255 check does not
            // trigger from the bar.
            if (bright > 255 || bright < -255) {
                // 超出亮度调整范围
                return null;
            }
            // Brightness is always applied to a fresh copy of the selected bitmap, so successive
            // slider moves do not stack.
            tmpBmp = currentShowBitmap.copy(Bitmap.Config.ARGB_8888, true);
            double costime = mLanveriaMopi.adjustLight(tmpBmp, bright);
            mCropView.setDrawable(tmpBmp, mFloatPicWidth, mFloatPicHeight,
                    mOri, mMinZoomIn);

            Log.i("bright", "bright: " + bright + "  costime: "
                    + Double.toString(costime));
        } catch (Exception e) {
            e.printStackTrace();
            showToast("抱歉，调整亮度功能出错");
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            showToast("抱歉，调整亮度功能出错");
        }
        return tmpBmp;
    }

    /**
     * The checkbox state alone decides which bitmap brightness and redraws start from.
     */
    private Bitmap getCurrentShowBmp() {
        return mBeautyCheckBox.isChecked() ? mSourceBmpCopy : mSourceBitmap;
    }

}
