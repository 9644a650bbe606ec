/*
 * Runs a task's background step behind a progress dialog, then returns to the UI thread.
 */
package com.lanveria.app.common;

import android.content.DialogInterface;

import com.lanveria.made.AppActivity;

/**
 * 显示提示框，在工作线程里执行 onThreadRun，完成后关闭提示框并在UI线程执行 onAfterUIRun；
 * 可取消时按返回键关闭提示框并调用 onUIBackPressed
 */
public class ThreadTask {
	public static void start(final AppActivity activity, String tip, boolean cancelable, final OnThreadTask task) {
		final LanveriaProgressDialog dialog = LanveriaProgressDialog.show(activity, tip);
		// When cancelable, a back press calls onUIBackPressed, but the worker thread keeps running
		// and onAfterUIRun still follows when it ends.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				task.onUIBackPressed();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						task.onAfterUIRun();
					}
				});
			}
		}).start();
	}
}
