package com.lanveria.ddzcamera.utils;

public class ClickLimit {
	public static boolean mutipleClick(long ms) {
		return false;
	}
}
