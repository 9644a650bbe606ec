package com.lanveria.ddzcamera.widget;

import android.app.Dialog;
import android.content.Context;

public class CameraProgressDialog extends Dialog {
	public CameraProgressDialog(Context context) {
		super(context);
	}

	public static CameraProgressDialog show(Context context, String text) {
		CameraProgressDialog dialog = new CameraProgressDialog(context);
		dialog.show();
		return dialog;
	}

	public static void dismiss(CameraProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
