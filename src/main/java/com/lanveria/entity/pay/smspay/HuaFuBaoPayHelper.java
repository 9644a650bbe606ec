/*
 * Checks whether the package named by PLUGIN_PACKAGE is installed. It returns true if so;
 * otherwise it shows an install prompt and returns false.
 */
package com.lanveria.entity.pay.smspay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.pay.util.BaseDialog;

/**
 * 检测话付宝插件是否已安装
 */
public class HuaFuBaoPayHelper {
	// 话付宝插件的包名
	public static final String PLUGIN_PACKAGE = "com.umpay.huafubao";

	private Activity mActivity;

	public HuaFuBaoPayHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 插件已安装返回true；未安装时提示用户安装并返回false
	 */
	public boolean detectMobile_sp() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent; that
			// exception is the not-installed branch.
			mActivity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			BaseDialog.showDialog(mActivity, mActivity.getResources().getString(R.string.confirm_install_hufubao));
			return false;
		}
	}
}
