/*
 * Stand-in for Alipay's secure-pay service (billing is not here): every order it is given comes back
 * unpaid, as the user's cancel (resultStatus 6001, no signed result).
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlixPayService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			@Override
			public String Pay(String info) {
				return "resultStatus={6001};memo={用户中途取消};result={}";
			}
		};
	}
}
