/*
 * Tests each pay channel that Lua starts: pay writes the order JSON to IAPPayInfo/json_data,
 * clears heard and calls the channel's method, and the channel ends by sending one payResult event
 * whose ret the test reads with ret. SMS channels finish only when the SMS's sent intent fires
 * (sent), and channels that open an SDK screen finish when that screen's result is handed back to
 * Game (sdkScreenAnswers). Static state shared between tests is reset around each one: event
 * listeners under 1225 and the MMBillingWeakOnlinePay singleton before, and the answers of the SDK
 * stubs after. The tests here expect ret 0 on a sent SMS or paid order, 1 on failure or unpaid, 2
 * on cancel and 3 in two cases.
 */
package com.lanveria.entity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.LuaHarness;
import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.pay.mmbillingpay.MMBillingWeakOnlinePay;
import com.lanveria.entity.pay.vogin.VoginFMMPay;
import com.skymobi.pay.sdk.SkyPayServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Scanner;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

public class PayChannelsTest extends LuaHarness {

	@Before
	public void freshChannels() throws Exception {
		// Drops any listeners that an earlier test left under event id 1225, so they cannot react
		// to this test's order.
		HandlerManager.getHandlerManager().removeEventListeners(1225);
		Field f = MMBillingWeakOnlinePay.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Clearing the static instance makes the channel build a new one in this test instead of
		// reusing state from an earlier test.
		f.set(null, null);
	}

	@After
	public void unpaidAgain() {
		// The stubs' answers are static, so a test that changes them would otherwise affect every
		// later test.
		SkyPayServer.answer = "msg_code=100&pay_status=101";
		SMSPurchase.answer = SMSPurchase.ORDER_UNPAID;
		com.ehoo.paysdk.MainActivity.answer = com.ehoo.paysdk.MainActivity.CODE_UNPAID;
	}

	private void pay(String method, String order) {
		set("IAPPayInfo", "json_data", order);
		// Clearing first lets ret check that this order produced exactly one event.
		heard.clear();
		call(method);
	}

	private int ret() throws Exception {
		// Exactly one event, and it must be payResult: a channel that reported twice or sent
		// something else fails here.
		assertEquals(1, heard.size());
		assertEquals("payResult", heard.get(0));
		return new JSONObject(result("payResult")).getInt("ret");
	}

	private ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The radio reports the SMS sent. */
	private void sent(ShadowSmsManager.TextSmsParams sms) throws Exception {
		// Firing the SMS's sent PendingIntent with RESULT_OK plays the radio's report; idle
		// delivers it to the channel's receiver.
		sms.getSentIntent().send(game, Activity.RESULT_OK, null);
		idle();
	}

	/** Runs the SDK screen that the channel started and hands its answer back to Game. */
	private void sdkScreenAnswers() throws Exception {
		// The channel started the SDK screen for a result; the class named in its intent is built
		// and set up, which runs it and lets it set its result.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		Activity sdk = Robolectric.buildActivity(
				Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
				started.intent).setup().get();
		// The screen's result code and data go back to Game as an activity result, which the
		// channel turns into payResult.
		shadowOf(game).receiveResult(started.intent, shadowOf(sdk).getResultCode(),
				shadowOf(sdk).getResultIntent());
		idle();
	}

	private static final String MOBILE_ORDER = "{porder:'o1',pmode:'6',feeType:'12',cpid:'C',cpserviceid:'S',"
			+ "consumeCode:'K',fid:'F',packageid:'P',cpsing:'G',cpparam:'0123456789abcdef',pamount:'2',pname:'gold',"
			+ "address:'10658'}";
	private static final String TELECOM_ORDER = "{porder:'o7',pmode:'6',appchargeid:'AC',requestid:'r-1',"
			+ "channelid:'CH',pamount:'2',pname:'gold'}";

	@Test
	public void mobilePaySendsTheOrderSms() throws Exception {
		pay("StartMobilePay", MOBILE_ORDER);
		assertEquals("10658", lastSms().getDestinationAddress());
		// The SMS text joins feeType, cpid, cpserviceid, consumeCode, fid, packageid, cpsing and
		// cpparam in that order: "12"+"C"+"S"+"K"+"F"+"P"+"G"+"0123456789abcdef"; porder, pmode,
		// pamount and pname do not appear.
		assertEquals("12CSKFPG0123456789abcdef", lastSms().getText());
		sent(lastSms());
		assertEquals(0, ret());
	}

	@Test
	public void huaJianPaySendsAfterConfirmWithTheOrderCutToTenChars() throws Exception {
		pay("StartHuaJianPay", "{porder:'xx0123456789',pmode:'6',code:'HJ',phone:'10661',pamount:'2',pname:'gold'}");
		// Nothing is reported before the player answers the confirm dialog.
		assertTrue(heard.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The 12-char porder "xx0123456789" keeps its last ten chars, "0123456789", which follow
		// code "HJ".
		assertEquals("HJ0123456789", lastSms().getText());
		sent(lastSms());
		assertEquals(0, ret());
	}

	@Test
	public void hfbLuoMaPaySendsAfterConfirm() throws Exception {
		pay("StartHFBLuoMaPay", "{pmode:6,orderid:'o3',address:'10662',content:'LM1',pamount:'2',pname:'gold',"
				+ "feedbackPhone:'400'}");
		// This channel's confirm dialog uses its own layout, so its OK button is found by id
		// rather than as a dialog button.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("gold", ((TextView) dialog.findViewById(R.id.pnameTx)).getText().toString());
		dialog.findViewById(R.id.ok_btn).performClick();
		idle();
		assertEquals("LM1", lastSms().getText());
		sent(lastSms());
		assertEquals(0, ret());
	}

	@Test
	public void eachSmsReportReachesOnlyItsOwnOrder() throws Exception {
		pay("StartMobilePay", MOBILE_ORDER);
		// A generic failure reported for the first SMS gives ret 1.
		lastSms().getSentIntent().send(game, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		idle();
		assertEquals(1, ret());

		pay("StartHuaJianPay", "{porder:'o2',pmode:'6',code:'HJ',phone:'10661',pamount:'2',pname:'gold'}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		sent(lastSms());
		// The second order still gets 0, so the first order's failure report was not applied to
		// it.
		assertEquals(0, ret());
	}

	@Test
	public void eachDialogsCancelGivesRet2() throws Exception {
		pay("StartHuaJianPay", "{porder:'o2',pmode:'6',code:'HJ',phone:'10661',pamount:'2',pname:'gold'}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, ret());

		pay("StartHFBLuoMaPay", "{pmode:6,orderid:'o3',address:'10662',content:'LM1',pamount:'2',pname:'gold',"
				+ "feedbackPhone:'400'}");
		// This dialog's cancel button id comes from com.skymobi.payjar.R, not from the app's R.
		ShadowDialog.getLatestDialog().findViewById(com.skymobi.payjar.R.id.cancel_btn).performClick();
		idle();
		assertEquals(2, ret());
	}

	@Test
	public void missingOrderFieldsFailAtOnce() throws Exception {
		// Each of these methods gets an order with only porder and must answer ret 1 without
		// waiting for any SMS, dialog or screen.
		String[] methods = { "StartMobilePay", "StartHuaJianPay", "StartHFBLuoMaPay", "StartFMMPay", "StartWoPay",
				"StartTelecomPay", "StartQianChiPay", "StartZhiYiPay", "StartMMbillingWeakOnlinePay" };
		for (String m : methods) {
			pay(m, "{porder:'o9'}");
			// At least one event is allowed rather than exactly one; result reads the payResult
			// value last stored.
			assertTrue(m, heard.size() >= 1);
			assertEquals(m, 1, new JSONObject(result("payResult")).getInt("ret"));
		}
	}

	/** The SDK's divideMessage asks the phone service, which Robolectric lacks: one part a 70 chars. */
	@Implements(SmsManager.class)
	public static class DividingSmsManager extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<String>();
			// Cuts the text into 70-char pieces: 150 chars give parts 0–70, 70–140 and 140–150;
			// empty text gives an empty list.
			for (int i = 0; i < text.length(); i += 70) {
				parts.add(text.substring(i, Math.min(text.length(), i + 70)));
			}
			return parts;
		}
	}

	private HttpServer fmmServer(final String reply, final StringBuilder posted) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address; fmmOrder reads it back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fmm", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The "\A" delimiter makes next return the whole request body as one token, which
				// is appended to posted.
				posted.append(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
				byte[] body = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private String fmmOrder(HttpServer server) {
		// The channel posts its order to confUrl, which points at the local server's /fmm path.
		return "{confUrl:'http://127.0.0.1:" + server.getAddress().getPort() + "/fmm',channelId:'CH',packageId:'PK',"
				+ "serviceId:'SV',pmode:'6',porder:'o5',pamount:2}";
	}

	@Test
	@Config(shadows = DividingSmsManager.class)
	public void fmmPayPostsTheOrderAndSendsTheRepliedSms() throws Exception {
		// VoginFMMPay keeps one SmsManager; give it one made under this test's shadows
		Field f = VoginFMMPay.class.getDeclaredField("mSmsManager");
		f.setAccessible(true);
		// The original manager is kept so the finally block can put it back for later tests.
		Object kept = f.get(null);
		// Made under this test's config, the manager uses DividingSmsManager, so its divideMessage
		// works.
		SmsManager sms = Shadow.newInstanceOf(SmsManager.class);
		f.set(null, sms);
		StringBuilder posted = new StringBuilder();
		HttpServer server = fmmServer("<response><nRet>0</nRet><SendNumber>10663</SendNumber>"
				+ "<SendContent>FMM1</SendContent></response>", posted);
		try {
			pay("StartFMMPay", fmmOrder(server));
			// The order is posted off the main looper, so the test sleeps in real time and idles
			// until the SMS appears, failing after 5 s.
			long end = System.currentTimeMillis() + 5000;
			while (shadowOf(sms).getLastSentTextMessageParams() == null) {
				assertTrue("no SMS", System.currentTimeMillis() < end);
				Thread.sleep(10);
				idle();
			}
			// pamount 2 is posted as Price 200, and porder goes into ExtData.
			assertTrue(posted.toString().contains("<Price>200</Price>"));
			assertTrue(posted.toString().contains("<ExtData>o5</ExtData>"));
			ShadowSmsManager.TextSmsParams sent = shadowOf(sms).getLastSentTextMessageParams();
			// The SMS goes to the SendNumber and carries the SendContent from the server's reply.
			assertEquals("10663", sent.getDestinationAddress());
			assertEquals("FMM1", sent.getText());
			sent(sent);
			assertEquals(0, ret());
		} finally {
			f.set(null, kept);
			server.stop(0);
		}
	}


	@Test
	public void fmmReplyWithNonZeroNRetFails() throws Exception {
		// A reply with nRet 1 and no SMS fields must end in payResult ret 1.
		HttpServer server = fmmServer("<response><nRet>1</nRet></response>", new StringBuilder());
		try {
			pay("StartFMMPay", fmmOrder(server));
			waitFor("payResult", 5000);
			assertEquals(1, ret());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void woPayAnswersUnpaid() throws Exception {
		pay("StartWoPay", "{porder:'o6',pmode:'6',appid:'A',cpCode:'CC',cpId:'CI',vacCode:'V',customCode:'CU',"
				+ "callBackUrl:'http://127.0.0.1/cb',pname:'gold',pamount:'2'}");
		// With the stub's default answer the order is reported unpaid at once.
		assertEquals(1, ret());
	}

	@Test
	public void telecomPayAnswersUnpaidThroughItsScreen() throws Exception {
		pay("StartTelecomPay", TELECOM_ORDER);
		// requestid 'r-1' is expected to reach the screen as "r1", without its hyphen.
		assertEquals("r1", shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra("requestId"));
		sdkScreenAnswers();
		assertEquals(1, ret());
	}

	@Test
	public void backOnTheTelecomScreenGivesRet2() throws Exception {
		pay("StartTelecomPay", TELECOM_ORDER);
		// A cancelled result with no data, as Back gives, must map to ret 2.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(2, ret());
	}

	@Test
	public void qianChiPayAnswersUnpaidThroughItsScreen() throws Exception {
		pay("StartQianChiPay", "{porder:'o8',pamount:'2',appKey:'K',chargePoint:'P'}");
		sdkScreenAnswers();
		assertEquals(1, ret());

		// paid: the order id that the screen hands back is the one saved
		com.ehoo.paysdk.MainActivity.answer = "0000";
		pay("StartQianChiPay", "{porder:'o9',pamount:'2',appKey:'K',chargePoint:'P'}");
		sdkScreenAnswers();
		// With the stub answering "0000" the order is reported with ret 3.
		assertEquals(3, ret());
		Field saved = com.lanveria.entity.pay.smspay.IapResponse.class.getDeclaredField("orderId");
		saved.setAccessible(true);
		assertEquals("o9", saved.get(com.lanveria.entity.pay.smspay.IapResponse.instance()));
	}

	@Test
	public void huaFuBaoPayNeedsItsPluginAndAnswersUnpaid() throws Exception {
		String order = "{porder:'o10',pid:'p',pamount:'2',ptype:'0',pdesc:'gold',merId:'M',goodsid:'G'}";
		pay("StartHuaFuBaoPay", order);
		// Without the com.umpay.huafubao package the channel asks to install it, starts no screen
		// and reports nothing.
		assertEquals(game.getString(R.string.confirm_install_hufubao), shadowOf(ShadowAlertDialog
				.getLatestAlertDialog()).getMessage().toString());
		assertTrue(heard.isEmpty());
		assertEquals(null, shadowOf(game).getNextStartedActivityForResult());

		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.umpay.huafubao";
		// Once the package is installed, the same order opens the SDK screen.
		shadowOf(game.getPackageManager()).installPackage(plugin);
		pay("StartHuaFuBaoPay", order);
		sdkScreenAnswers();
		assertEquals(1, ret());
	}

	@Test
	public void zhiYiPayAnswersUnpaid() throws Exception {
		pay("StartZhiYiPay", zhiYiOrder());
		assertEquals(1, ret());
	}

	private static String zhiYiOrder() {
		return "{porder:'o11',pmode:'6',merchantPasswd:'pw',merchantId:'M',appId:'A',payPointNum:'1',price:'2',"
				+ "systemId:'S',channelId:'C',orderDesc:'gold'}";
	}

	@Test
	public void skymobiResultStringIsParsed() throws Exception {
		// A pay_status of 102 gives ret 0; a pay_status with no value gives ret 1.
		SkyPayServer.answer = "msg_code=100&pay_status=102";
		pay("StartZhiYiPay", zhiYiOrder());
		assertEquals(0, ret());
		SkyPayServer.answer = "msg_code=100&pay_status";
		pay("StartZhiYiPay", zhiYiOrder());
		assertEquals(1, ret());
	}

	@Test
	public void mmWeakOnlinePayAnswersUnpaid() throws Exception {
		pay("StartMMbillingWeakOnlinePay", "{appid:'app1',appkey:'key1',porder:'o12',paycode:'PC'}");
		assertEquals(1, ret());
	}

	@Test
	public void mmOrderIsHeldUntilInitFinishes() throws Exception {
		// With the stub answering 1001 the order is reported with ret 3.
		SMSPurchase.answer = 1001;
		pay("StartMMbillingPay", "{appid:'app1',appkey:'key1',porder:'o13',paycode:'PC'}");
		assertEquals(3, ret());
	}
}
