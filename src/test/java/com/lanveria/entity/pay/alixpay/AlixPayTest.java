/*
 * Tests the Alix pay flow as Lua sees it: an order goes into IAPPayInfo.json_data, a StartAlix
 * entry point is called, and the outcome is read from the latest toast, an alert dialog or the
 * payResult event. The later tests make their own RSA key pair, point ResultChecker.sAlipayPublic
 * at its public half and sign answers with its private half, so the sign check can pass or fail on
 * demand. A finally block puts PartnerConfig.RSA_ALIPAY_PUBLIC back, so no other test runs with
 * the swapped key. Answers are pushed straight into AlixPay's private handler, or come back from a
 * stub IAlixPay service bound in place of the real one.
 */
package com.lanveria.entity.pay.alixpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.lanveria.engineddz.LuaHarness;
import com.lanveria.engineddz.cps.R;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AlixPayTest extends LuaHarness {
	/**
	 * A complete order; the parameter test renames udesc to other, so exactly one required field
	 * goes missing.
	 */
	static final String ORDER = "{\"porder\":\"P1\",\"pname\":\"coins\",\"udesc\":\"100 coins\","
			+ "\"pamount\":\"1.00\",\"notify_url\":\"notify\",\"pmode\":3}";

	/**
	 * Reads the string resource, so assertions compare with the same text the code under test
	 * shows.
	 */
	private String text(int id) {
		return game.getResources().getString(id);
	}

	@Test
	public void alixPayWithThePlaceholderKeyTellsTheSignFailed() {
		set("IAPPayInfo", "json_data", ORDER);
		// With the key the app is configured with, the sign check fails, the toast says so and
		// payResult is never heard.
		call("StartAlixPay");
		assertEquals(text(R.string.check_sign_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(heard.contains("payResult"));
	}

	@Test
	public void alixJiJianPayWithThePlaceholderKeyTellsTheSignFailed() {
		set("IAPPayInfo", "json_data", ORDER);
		call("StartAlixJiJianPay");
		assertEquals(text(R.string.check_sign_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(heard.contains("payResult"));
	}

	@Test
	public void anOrderMissingAFieldIsAParameterError() {
		set("IAPPayInfo", "json_data", ORDER.replace("\"udesc\"", "\"other\""));
		call("StartAlixJiJianPay");
		assertEquals(text(R.string.market_parameter_erro),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Makes a fresh 1024-bit RSA pair and returns {public, private}, each as standard Base64 of
	 * the key's getEncoded bytes.
	 */
	private static String[] keyPair() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		Base64.Encoder b64 = Base64.getEncoder();
		return new String[] { b64.encodeToString(pair.getPublic().getEncoded()),
				b64.encodeToString(pair.getPrivate().getEncoded()) };
	}

	/** The service's answer: the order and success, signed with the given private key. */
	private static String answer(String status, String memo, String privateKey) {
		// The signature covers content alone, while sign_type and sign follow it inside
		// result={...}; with status 9000 and memo ";memo={}" the answer reads
		// resultStatus={9000};memo={};result={...}.
		String content = "partner=\"p\"&out_trade_no=\"P1\"&total_fee=\"1.00\"&success=\"true\"";
		return "resultStatus={" + status + "}" + memo + ";result={" + content
				+ "&sign_type=\"RSA\"&sign=\"" + Rsa.sign(content, privateKey) + "\"}";
	}

	/**
	 * Reflection reaches the singleton's private mHandler, the handler the tests post RQF_PAY
	 * answers to.
	 */
	private static Handler alixPayHandler() throws Exception {
		Field f = AlixPay.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		return (Handler) f.get(AlixPay.instance());
	}

	private String payResultOf(String answer) throws Exception {
		// Clearing heard first means waitFor can only be met by the payResult this answer
		// produces, not one left from an earlier call.
		heard.clear();
		// Posts the answer as an RQF_PAY message, as if the pay service had replied.
		alixPayHandler().obtainMessage(AlixId.RQF_PAY, answer).sendToTarget();
		waitFor("payResult", 2000);
		return result("payResult");
	}

	@Test
	public void aSignedPaidAnswerFromTheServiceIsPaid() throws Exception {
		final String[] keys = keyPair();
		ResultChecker.sAlipayPublic = keys[0];
		try {
			// Stub service whose Pay returns a paid answer signed with the matching private key,
			// whatever order info it gets.
			IAlixPay.Stub paid = new IAlixPay.Stub() {
				@Override
				public String Pay(String info) {
					return answer("9000", ";memo={}", keys[1]);
				}
			};
			// Robolectric hands this stub to any bind aimed at the AlixPayService component, so
			// MobileSecurePayer talks to it instead of an installed app.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(game, "com.alipay.android.app.AlixPayService"), paid);
			// Passes AlixPay's own handler and RQF_PAY, so the stub's reply takes the same path as
			// the answers payResultOf posts.
			new MobileSecurePayer().pay("order", alixPayHandler(), AlixId.RQF_PAY, game);
			waitFor("payResult", 2000);
			assertEquals("{\"ret\":0}", result("payResult"));
			assertEquals(text(R.string.xpay_success), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restores the app's key even when an assertion above threw.
			ResultChecker.sAlipayPublic = PartnerConfig.RSA_ALIPAY_PUBLIC;
		}
	}

	@Test
	public void answerRules() throws Exception {
		String[] keys = keyPair();
		// From here on, only answers signed with keys[1] verify.
		ResultChecker.sAlipayPublic = keys[0];
		try {
			// signed with another key
			assertEquals("{\"ret\":1}", payResultOf(answer("9000", ";memo={}", keyPair()[1])));
			assertEquals(text(R.string.check_sign_failed), ShadowToast.getTextOfLatestToast());
			// no memo: the status can't be read, so not paid
			assertEquals("{\"ret\":1}", payResultOf(answer("9000", "", keys[1])));
			assertEquals(text(R.string.xpay_fail), ShadowToast.getTextOfLatestToast());
		} finally {
			ResultChecker.sAlipayPublic = PartnerConfig.RSA_ALIPAY_PUBLIC;
		}
	}
}
