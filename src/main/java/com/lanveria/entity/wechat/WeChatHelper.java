/*
 * Static entry points that Lua calls for WeChat. The capability checks answer through luaCallEvent
 * with {"flag":1} or {"flag":0}. The share methods parse a JSON argument and hand it to the WeChat
 * singleton; a parse error is swallowed, so Lua gets no callback. startWXPay builds a PayReq and
 * reports {"ret":1} through "payResult" only when its JSON fails to parse.
 */
package com.lanveria.entity.wechat;

import android.graphics.Bitmap;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供Lua调用的微信功能
 */
public final class WeChatHelper {

	public static void isWXAppSupportPaymentForLua() {
		// 微信是否支持支付
		boolean isWXAppSupportPayment = WeChat.getInstance().isWXAppSupportPayment();
		final Map<String, Integer> wxSupMap = new HashMap<String, Integer>();
		// The boolean becomes the integer 1 or 0 so the JSON sent to Lua holds a number.
		wxSupMap.put("flag", (isWXAppSupportPayment ? 1 : 0));
		// Called on the caller's thread, unlike payResultCallLua, which posts to the Lua thread.
		HandlerManager.getHandlerManager().luaCallEvent(
				"isWXAppSupportPaymentForLua", new JsonUtil(wxSupMap).toString());
	}
	
	/**
	 * 微信分享：是否支持通过微信将消息发送到朋友圈
	 */
	public static void isSupportSendToFriendsCirCleForLua() {
		boolean isSupportSendToFriendsCircle = WeChat.getInstance().isSupportSendToFriendsCircle();
		
		// 微信是否支持分享到好友或朋友圈
		final Map<String, Integer> wxSupMap = new HashMap<String, Integer>();
		wxSupMap.put("flag", (isSupportSendToFriendsCircle ? 1 : 0));
		HandlerManager.getHandlerManager().luaCallEvent(
				"weixinCheckSupportSendToFriendsCirCleForLua", new JsonUtil(wxSupMap).toString());
	}
	
	/**
	 * 微信登录：获取授权
	 */
	public static void getTokenForLua(){
		WeChat.getInstance().getToken(null,null);
	}
	
	/**
	 * 微信分享 Text
	 */
	public static void sendTextForLua(String jsonStr) {
		// A missing "text" or "isSendToFriendsCircle" throws; the exception is swallowed, so
		// nothing is shared and Lua is not told.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String text = jsonObj.getString("text");
			boolean isSendToFriendsCircle = jsonObj.getBoolean("isSendToFriendsCircle");
			WeChat.getInstance().sendText(text,"", isSendToFriendsCircle);
		} catch (Exception e) {

		}
	}

	/**
	 * 微信分享：截屏并带上图片(分享图片)
	 */
	public static void takeScreenShotAndSendImageForLua(String jsonStr,
			Bitmap screenShot) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// 是否是分享到朋友圈
			boolean isSendToFriendsCircle = jsonObj
					.getBoolean("isSendToFriendsCircle");

			// Only the flag comes from the JSON; the bitmap is passed through as given.
			WeChat.getInstance().sendImage(screenShot,"", isSendToFriendsCircle);

		} catch (Exception e) {

		}
	}

	/**
	 * 微信分享：截屏并带上图片(分享页面)
	 */
	public static void takeScreenShotAndSendWebPageForLua(String jsonStr, Bitmap screenShot) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String webpageUrl = jsonObj.getString("url");
			String title = jsonObj.getString("title");
			String desc = jsonObj.getString("desc");
			boolean isSendToFriendsCircle = jsonObj
					.getBoolean("isSendToFriendsCircle");

			// This passes the screenshot bitmap; sendWebPageForLua calls a variant that takes a
			// string in that position.
			WeChat.getInstance().sendWebPage(webpageUrl, title, desc,
					screenShot, isSendToFriendsCircle);

		} catch (Exception e) {

		}
	}

	/**
	 * 微信分享：分享页面
	 */
	public static void sendWebPageForLua(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String webpageUrl = jsonObj.getString("url");
			String title = jsonObj.getString("title");
			String desc = jsonObj.getString("desc");
			boolean isSendToFriendsCircle = jsonObj
					.getBoolean("isSendToFriendsCircle");

			// "" takes the place of the screenshot argument.
			WeChat.getInstance().sendWebPage(webpageUrl, title, desc, "",
					isSendToFriendsCircle);

		} catch (Exception e) {

		}
	}

	/**
	 * 微信支付
	 */
	public static void startWXPay(String jsonStr) {
		// All eight keys are required, and any missing one reports failure to Lua; exceptions from
		// WeChat's pay are not caught here.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			final String appId = jsonObj.getString("appId");
			final String partnerId = jsonObj.getString("partnerId");
			final String prepayId = jsonObj.getString("prepayId");
			final String nonceStr = jsonObj.getString("nonceStr");
			final String timeStamp = jsonObj.getString("timeStamp");
			final String packageValue = jsonObj.getString("packageValue");
			final String sign = jsonObj.getString("sign");
			final String extData = jsonObj.getString("extData");

			final PayReq req = new PayReq();
			req.appId = appId;
			req.partnerId = partnerId;
			req.prepayId = prepayId;
			req.nonceStr = nonceStr;
			req.timeStamp = timeStamp;
			req.packageValue = packageValue;
			req.sign = sign;
			req.extData = extData;
			WeChat.getInstance().pay(req);
		} catch (JSONException e) {

			// 参数解析失败时，回调支付失败
			payResultCallLua("{\"ret\":1}");
		}
	}
	
	/**
	 * runOnLuaThread posts the event to the Lua thread, and ret is passed to Lua as the raw JSON
	 * string.
	 */
	private static void payResultCallLua(final String ret) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(
						"payResult", ret);
			}
		});
	}
}
