package com.lanveria.util;

public class SimUtil {
	public static String getSimType() {
		return "";
	}

	public static String getImsi() {
		return "";
	}

	public static String getImei() {
		return "";
	}

	public static String getIccid() {
		return "";
	}
}
