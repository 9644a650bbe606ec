/*
 * Stand-in for the China Telecom e-store SDK's pay screen (billing is not here): it answers unpaid.
 * It checks the order in its extras and finishes with the SDK's "resultCode" extra: 0 or 1 paid,
 * -1 cancelled, anything else an error.
 */
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CTEStoreSDKActivity extends Activity {
	public static final int ERROR_PARAMS = 2;
	public static final int ERROR_UNPAID = 3;
	/** The code that a complete order gets: unpaid here (a test may set a paid one). */
	public static int answer = ERROR_UNPAID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle order = getIntent().getExtras();
		boolean complete = order != null && !TextUtils.isEmpty(order.getString("appcode"))
				&& !TextUtils.isEmpty(order.getString("requestId")) && !TextUtils.isEmpty(order.getString("price"))
				&& !TextUtils.isEmpty(order.getString("chargeName"));
		setResult(RESULT_OK, new Intent().putExtra("resultCode", complete ? answer : ERROR_PARAMS));
		finish();
	}
}
