package com.lanveria.entity.pay.alixpay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	public boolean pay(String info, Handler handler, int what, Activity activity) {
		return false;
	}
}
