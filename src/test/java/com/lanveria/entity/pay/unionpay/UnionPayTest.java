/*
 * Tests the UnionPay plug-in round trip: StartUnionPay reads IAPPayInfo.json_data and starts the
 * plug-in's LoadingActivity, and the plug-in's reply comes back to Game as a new intent whose xml
 * extra decides the payResult Lua hears. Replies are delivered by hand through
 * callActivityOnNewIntent, so each test picks the exact answer.
 */
package com.lanveria.entity.pay.unionpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.LuaHarness;
import com.lanveria.engineddz.cps.R;
import com.ralsadex.hyt.unionpay.plugin.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class UnionPayTest extends LuaHarness {
	static final String ORDER = "{\"porder\":\"U1\",\"pmode\":\"5\",\"merchantId\":\"M1\","
			+ "\"merchantOrderId\":\"U1\",\"merchantOrderTime\":\"20240101120000\",\"sign\":\"s\"}";

	/**
	 * Pops the oldest activity start the application shadow recorded; each call consumes one.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Delivers the intent to the running game as onNewIntent, then waits up to 2000 ms for
	 * payResult.
	 */
	private void answer(Intent intent) throws Exception {
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(game, intent);
		waitFor("payResult", 2000);
	}

	@Test
	public void thePlugInsUnpaidAnswerReachesLua() throws Exception {
		set("IAPPayInfo", "json_data", ORDER);
		call("StartUnionPay");
		Intent request = nextStarted();
		assertEquals(LoadingActivity.class.getName(), request.getComponent().getClassName());
		// Running the plug-in activity makes it start Game with its reply, which here carries an
		// unpaid answer.
		Robolectric.buildActivity(LoadingActivity.class, request).setup();
		Intent reply = nextStarted();
		assertEquals(Game.class.getName(), reply.getComponent().getClassName());
		answer(reply);
		assertEquals("{\"ret\":1}", result("payResult"));
	}

	@Test
	public void answerAndRequestRules() throws Exception {
		set("IAPPayInfo", "json_data", ORDER.replace("\"merchantId\"", "\"other\""));
		call("StartUnionPay");
		waitFor("payResult", 2000);
		assertEquals("{\"ret\":1}", result("payResult"));
		assertEquals(game.getString(R.string.market_parameter_erro), ShadowToast.getTextOfLatestToast());

		// Clearing heard lets the next waitFor see only the new payResult.
		heard.clear();
		set("IAPPayInfo", "json_data", ORDER);
		call("StartUnionPay");
		// respCode 0000 with matching merchant and order ids counts as paid.
		answer(new Intent().putExtra("xml", "<upomp application=\"LanchPay.Rsp\"><merchantId>M1</merchantId>"
				+ "<merchantOrderId>U1</merchantOrderId><merchantOrderTime>t</merchantOrderTime>"
				+ "<respCode>0000</respCode><respDesc>ok</respDesc></upomp>"));
		assertEquals("{\"ret\":0}", result("payResult"));

		// an answer without a merchant id is a failure
		heard.clear();
		call("StartUnionPay");
		answer(new Intent().putExtra("xml", "<upomp><respCode>9999</respCode></upomp>"));
		assertEquals("{\"ret\":1}", result("payResult"));
	}
}
