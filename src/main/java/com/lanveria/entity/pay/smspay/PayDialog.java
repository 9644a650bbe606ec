package com.lanveria.entity.pay.smspay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PayDialog {
	public static void showDialog(final Context context, String title,
			String msg, String okstr, final Runnable okrunner,
			String cancelstr, final Runnable cancelrunner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setCancelable(false)
				.setPositiveButton(okstr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						if (okrunner != null) {
							okrunner.run();
						}
					}
				}).setNegativeButton(cancelstr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						if (cancelrunner != null) {
							cancelrunner.run();
						}
					}
				});
		builder.create().show();
	}
}
