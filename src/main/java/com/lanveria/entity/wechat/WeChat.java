/*
 * Holds one IWXAPI, registered with APP_ID on first use, for sharing, login and payment requests.
 * The sharing methods build a WXMediaMessage, add optional title, description and a JPEG
 * thumbnail, and pass it to send. send sets a transaction id and chooses timeline or chat scene.
 * Login and payment pass their requests straight to the SDK.
 */
package com.lanveria.entity.wechat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanveria.made.AppActivity;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信SDK的封装：分享、登录、支付
 */
public class WeChat {
	// 微信开放平台的应用ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	// 缩略图最长边（微信限制缩略图不超过32K）
	private static final int THUMB_SIZE = 150;

	/**
	 * Created lazily by getInstance; this requires AppActivity.mActivity to be set before the
	 * first call.
	 */
	private static WeChat instance;
	IWXAPI api;

	private WeChat() {
		api = WXAPIFactory.createWXAPI(AppActivity.mActivity, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public static WeChat getInstance() {
		if (instance == null) {
			instance = new WeChat();
		}
		return instance;
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		api.handleIntent(intent, handler);
	}

	public boolean isWXAppSupportPayment() {
		// Compares the installed app's supported API level with the SDK constant for payment.
		return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}

	public boolean isSupportSendToFriendsCircle() {
		return api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
	}

	/**
	 * 微信登录：请求授权，结果由WXEntryActivity收到
	 */
	public void getToken(String scope, String state) {
		SendAuth.Req req = new SendAuth.Req();
		// Null arguments fall back to scope "snsapi_userinfo" and state "login".
		req.scope = scope == null ? "snsapi_userinfo" : scope;
		req.state = state == null ? "login" : state;
		api.sendReq(req);
	}

	public void sendText(String text, String desc, boolean toCircle) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = desc;
		send("text", msg, toCircle);
	}

	public void sendImage(Bitmap bitmap, String desc, boolean toCircle) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(toBytes(bitmap)));
		msg.description = desc;
		// The full image goes out as JPEG bytes, and a shrunk copy is also sent as the thumbnail.
		msg.thumbData = toBytes(thumb(bitmap));
		send("img", msg, toCircle);
	}

	public void sendWebPage(String url, String title, String desc, Bitmap thumb, boolean toCircle) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			msg.thumbData = toBytes(thumb(thumb));
		}
		send("webpage", msg, toCircle);
	}

	/**
	 * thumb为本地图片的路径，读不到时不带缩略图
	 */
	public void sendWebPage(String url, String title, String desc, String thumb, boolean toCircle) {
		// decodeFile returns null when the file can't be read, so the overload above then sends no
		// thumbnail.
		sendWebPage(url, title, desc, BitmapFactory.decodeFile(thumb), toCircle);
	}

	public void pay(PayReq req) {
		api.sendReq(req);
	}

	private void send(String type, WXMediaMessage msg, boolean toCircle) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Type prefix plus current milliseconds, for example "img1700000000000", to tell requests
		// apart.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		// true goes to the timeline scene, false to a chat session.
		req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	// 等比缩小到最长边为THUMB_SIZE
	private static Bitmap thumb(Bitmap bitmap) {
		// Example: 600x300 gives scale 150/600 = 0.25, so the result is 150x75.
		float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Images already within THUMB_SIZE are returned unchanged, not enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	private static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 85 drops any transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
