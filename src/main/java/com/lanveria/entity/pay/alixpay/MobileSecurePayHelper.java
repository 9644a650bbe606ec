package com.lanveria.entity.pay.alixpay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Activity activity, Handler handler) {
	}

	public boolean detectMobile_sp() {
		return false;
	}
}
