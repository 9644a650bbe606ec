/*
 * Decompresses gzip data held in a String and returns the text, or "" on any failure.
 */
package com.lanveria.util;

import com.lanveria.app.file.FileDownload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * gzip解压
 */
public class GZIPUtil {
	/**
	 * zipped按srcCharset还原成gzip字节（ISO-8859-1一个字符对应一个字节），解压后按outCharset转成文字。
	 * 不是gzip数据或字符集不认识时返回""
	 */
	public static String unzipString(String zipped, String srcCharset, String outCharset) {
		try {
			// The string is turned back into bytes with srcCharset; with ISO-8859-1 each char
			// becomes one byte, so the gzip bytes come back unchanged.
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped.getBytes(srcCharset)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileDownload.copy(in, out);
			in.close();
			return new String(out.toByteArray(), outCharset);
		} catch (Exception e) {
			return "";
		}
	}
}
