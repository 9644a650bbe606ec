package com.lanveria.ddzcamera.utils;

public class PhoneInfo {
	public static int getNarrowSideSize() {
		return 0;
	}

	public static int getLongSideSize() {
		return 0;
	}
}
