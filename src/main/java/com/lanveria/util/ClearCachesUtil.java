package com.lanveria.util;

public class ClearCachesUtil {
	public static void clearAppCaches() {
	}
}
