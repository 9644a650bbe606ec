/*
 * Stand-in for the ehoo pay SDK's pay screen, started by name (billing is not here): it answers
 * unpaid. It checks the order in its extras and finishes with result 8888 and the SDK's
 * "resultCode" string: "0000" paid, anything else failed.
 */
package com.ehoo.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class MainActivity extends Activity {
	public static final int RESULT_PAY = 8888;
	public static final String CODE_PARAMS = "1001";
	public static final String CODE_UNPAID = "1002";
	/** The code that a complete order gets: unpaid here (a test may set "0000"). */
	public static String answer = CODE_UNPAID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle order = getIntent().getExtras();
		boolean complete = order != null && !TextUtils.isEmpty(order.getString("appKey"))
				&& !TextUtils.isEmpty(order.getString("amount")) && !TextUtils.isEmpty(order.getString("chargePoint"))
				&& !TextUtils.isEmpty(order.getString("serialNum"));
		setResult(RESULT_PAY, new Intent().putExtra("resultCode", complete ? answer : CODE_PARAMS));
		finish();
	}
}
