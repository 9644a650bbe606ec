package com.lanveria.util;

public class ZipUtil {
	public static void unZipFileForLua(String data) {
	}
}
