package com.lanveria.engineddz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Lua side for the tests: boots Game, calls Java by name as the engine does, and keeps
 * the events that Lua's event_call hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaHarness {
	protected Game game;
	protected final List<String> heard = new ArrayList<String>();

	@Before
	public void bootGame() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		Cocos2dxActivity.register_lua("event_call", new Runnable() {
			@Override
			public void run() {
				heard.add(Game.dict_get_string("LuaEventCall", "LuaEventCall"));
			}
		});
	}

	protected static void set(String dict, String key, String value) {
		Game.dict_set_string(dict, key, value);
	}

	/** Lua's parameter for a method, under METHOD/METHOD_parm. */
	protected static void param(String method, String value) {
		set(method, method + "_parm", value);
	}

	protected void call(String method) {
		set(LuaCallManager.kluaCallEvent, LuaCallManager.kluaCallEvent, method);
		LuaCallManager.getInstance().startLuaCall();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until Lua hears the event (work on other threads included), or fails after ms. */
	protected void waitFor(String event, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!heard.contains(event)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Lua did not hear " + event + "; heard " + heard);
			}
			Thread.sleep(10);
			idle();
		}
	}

	protected static int callResult(String event) {
		return Game.dict_get_int(event, "CallResult", -1);
	}

	protected static String result(String event) {
		return Game.dict_get_string(event, event + "_result");
	}
}
