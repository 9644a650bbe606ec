/*
 * Unzips on a worker thread. unZipFileForLua reads the zip path and the target folder from JSON.
 * unZip streams each entry to a file beneath the canonical target folder and collects the paths it
 * wrote. The list, or null after any exception, goes to Lua through FileDownload.tellLua.
 */
package com.lanveria.util;

import com.lanveria.app.file.FileDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 为 Lua 解压：data 为 {"File": zip 路径, "Path": 目标目录}，在工作线程解压。
 * Lua 在 unZipFileForLua 下收到 {"Files": [写出的文件]}；出错或有条目落在目录之外（不写出它）时 CallResult 为 1。
 */
public class ZipUtil {
	public static void unZipFileForLua(final String data) {
		new Thread() {
			public void run() {
				TreeMap<String, Object> map = null;
				try {
					JSONObject json = new JSONObject(data);
					JSONArray files = unZip(json.getString("File"), json.getString("Path"));
					map = new TreeMap<String, Object>();
					map.put("Files", files);
				} catch (Exception e) {
					e.printStackTrace();
				}
				FileDownload.tellLua("unZipFileForLua", map);
			}
		}.start();
	}

	private static JSONArray unZip(String zip, String path) throws IOException {
		// The canonical form resolves .. and symbolic links, so the prefix check below compares
		// like with like.
		File dir = new File(path).getCanonicalFile();
		JSONArray files = new JSONArray();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File out = new File(dir, entry.getName()).getCanonicalFile();
				// The appended separator stops a sibling folder such as out2 from passing as
				// inside out. An entry like ../evil.txt resolves outside the folder and aborts the
				// whole unzip, as does an entry that resolves to the folder itself. Files written
				// before that point stay on disk, but Lua gets no list.
				if (!out.getPath().startsWith(dir.getPath() + File.separator)) {
					throw new IOException("zip entry outside " + dir + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created for every file entry because a zip need not list its
				// folders first. mkdirs results are not checked, so a failure surfaces as an
				// exception from FileOutputStream.
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				try {
					// ZipInputStream reports end of stream at the end of the current entry, so
					// copy writes exactly one entry. The zip stream itself is closed only in the
					// outer finally.
					FileDownload.copy(in, fos);
				} finally {
					fos.close();
				}
				files.put(out.getPath());
			}
		} finally {
			in.close();
		}
		return files;
	}
}
