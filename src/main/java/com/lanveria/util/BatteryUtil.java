package com.lanveria.util;

public class BatteryUtil {
	public static void getBatteryLevel(String event) {
	}
}
