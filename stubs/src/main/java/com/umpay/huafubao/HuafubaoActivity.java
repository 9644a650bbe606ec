/*
 * Stand-in for the HuaFuBao plug-in's pay screen (billing is not here): it answers unpaid, in the
 * plug-in's "succ" extra.
 */
package com.umpay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HuafubaoActivity extends Activity {
	/** What a complete order gets: unpaid here (a test may set true). */
	public static boolean answer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("succ", answer));
		finish();
	}
}
