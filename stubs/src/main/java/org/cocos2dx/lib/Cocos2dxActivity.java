/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine,
 * its renderer and its Lua VM are not here: this keeps the Lua dictionaries in memory, runs the
 * Java stand-ins registered under a Lua function's name, and posts GL-thread work to the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxActivity extends Activity {
	private static final Map<String, Map<String, Object>> sDicts = new HashMap<String, Map<String, Object>>();
	private static final Map<String, Runnable> sLuaFunctions = new HashMap<String, Runnable>();
	private static final Handler sGLHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(onCreateView());
		setContentView(frame);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void runOnGLThread(Runnable runnable) {
		sGLHandler.post(runnable);
	}

	private static synchronized Map<String, Object> dict(String name) {
		Map<String, Object> dict = sDicts.get(name);
		if (dict == null) {
			dict = new HashMap<String, Object>();
			sDicts.put(name, dict);
		}
		return dict;
	}

	public static synchronized void dict_set_string(String dict, String key, String value) {
		dict(dict).put(key, value);
	}

	public static synchronized void dict_set_int(String dict, String key, int value) {
		dict(dict).put(key, value);
	}

	/** A missing key reads as "", as the engine's empty Lua string. */
	public static synchronized String dict_get_string(String dict, String key) {
		Object value = dict(dict).get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public static synchronized int dict_get_int(String dict, String key, int defaultValue) {
		Object value = dict(dict).get(key);
		if (value instanceof Integer) {
			return (Integer) value;
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The script side's registration of a Lua function by name. */
	public static synchronized void register_lua(String function, Runnable body) {
		sLuaFunctions.put(function, body);
	}

	public static void call_lua(String function) {
		Runnable body;
		synchronized (Cocos2dxActivity.class) {
			body = sLuaFunctions.get(function);
		}
		if (body != null) {
			body.run();
		}
	}
}
