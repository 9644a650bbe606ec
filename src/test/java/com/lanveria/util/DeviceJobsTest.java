/*
 * Tests the device jobs Lua can call: phone and SIM data, network state, battery and memory,
 * vibration, substring, gzip-and-Base64 decoding, and cache clearing. Each test first shapes the
 * Robolectric device through shadows (telephony, connectivity, a sticky battery broadcast,
 * ActivityManager memory info), then calls the entry and reads the answer either as the JSON
 * result heard for the event or from the TerminalInfoTable dictionary via Game.dict_get_*. The
 * last two tests cover the soft failures: no SIM, no network, and input that is not JSON or not
 * gzip.
 */
package com.lanveria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.LuaHarness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceJobsTest extends LuaHarness {
	/**
	 * The dictionary most jobs write their answers into.
	 */
	private static final String T = "TerminalInfoTable";

	private TelephonyManager tm() {
		return (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * A connected network of the given type and subtype, available and roaming-free as the shadow
	 * builds it.
	 */
	private static NetworkInfo connected(int type, int subtype) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
	}

	/**
	 * Fails with the heard list in the message when the event is missing, otherwise parses its
	 * JSON result.
	 */
	private JSONObject heardJson(String event) throws Exception {
		assertTrue(event + " in " + heard, heard.contains(event));
		return new JSONObject(result(event));
	}

	/**
	 * Encodes text as the gzip job is fed here: UTF-8 bytes, gzipped, then Base64 with no line
	 * breaks.
	 */
	private static String gzipBase64(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write(text.getBytes("utf-8"));
		gz.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	@Test
	public void deviceInfoReachesLua() throws Exception {
		// Granting READ_PHONE_STATE lets getPhoneInfo read the SIM and subscriber data.
		shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(tm()).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm()).setSimOperator("46001");
		shadowOf(tm()).setSubscriberId("460010000000001");
		// Mobile with the HSPA subtype is what the test expects as NetworkUtil.NETWORK_3G, written
		// as "3" in the dictionaries.
		network(connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		call("getPhoneInfo");
		JSONObject info = heardJson("getPhoneInfo");
		assertEquals("中国联通", info.getString("phoneCardType"));
		assertEquals("460010000000001", info.getString("imsi"));
		// No ICCID is set on the shadow, so it reads as empty.
		assertEquals("", info.getString("iccid"));
		assertEquals(NetworkUtil.NETWORK_3G, info.getInt("networkType"));
		call("getMachineId");
		assertTrue(heardJson("getMachineId").has("machineId"));

		// These entries only write into dictionaries, so they are all called first and checked
		// together.
		for (String m : new String[] {"initLocalInfoForLua", "getLocalMacAddressForLua", "getNetWorkTypeForLua",
				"getNetworkType", "getSDCardStateForLua", "getInternalUpdatePathForLua", "isSimCardExistForLua"}) {
			call(m);
		}
		assertEquals("3", Game.dict_get_string(T, "network_type"));
		assertEquals("3", Game.dict_get_string("networkType", "type"));
		assertEquals(1, Game.dict_get_int(T, "sdcard_state", -1));
		assertEquals(1, Game.dict_get_int(T, "is_sim_exist", -1));
		assertTrue(Game.dict_get_string(T, "internal_update_path").endsWith("app_apkUpdate/"));
		assertEquals(android.os.Build.MODEL, Game.dict_get_string(T, "phone_model"));
		assertTrue(Game.dict_get_string(T, "mac").length() > 0);
	}

	@Test
	public void networkStateReachesLuaAndSettingsOpen() throws Exception {
		network(connected(ConnectivityManager.TYPE_WIFI, 0));
		call("GetNetworkAvailability");
		call("GetNetworkActivity");
		assertEquals(1, heardJson("GetNetworkAvailability").getInt("available"));
		assertEquals(1, heardJson("GetNetworkActivity").getInt("active"));

		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_SET_NETWORK, "", "");
		// HANDLER_SET_NETWORK opens the wireless settings screen.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void batteryAndMemoryReachLua() throws Exception {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Level 3 of scale 4 gives 3 * 100 / 4 = 75 percent.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 3);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 4);
		game.sendStickyBroadcast(battery);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.availMem = 3000000000L;
		mem.totalMem = 6000000000L;
		mem.threshold = 200000000L;
		mem.lowMemory = true;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);

		call("GetBatteryLevel");
		assertEquals(75, heardJson("GetBatteryLevel").getInt("level"));
		call("getMemory");
		assertEquals(3000000000L, heardJson("getMemory").getLong("availMem"));
		call("getTotalMemoryInfosForLua");
		// Memory sizes land in the dictionary as decimal strings, and lowMemory as 1.
		assertEquals("6000000000", Game.dict_get_string(T, "total_memory"));
		assertEquals("3000000000", Game.dict_get_string(T, "avail_memory"));
		assertEquals("200000000", Game.dict_get_string(T, "memory_threshold"));
		assertEquals(1, Game.dict_get_int(T, "is_low_memory", -1));
	}

	@Test
	public void shakeSubstringGzipAndCaches() throws Exception {
		call("DeviceShake");
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		// DeviceShake vibrates with pattern {0, 500}: no delay, then 500 ms on.
		assertTrue(Arrays.equals(new long[] {0, 500}, shadowOf(vibrator).getPattern()));

		// lua_str_len 4 keeps the first four characters, abcd, and substringToLua_result_len then
		// reads 0.
		param("substringToLua", "{\"lua_str\":\"abcdef\",\"lua_str_len\":4}");
		call("substringToLua");
		assertEquals("abcd", Game.dict_get_string("substringToLua", "substringToLua_result"));
		assertEquals(0, Game.dict_get_int("substringToLua", "substringToLua_result_len", -1));

		String json = "{\"牌\":[3,4,5]}";
		// The key is non-ASCII, so the round trip also checks UTF-8 handling; flag 1 with the
		// original text as result means it decoded to valid JSON.
		param("syncUnBase64UngzipCheckJsonFormatForLua", "{\"content\":\"" + gzipBase64(json) + "\"}");
		call("syncUnBase64UngzipCheckJsonFormatForLua");
		JSONObject unzipped = heardJson("syncUnBase64UngzipCheckJsonFormatForLua");
		assertEquals(1, unzipped.getInt("flag"));
		assertEquals(json, unzipped.getString("result"));

		// A nested folder plus files in both cache dirs; both must end empty, so clearAppCaches
		// removes directories as well as files.
		File nested = new File(game.getCacheDir(), "img/a");
		nested.mkdirs();
		new File(nested, "x.png").createNewFile();
		new File(game.getExternalCacheDir(), "y.tmp").createNewFile();
		call("clearAppCaches");
		assertEquals(0, game.getCacheDir().list().length);
		assertEquals(0, game.getExternalCacheDir().list().length);
	}

	@Test
	public void missingSimAndNoNetwork() throws Exception {
		shadowOf(tm()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(tm()).setSimOperator("");
		// A null active network means no connection at all.
		network(null);

		call("isSimCardExistForLua");
		assertEquals(0, Game.dict_get_int(T, "is_sim_exist", -1));
		call("getContacts");
		// Without a SIM, getContacts reports state "0".
		assertEquals("0", heardJson("getContacts").getString("state"));
		call("getNetworkType");
		assertEquals("0", Game.dict_get_string("networkType", "type"));
		call("getPhoneInfo");
		JSONObject info = heardJson("getPhoneInfo");
		assertEquals("", info.getString("phoneCardType"));
		assertEquals("", info.getString("imsi"));
		call("GetNetworkAvailability");
		call("GetNetworkActivity");
		assertEquals(0, heardJson("GetNetworkAvailability").getInt("available"));
		assertEquals(0, heardJson("GetNetworkActivity").getInt("active"));
	}

	@Test
	public void gzipCallFailsSoftOnBadInput() throws Exception {
		String event = "syncUnBase64UngzipCheckJsonFormatForLua";
		// A param that is no JSON gives flag 0 and echoes the input back as result.
		param(event, "not json");
		call(event);
		JSONObject bad = heardJson(event);
		assertEquals(0, bad.getInt("flag"));
		assertEquals("not json", bad.getString("result"));

		// Base64 of plain text, not gzip: unzipString gives "", Lua gets the decoded text
		param(event, "{\"content\":\"" + Base64.encodeToString("plain".getBytes("utf-8"), Base64.NO_WRAP) + "\"}");
		call(event);
		JSONObject plain = new JSONObject(result(event));
		assertEquals(0, plain.getInt("flag"));
		assertEquals("plain", plain.getString("result"));
		// Checked directly as well, reading the bytes as ISO-8859-1 and decoding as UTF-8.
		assertEquals("", GZIPUtil.unzipString("plain", "ISO-8859-1", "utf-8"));
	}
}
