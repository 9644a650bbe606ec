package com.lanveria.util;

public class ToolKit {
	public static void GetNetworkAvailability() {
	}

	public static void GetNetworkActivity() {
	}

	public static void setNetworkMethod() {
	}
}
