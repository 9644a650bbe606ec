/*
 * Hashes the file at newApkPath with MD5 and compares it, ignoring case, with the md5 value Lua
 * stored. The VerifyMD5 event carries the computed hash as JSON on a match, and null otherwise.
 */
package com.lanveria.util;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.made.AppActivity;
import com.lanveria.patchupdate.PatchUpdateDir;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TreeMap;

/**
 * 校验合成的新apk：newApkPath 文件的MD5与lua给出的 md5 比较
 */
public class MD5Util {
	public static final String EVENT = "VerifyMD5";

	public static void startVerify() {
		String path = AppActivity.dict_get_string(PatchUpdateDir.DICT_NAME, "newApkPath");
		String expected = AppActivity.dict_get_string(PatchUpdateDir.DICT_NAME, "md5");
		String md5 = null;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(FileDownload.read(path));
			// %032x pads with leading zeros, so a digest whose first byte is 0x0a still gives 32
			// hex digits starting "0a".
			md5 = String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("md5", md5 == null ? "" : md5);
		HandlerManager.getHandlerManager().luaCallEvent(EVENT,
				md5 != null && md5.equalsIgnoreCase(expected) ? new JsonUtil(map).toString() : null);
	}
}
