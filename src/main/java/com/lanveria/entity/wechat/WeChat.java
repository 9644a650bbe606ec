package com.lanveria.entity.wechat;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WeChat {
	private static WeChat instance;

	public static WeChat getInstance() {
		if (instance == null) {
			instance = new WeChat();
		}
		return instance;
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
	}

	public boolean isWXAppSupportPayment() {
		return false;
	}

	public boolean isSupportSendToFriendsCircle() {
		return false;
	}

	public void getToken(String scope, String state) {
	}

	public void sendText(String text, String desc, boolean toCircle) {
	}

	public void sendImage(Bitmap bitmap, String desc, boolean toCircle) {
	}

	public void sendWebPage(String url, String title, String desc, Bitmap thumb, boolean toCircle) {
	}

	public void sendWebPage(String url, String title, String desc, String thumb, boolean toCircle) {
	}

	public void pay(PayReq req) {
	}
}
