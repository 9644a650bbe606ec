package com.lanveria.app.common;

import com.lanveria.made.AppActivity;

public class ThreadTask {
	public static void start(AppActivity activity, String tip, boolean cancelable, OnThreadTask task) {
	}
}
