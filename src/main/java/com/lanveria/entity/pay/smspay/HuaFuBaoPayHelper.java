package com.lanveria.entity.pay.smspay;

import android.app.Activity;

public class HuaFuBaoPayHelper {
	public HuaFuBaoPayHelper(Activity activity) {
	}

	public boolean detectMobile_sp() {
		return false;
	}
}
