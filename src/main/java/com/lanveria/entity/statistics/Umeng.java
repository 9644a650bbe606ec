/*
 * Wraps the MobclickAgent session, event and error calls. A static flag is set on resume and
 * cleared on pause, and it can be read through isGameSessionValid. Event ids queued with
 * pushDelayTask are sent on the next onResume and then dropped.
 */
package com.lanveria.entity.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 友盟统计：游戏与SDK的会话开始之前的事件先存起来，会话开始后再发送
 */
public class Umeng {
	/**
	 * True between onResume and onPause.
	 */
	private static boolean gameSessionValid = false;
	static final ArrayList<String> delayTasks = new ArrayList<String>();

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
		gameSessionValid = true;
		// Replays the queued ids after the agent's onResume, then empties the queue so each id is
		// sent once.
		for (String id : delayTasks) {
			eventId(context, id);
		}
		delayTasks.clear();
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
		gameSessionValid = false;
	}

	public static void eventId(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

	public static void exception(Context context, String text, Throwable e) {
		// With a throwable, its stack trace is appended after a newline to the text.
		MobclickAgent.reportError(context, e == null ? text : text + "\n" + android.util.Log.getStackTraceString(e));
	}

	public static boolean isGameSessionValid() {
		return gameSessionValid;
	}

	public static void pushDelayTask(String id) {
		delayTasks.add(id);
	}
}
