/*
 * Checks, before paying, whether any installed app offers a service for the IAlixPay action. If
 * none does, it shows an install prompt built from two string resources and returns false.
 */
package com.lanveria.entity.pay.alixpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.pay.util.BaseDialog;

public class MobileSecurePayHelper {
	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity, Handler handler) {
		mActivity = activity;
	}

	/**
	 * 检查支付宝安全支付服务是否已安装，未安装时提示用户并返回false
	 */
	public boolean detectMobile_sp() {
		// The intent action is the interface's fully qualified class name.
		if (mActivity.getPackageManager().resolveService(new Intent(IAlixPay.class.getName()), 0) != null) {
			return true;
		}
		BaseDialog.showDialog(mActivity,
				mActivity.getResources().getString(R.string.confirm_install_hint),
				mActivity.getResources().getString(R.string.confirm_install));
		return false;
	}
}
