/*
 * Tests for the SMS and contacts calls, each made through the harness: the call's JSON parameters
 * are set, the call is made, and its answer is read back. The SMS tests read what Robolectric's
 * SmsManager shadow recorded and then fire the sent PendingIntent with a chosen result code, as
 * the radio would. The contacts tests mark the SIM ready and register FakeContacts under both the
 * contacts authority and "icc", then check the JSON answer, including its paging.
 */
package com.lanveria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.lanveria.engineddz.LuaHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;

public class SmsContactsTest extends LuaHarness {

	/** The phone's contacts (one person, id 7) and five SIM entries (ids 1..5). */
	public static class FakeContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			// SIM queries are told apart by authority; every other query is told apart by path.
			// The SIM rows have ids "1" to "5" and numbers "139-0000 0001" to "139-0000 0005".
			if (uri.getAuthority().equals("icc")) {
				MatrixCursor sim = new MatrixCursor(new String[] {"_id", "name", "number", "emails"});
				for (int i = 1; i <= 5; i++) {
					sim.addRow(new Object[] {"" + i, "sim" + i, "139-0000 000" + i, null});
				}
				return sim;
			}
			if (path.equals("/contacts")) {
				MatrixCursor people = new MatrixCursor(new String[] {"_id", "display_name"});
				people.addRow(new Object[] {"7", "张三"});
				return people;
			}
			// Only a selection ending in "=7" is for the one phone contact; any other selection
			// gets empty phone and email cursors.
			boolean ours = selection.endsWith("=7");
			if (path.equals("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
				if (ours) phones.addRow(new Object[] {"138 0013-8000"});
				return phones;
			}
			// Any path other than /contacts and /data/phones gets the email cursor.
			MatrixCursor emails = new MatrixCursor(new String[] {"data1"});
			if (ours) emails.addRow(new Object[] {"z@s.cn"});
			return emails;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** The system's answer to the sent PendingIntent, as the radio gives it. */
	private void radioAnswers(int resultCode) throws Exception {
		// Fires the sent intent that the shadow recorded for the last text, with the given result
		// code, so the code under test hears the outcome of its own send.
		sms().getLastSentTextMessageParams().getSentIntent().send(game, resultCode, null);
		idle();
	}

	private JSONObject contacts(String params) throws Exception {
		param("getContacts", params);
		call("getContacts");
		// The contacts answer is awaited before result is read.
		waitFor("getContacts", 5000);
		return new JSONObject(result("getContacts"));
	}

	private void simWithContacts() {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		FakeContacts provider = new FakeContacts();
		// The same provider object serves both authorities, which is why query checks the
		// authority first.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
		ShadowContentResolver.registerProviderInternal("icc", provider);
	}

	@Test
	public void registerSmsIsSentAndLuaHearsTheRadio() throws Exception {
		param("sendSmsByRegister", "{\"toPhone\":\"10690000\",\"smsContext\":\"REG 123\"}");
		call("sendSmsByRegister");
		assertEquals("10690000", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("REG 123", sms().getLastSentTextMessageParams().getText());
		// Sending alone reports nothing to Lua; the report comes only once the radio answers.
		assertTrue(heard.isEmpty());

		radioAnswers(Activity.RESULT_OK);
		assertTrue(heard.contains("sendSmsByRegister"));
		// A RESULT_OK from the radio comes back to Lua as result 0.
		assertEquals(0, callResult("sendSmsByRegister"));
	}

	@Test
	public void commonSmsReportsFailureFromRadioAndForBadJson() throws Exception {
		param("sendCommonSMS", "{\"phoneNum\":\"10086\",\"content\":\"CXYE\"}");
		call("sendCommonSMS");
		assertEquals("10086", sms().getLastSentTextMessageParams().getDestinationAddress());
		radioAnswers(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertTrue(heard.contains("sendCommonSMS"));
		// A radio-off error comes back to Lua as result 1.
		assertEquals(1, callResult("sendCommonSMS"));

		heard.clear();
		// Clearing the shadow lets the last assertion show that the malformed request sent no
		// text.
		sms().clearLastSentTextMessageParams();
		// Without "content" the call fails at once with result 1 and a single callback, and no
		// text is sent.
		param("sendCommonSMS", "{\"phoneNum\":\"10086\"}");
		call("sendCommonSMS");
		assertEquals(1, heard.size());
		assertEquals(1, callResult("sendCommonSMS"));
		assertEquals(null, sms().getLastSentTextMessageParams());
	}

	@Test
	public void phoneAndSimContactsReachLua() throws Exception {
		simWithContacts();
		JSONObject answer = contacts("{}");
		assertEquals("1", answer.getString("state"));
		JSONArray people = new JSONArray(answer.getString("contactsInfo"));
		// Six entries: the one phone contact comes first, then the five SIM entries.
		assertEquals(6, people.length());
		JSONObject first = people.getJSONObject(0);
		assertEquals("张三", first.getString("name"));
		// Spaces and dashes are stripped: "138 0013-8000" becomes "13800138000".
		assertEquals("13800138000", first.getJSONArray("phoneNums").getString(0));
		assertEquals("z@s.cn", first.getJSONArray("emailAdds").getString(0));
		assertEquals("13900000005", people.getJSONObject(5).getJSONArray("phoneNums").getString(0));
	}

	@Test
	public void simContactsComeByThePage() throws Exception {
		simWithContacts();
		// The offset counts the first SIM entry as 0, so an offset of 1 with 2 per page gives ids
		// "2" and "3".
		JSONObject answer = contacts("{\"from\":1,\"itemsPerPage\":2,\"offset\":1}");
		JSONArray page = new JSONArray(answer.getString("contactsInfo"));
		assertEquals(2, page.length());
		assertEquals("2", page.getJSONObject(0).getString("id"));
		assertEquals("3", page.getJSONObject(1).getString("id"));

		// past the last entry the page is empty
		heard.clear();
		// With five entries at offsets 0 to 4, an offset of 5 lies beyond the last one.
		answer = contacts("{\"from\":1,\"itemsPerPage\":2,\"offset\":5}");
		assertEquals("[]", answer.getString("contactsInfo"));
	}

	@Test
	public void aSimThatRefusesTheQueryIsAFailure() throws Exception {
		simWithContacts();
		// Only the SIM source fails here and the phone contacts still answer, yet the whole answer
		// has state "0" instead of "1".
		ShadowContentResolver.registerProviderInternal("icc", new FakeContacts() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				throw new SecurityException("no READ_CONTACTS");
			}
		});
		assertEquals("0", contacts("{\"from\":1}").getString("state"));
	}
}
