/*
 * Stand-in for the GeTui push SDK's PushManager (no push server here): initialize gives this
 * install a client id, kept in the app's preferences, and getClientid returns it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final String PREFS = "getui_stand_in";
	private static PushManager instance;

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains("clientid")) {
			prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** null until initialize has run, as the SDK answers before it has registered. */
	public String getClientid(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("clientid", null);
	}
}
