/*
 * Shows a purchase confirmation dialog with a product name and price and two buttons. Each button
 * runs a Runnable supplied by the caller, and the dialog then closes. The static show() builds the
 * dialog with no title, so it cannot be cancelled by touching outside or by the system's cancel.
 * It shows the dialog before filling in the text and callbacks, because the views are created in
 * onCreate, which runs during the first show(). The Back key goes through the cancel path. Two
 * static helpers convert between dp and pixels using the screen density.
 */
package com.lanveria.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.engineddz.cps.R;

public class HFBLuoMaDialog extends AlertDialog implements View.OnClickListener {

    private Button mCancelBtn, mOkBtn;

    private TextView mProductNameTx, mPriceTx;

    private Runnable mOkPressedCallback;

    private Runnable mCancelPressCallback;

    /**
     * One static listener is shared by the buttons of every instance, so it must not keep
     * per-dialog state.
     */
    private static final ButtonTouchStateListener touchListener = new ButtonTouchStateListener();

    /** 初始化从手机话费购买自定义对话框 **/
    public HFBLuoMaDialog(Activity context) {
        super(context);
    }

    public HFBLuoMaDialog(Activity context, int theme) {
        super(context, theme);
    }

    public static void show(Activity activity, String productName,
            String productPrice, final Runnable okPressCallback,
            final Runnable cancelPressCallback) {
        final HFBLuoMaDialog dialog = new HFBLuoMaDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // This must come before the setters below: onCreate runs inside show() and assigns the
        // view fields, and calling the setters earlier would dereference null.
        dialog.show();
        dialog.setProductName(productName);
        dialog.setProductPrice(productPrice);
        dialog.setOnOkButtonClick(okPressCallback);
        dialog.setOnCancelButtonClick(cancelPressCallback);
    }

    /**
     * This closes a LanveriaProgressDialog, not this dialog. It does nothing when the dialog is null
     * or not showing.
     */
    public static void dismiss(LanveriaProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.hfb_messagebox, null);
        mProductNameTx = (TextView) view.findViewById(R.id.pnameTx);
        mPriceTx = (TextView) view.findViewById(R.id.pnumTx);
        // The cancel button's id comes from a different R class than the other ids. The matching
        // case in onClick uses that same class, so the two must change together.
        mCancelBtn = (Button) view.findViewById(com.skymobi.payjar.R.id.cancel_btn);
        mOkBtn = (Button) view.findViewById(R.id.ok_btn);
        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnTouchListener(touchListener);
        mOkBtn.setOnTouchListener(touchListener);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is sized 380 by 240 dp, converted to pixels. At density 2.0 this gives 760 by
        // 480.
        params.width = dip2px(getContext(), 380.0f);
        params.height = dip2px(getContext(), 240.0f);
        getWindow().setAttributes(params);
    }

    /** 设置购买的产品名称 **/
    public void setProductName(String productName) {
        mProductNameTx.setText(productName);
    }

    /** 设置购买的产品价格 **/
    public void setProductPrice(String productPrice) {
        mPriceTx.setText(productPrice);
    }

    /** 获得购买的产品名称 **/
    public String getProductName() {
        return mProductNameTx.getText().toString();
    }

    /** 获得购买的产品价格 **/
    public String getProductPrice() {
        return mPriceTx.getText().toString();
    }

    /** 确认按钮点击响应 **/
    public void setOnOkButtonClick(final Runnable onOkPressedCallback) {
        mOkPressedCallback = onOkPressedCallback;
    }

    /** 取消按钮点击响应 **/
    public void setOnCancelButtonClick(final Runnable onCancelPressedCallback) {
        mCancelPressCallback = onCancelPressedCallback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. When no cancel callback is set, nothing runs and the
        // dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCancelPressCallback != null) {
                mCancelPressCallback.run();
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
        case R.id.ok_btn:
            if (mOkPressedCallback != null) {
                mOkPressedCallback.run();
            }
            break;

        case com.skymobi.payjar.R.id.cancel_btn:
            if (mCancelPressCallback != null) {
                mCancelPressCallback.run();
            }
            break;
        }
        // The dialog closes after either button, even when that button's callback is null.
        dismiss();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For 3 dp at
        // density 1.5, 4.5 + 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This uses the same rounding in reverse. For 5 px at density 1.5, 3.33 + 0.5 is truncated
        // to 3.
        return (int) (pxValue / scale + 0.5f);
    }

}
