/*
 * A title-less dialog built from the dialog_progress layout; show() creates it, fills
 * loading_scene_txt with the given text and displays it in one call.
 */
package com.lanveria.app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lanveria.engineddz.cps.R;

/**
 * 加载对话框：dialog_progress 布局，loading_scene_txt 显示提示文字
 */
public class LanveriaProgressDialog extends Dialog {
	public LanveriaProgressDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
	}

	public static LanveriaProgressDialog show(Context context, String text) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
		((TextView) dialog.findViewById(R.id.loading_scene_txt)).setText(text);
		dialog.show();
		return dialog;
	}
}
