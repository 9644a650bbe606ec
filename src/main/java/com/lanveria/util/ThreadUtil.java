package com.lanveria.util;

public class ThreadUtil {
	public void doPreloadSound(String data) {
	}
}
