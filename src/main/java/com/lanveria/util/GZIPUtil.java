package com.lanveria.util;

public class GZIPUtil {
	public static String unzipString(String zipped, String srcCharset, String outCharset) {
		return "";
	}
}
