/*
 * Tests Game's timer events and the round trip of a Lua call into Java and its answer back. Timers
 * fire on the main looper, which the test advances with Robolectric's fake clock; results are read
 * back from the shared dictionary.
 */
package com.lanveria.engineddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

public class GameTest extends LuaHarness {

	@Test
	public void timerFiresOnceAndAClearedOneNever() throws Exception {
		set("SystemTimer", "Id", "7");
		set("SystemTimer", "Time", "50");
		call("StartSystemTimer");
		set("SystemTimer", "Id", "8");
		// The Id entry still reads 8 when StopSystemTimer runs, and only timer 7 is expected to
		// fire, so the stop applies to the id then in the dictionary.
		call("StartSystemTimer");
		call("StopSystemTimer");
		assertFalse(heard.contains("SystemTimer"));

		// Moving the fake clock 500 ms, well past the 50 ms Time, lets any started timer fire
		// several times if it repeated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A single event means timer 7 fired once and did not repeat.
		assertEquals(1, heard.size());
		assertEquals(7, new JSONObject(result("SystemTimer")).getInt("Id"));
	}

	@Test
	public void luaCallsReachJavaAndComeBack() throws Exception {
		call("sendSmsByGetNewPW");
		// A CallResult of 0 goes with a result JSON that carries machineId.
		assertEquals(0, callResult("sendSmsByGetNewPW"));
		assertTrue(new JSONObject(result("sendSmsByGetNewPW")).has("machineId"));

		// through Game's handler to HandlerManager: bad order JSON reports failure
		param("sendSmsByRegister", "not json");
		call("sendSmsByRegister");
		assertTrue(heard.contains("sendSmsByRegister"));
		// The failure comes back as event sendSmsByRegister with CallResult 1.
		assertEquals(1, callResult("sendSmsByRegister"));
	}
}
