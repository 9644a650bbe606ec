/*
 * Stand-in for the UnionPay plug-in's entry screen (billing is not here): it answers unpaid. The
 * answer goes as the plug-in's does: the request xml's merchant fields with a respCode, under "xml",
 * to the activity named in "ActivityName".
 */
package com.ralsadex.hyt.unionpay.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LoadingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle request = getIntent().getExtras();
		String xml = request.getString("xml").replace("LanchPay.Req", "LanchPay.Rsp")
				.replace("</upomp>", "<respCode>9999</respCode><respDesc>用户取消支付</respDesc></upomp>");
		Intent answer = new Intent();
		answer.setClassName(this, request.getString("ActivityName"));
		answer.putExtra("xml", xml);
		startActivity(answer);
		finish();
	}
}
