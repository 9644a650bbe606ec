package com.lanveria.engineddz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: boots Game under Robolectric and plays the Lua side from the script that
 * -Dscript names. Lines: "set DICT KEY VALUE", "call METHOD", "wait MS" (real time passes for
 * worker threads and the game's clock moves on). Every event_call that Lua receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		Robolectric.buildActivity(Game.class).setup();
		Cocos2dxActivity.register_lua("event_call", new Runnable() {
			@Override
			public void run() {
				String event = Game.dict_get_string("LuaEventCall", "LuaEventCall");
				System.out.println("event_call " + event + " CallResult=" + Game.dict_get_int(event, "CallResult", -1)
						+ " result=" + Game.dict_get_string(event, event + "_result"));
			}
		});
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
			String[] words = line.trim().split("\\s+", 4);
			if (words[0].equals("set") && words.length == 4) {
				Game.dict_set_string(words[1], words[2], words[3]);
			} else if (words[0].equals("call") && words.length == 2) {
				System.out.println("> " + line.trim());
				Game.dict_set_string(LuaCallManager.kluaCallEvent, LuaCallManager.kluaCallEvent, words[1]);
				LuaCallManager.getInstance().startLuaCall();
			} else if (words[0].equals("wait") && words.length == 2) {
				Thread.sleep(Long.parseLong(words[1]));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
