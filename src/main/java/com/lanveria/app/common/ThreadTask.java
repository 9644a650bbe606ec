package com.lanveria.app.common;

import com.lanveria.made.AppActivity;

public class ThreadTask {
	// 最小实现（供FMM支付使用）：onThreadRun在工作线程运行，完成后onAfterUIRun在UI线程运行
	public static void start(final AppActivity activity, String tip, boolean cancelable, final OnThreadTask task) {
		new Thread() {
			public void run() {
				task.onThreadRun();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						task.onAfterUIRun();
					}
				});
			}
		}.start();
	}
}
