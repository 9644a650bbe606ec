/*
 * Static UI helpers for payment feedback: alert dialogs, a progress dialog and long toasts. The
 * showDialog variants share one static mDialog and dismiss any visible earlier alert before
 * showing a new one, so at most one of them is on screen. showProgress and showMessage work
 * independently of it.
 */
package com.lanveria.entity.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;

public class BaseDialog {
	/**
	 * 弹窗显示函数。一般是系统提示信息
	 */
	public static void showDialog(Activity context, String strTitle,
			String strText, int icon) {
		// Dismissing first keeps a new alert from stacking on top of an older one.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mDialog = new AlertDialog.Builder(context).setIcon(icon)
				.setTitle(strTitle).setMessage(strText)
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
				.create();
		mDialog.show();
	}

	/**
	 * 弹窗显示函数。一般是系统提示信息
	 */
	public static void showDialog(Activity context, String strTitle,
			String strText) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mDialog = new AlertDialog.Builder(context).setTitle(strTitle)
				.setMessage(strText)
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
				.create();
		mDialog.show();
	}

	/**
	 * 弹窗显示函数。一般是系统提示信息
	 */
	public static void showDialog(Activity context, String strText) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mDialog = new AlertDialog.Builder(context).setMessage(strText)
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
				.create();
		mDialog.show();
	}
	
	/**
	 * 弹窗关闭函数。
	 */
	public static void closeDialog() {
		// Leaves mDialog set; the next showDialog replaces it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	public static Dialog mDialog;
	
	
	/**
	 * 创建并显示进度对话框
	 * **/
	public static ProgressDialog showProgress(Context context,
            CharSequence title, CharSequence message, boolean indeterminate,
            boolean cancelable) {
			// Not stored in mDialog, so the caller owns the returned dialog and must dismiss it.
			ProgressDialog dialog=new ProgressDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setIndeterminate(indeterminate);
			dialog.setCancelable(cancelable);
			dialog.show();
			
			return dialog;
			
	}
	
	/**
	 * 以长时Toast显示提示信息
	 * **/
	public static void showMessage(String content)
	{
    			// Uses the application context of Game.mActivity, so it does not depend on which
    			// activity is in front. It must run on a thread with a Looper, as Toast requires.
    			Toast.makeText(Game.mActivity.getApplicationContext(), content, Toast.LENGTH_LONG).show();
	}
}
