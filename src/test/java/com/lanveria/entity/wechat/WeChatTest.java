/*
 * Tests the WeChat calls the game exposes to Lua by wrapping the SDK's IWXAPI. Before each test
 * the WeChat singleton's api is swapped for a proxy that forwards every method to the real one,
 * while sendReq also records the request and whether takeScreenShotCallback had already been
 * heard; after each test the real api is put back. Tests call a Lua entry, then check the recorded
 * requests' fields, the JSON flag or errCode Lua heard, or the insert made into the media store.
 * The screenshot tests use afterCallback to show the share goes out only once Lua has been told
 * the shot was taken.
 */
package com.lanveria.entity.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.LuaHarness;
import com.lanveria.engineddz.cps.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatTest extends LuaHarness {
	/**
	 * The real api, kept for forwarding and restored after each test.
	 */
	private IWXAPI sdk;
	/** What the app handed to the SDK; a request counts as sent after Lua heard takeScreenShotCallback when it says so. */
	private final List<BaseReq> sent = new ArrayList<BaseReq>();
	/**
	 * Parallel to sent: entry i is true when takeScreenShotCallback was already in heard as
	 * request i went out.
	 */
	private final List<Boolean> afterCallback = new ArrayList<Boolean>();

	@Before
	public void watchSdk() {
		sdk = WeChat.getInstance().api;
		// Every method forwards to the real api, so the SDK behaves as it would without the proxy.
		WeChat.getInstance().api = new IWXAPI() {
			public boolean registerApp(String appId) {
				return sdk.registerApp(appId);
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return sdk.handleIntent(intent, handler);
			}

			public int getWXAppSupportAPI() {
				return sdk.getWXAppSupportAPI();
			}

			public boolean sendReq(BaseReq req) {
				sent.add(req);
				afterCallback.add(heard.contains("takeScreenShotCallback"));
				return sdk.sendReq(req);
			}
		};
	}

	@After
	public void restoreSdk() {
		WeChat.getInstance().api = sdk;
	}

	/**
	 * Fails unless exactly one request went out, then returns it as a share request; a
	 * ClassCastException means another request type was sent.
	 */
	private SendMessageToWX.Req share() {
		assertEquals(1, sent.size());
		return (SendMessageToWX.Req) sent.get(0);
	}

	/**
	 * Parses the JSON result Lua heard for the event and reads its flag.
	 */
	private static int flag(String event) throws Exception {
		return new JSONObject(result(event)).getInt("flag");
	}

	@Test
	public void paymentSupportIsNoWithoutWeChat() throws Exception {
		call("isWXAppSupportPaymentForLua");
		// With no WeChat app on the test device, payment support reads as 0.
		assertEquals(0, flag("isWXAppSupportPaymentForLua"));
	}

	@Test
	public void circleSupportIsNoWithoutWeChat() throws Exception {
		call("weixinCheckSupportSendToFriendsCirCleForLua");
		assertEquals(0, flag("weixinCheckSupportSendToFriendsCirCleForLua"));
	}

	@Test
	public void getTokenAsksForSignIn() {
		call("weixinGetToken");
		// Sign-in asks for the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
	}

	@Test
	public void sendTextSharesTheText() {
		param("weixinSendText", "{\"text\":\"hi\",\"isSendToFriendsCircle\":false}");
		call("weixinSendText");
		assertEquals("hi", ((WXTextObject) share().message.mediaObject).text);
	}

	@Test
	public void sendWebPageSharesTheLink() {
		param("weixinSendWebPage", "{\"url\":\"http://a/b\",\"title\":\"T\",\"desc\":\"D\",\"isSendToFriendsCircle\":false}");
		call("weixinSendWebPage");
		SendMessageToWX.Req req = share();
		assertEquals("http://a/b", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("T", req.message.title);
		assertEquals("D", req.message.description);
	}

	@Test
	public void screenShotImageIsSharedAfterTheCallback() throws Exception {
		param("weixinTakeScreenShotAndSendImage", "{\"isSendToFriendsCircle\":true}");
		call("weixinTakeScreenShotAndSendImage");
		// Flag 1 says the shot was taken.
		assertEquals(1, flag("takeScreenShotCallback"));
		byte[] image = ((WXImageObject) share().message.mediaObject).imageData;
		Bitmap shot = BitmapFactory.decodeByteArray(image, 0, image.length);
		// The shared image is the whole screen, game.mWidth by game.mHeight.
		assertEquals(game.mWidth, shot.getWidth());
		assertEquals(game.mHeight, shot.getHeight());
		// The request went out only after Lua heard the screenshot callback.
		assertTrue(afterCallback.get(0));
	}

	@Test
	public void screenShotWebPageIsSharedAfterTheCallbackWithAThumb() throws Exception {
		param("weixinTakeScreenShotAndSendWebPage", "{\"url\":\"http://a/b\",\"title\":\"T\",\"desc\":\"D\",\"isSendToFriendsCircle\":false}");
		call("weixinTakeScreenShotAndSendWebPage");
		assertEquals(1, flag("takeScreenShotCallback"));
		assertTrue(afterCallback.get(0));
		// the thumb is the screen scaled down, its longer side 150
		byte[] thumb = share().message.thumbData;
		Bitmap small = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// For a 1280 by 720 screen the thumb is 150 by round(150*720/1280) = round(84.375) = 84.
		assertEquals(150, Math.max(small.getWidth(), small.getHeight()));
		assertEquals(Math.round(150f * Math.min(game.mWidth, game.mHeight) / Math.max(game.mWidth, game.mHeight)),
				Math.min(small.getWidth(), small.getHeight()));
	}

	@Test
	public void weiXinPaySendsTheOrder() {
		set("IAPPayInfo", "json_data", "{\"appId\":\"a\",\"partnerId\":\"p\",\"prepayId\":\"pp\",\"nonceStr\":\"n\","
				+ "\"timeStamp\":\"1\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s\",\"extData\":\"e\"}");
		// A complete order; prepayId and sign must reach the PayReq unchanged.
		call("StartWeiXinPay");
		PayReq req = (PayReq) sent.get(0);
		assertEquals("pp", req.prepayId);
		assertEquals("s", req.sign);
	}

	@Test
	public void screenShotIsSavedToTheMediaStore() throws Exception {
		param("takeScreenShotAndSaveToLocal", "{\"title\":\"shot\",\"desc\":\"my game\"}");
		call("takeScreenShotAndSaveToLocal");
		assertEquals(1, flag("takeScreenShotCallback"));
		// The insert can arrive after call returns, so the content resolver is polled for up to 5
		// seconds, 10 ms at a time.
		long end = System.currentTimeMillis() + 5000;
		while (shadowOf(Game.mActivity.getContentResolver()).getInsertStatements().isEmpty()) {
			assertTrue("nothing saved", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		ContentValues values = shadowOf(Game.mActivity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		// SDK 29 and later's insertImage keeps the title as the display name and drops the description
		assertEquals("shot", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
	}

	@Test
	public void sceneIsFriendsOrCircle() {
		param("weixinSendText", "{\"text\":\"hi\",\"isSendToFriendsCircle\":false}");
		call("weixinSendText");
		param("weixinSendText", "{\"text\":\"hi\",\"isSendToFriendsCircle\":true}");
		call("weixinSendText");
		// false sends to a chat session, true to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sent.get(0)).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
	}

	@Test
	public void missingJsonFieldsSendNothing() throws Exception {
		// desc is missing, so nothing is sent.
		param("weixinSendWebPage", "{\"url\":\"http://a/b\",\"title\":\"T\",\"isSendToFriendsCircle\":false}");
		call("weixinSendWebPage");
		assertTrue(sent.isEmpty());

		// a pay order without extData, and one that is no JSON: Lua hears payResult ret 1
		set("IAPPayInfo", "json_data", "{\"appId\":\"a\",\"partnerId\":\"p\",\"prepayId\":\"pp\",\"nonceStr\":\"n\","
				+ "\"timeStamp\":\"1\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s\"}");
		call("StartWeiXinPay");
		assertEquals(1, new JSONObject(result("payResult")).getInt("ret"));
		heard.clear();
		set("IAPPayInfo", "json_data", "not json");
		call("StartWeiXinPay");
		assertEquals(1, new JSONObject(result("payResult")).getInt("ret"));
		assertTrue(heard.contains("payResult"));
		assertTrue(sent.isEmpty());
	}

	@Test
	public void weChatAnswerTellsLuaItsErrCode() throws Exception {
		// Pairs of the errcode WeChat answers with and the errCode Lua should hear: 0 becomes 1,
		// -2 becomes 0, and -1, -3 and -4 all become -1.
		int[][] answers = { { 0, 1 }, { -2, 0 }, { -1, -1 }, { -3, -1 }, { -4, -1 } };
		for (int[] answer : answers) {
			heard.clear();
			// Each answer starts a fresh WXEntryActivity with the errcode extra; idle then runs
			// any posted work before the check.
			Robolectric.buildActivity(WXEntryActivity.class,
					new Intent().putExtra("_wxapi_baseresp_errcode", answer[0])).setup();
			idle();
			assertTrue(heard.contains("WeChatCallback"));
			assertEquals(answer[1], new JSONObject(result("WeChatCallback")).getInt("errCode"));
		}
	}
}
