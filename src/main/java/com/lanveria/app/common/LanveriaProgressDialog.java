package com.lanveria.app.common;

import android.app.Dialog;
import android.content.Context;

public class LanveriaProgressDialog extends Dialog {
	public LanveriaProgressDialog(Context context) {
		super(context);
	}

	public static LanveriaProgressDialog show(Context context, String text) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
		dialog.show();
		return dialog;
	}
}
