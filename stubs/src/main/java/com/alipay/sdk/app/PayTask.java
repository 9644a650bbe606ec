/*
 * Stand-in for the simplified Alipay SDK's pay task (billing is not here): every order it is given
 * comes back unpaid, as the user's cancel (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
