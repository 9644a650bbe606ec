/*
 * Builds its spinner-and-text layout in code, so show() needs no layout resource; dismiss()
 * accepts null or an already hidden dialog.
 */
package com.lanveria.ddzcamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈加提示文字的等待框，不能取消
 */
public class CameraProgressDialog extends Dialog {
	public CameraProgressDialog(Context context) {
		super(context);
	}

	public static CameraProgressDialog show(Context context, String text) {
		CameraProgressDialog dialog = new CameraProgressDialog(context);
		// Requested before setContentView, which Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		LinearLayout layout = new LinearLayout(context);
		// Paddings are raw pixels, not dp.
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		TextView tips = new TextView(context);
		tips.setText(text);
		// The left padding separates the text from the spinner in the default horizontal layout.
		tips.setPadding(20, 0, 0, 0);
		layout.addView(tips);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	public static void dismiss(CameraProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
