/*
 * Activity base for the camera screens, adding a short-toast helper.
 */
package com.lanveria.ddzcamera.ui;

import android.app.Activity;
import android.widget.Toast;

public class BaseActivity extends Activity {
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
