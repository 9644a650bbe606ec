/*
 * Runs the whole upload on a new thread: it parses the parameter, streams each file as one
 * multipart part, closes the body, and reads the status. Lua is always notified at the end,
 * whether the upload succeeded or not.
 */
package com.lanveria.entity.statistics;

import com.lanveria.app.file.FileDownload;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传崩溃转储：param 为 {"Url","Files":[路径...]}，在工作线程把这些文件以 multipart/form-data（字段 "file"）
 * 一次 POST 到 Url。Lua 在 uploadDumpFile 下收到 {"Files": [...]}；读不到文件、连不上或状态不是 2xx 时 CallResult 为 1。
 */
public class UploadDumpFile {
	/**
	 * Must not occur inside any uploaded file's bytes, or the server would split the body there.
	 */
	private static final String BOUNDARY = "----LanveriaDumpBoundary";

	public void execute(final String param) {
		new Thread() {
			public void run() {
				TreeMap<String, Object> map = null;
				try {
					JSONObject json = new JSONObject(param);
					JSONArray files = json.getJSONArray("Files");
					HttpURLConnection conn = (HttpURLConnection) new URL(json.getString("Url")).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					for (int i = 0; i < files.length(); i++) {
						File file = new File(files.getString(i));
						// Each part opens with the boundary line, then headers naming the file by
						// its last path segment, then a blank line.
						out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
						FileInputStream in = new FileInputStream(file);
						try {
							FileDownload.copy(in, out);
						} finally {
							in.close();
						}
						// The CRLF ends the part's bytes before the next boundary line.
						out.writeBytes("\r\n");
					}
					// The trailing "--" marks the final boundary, so the server stops reading
					// parts.
					out.writeBytes("--" + BOUNDARY + "--\r\n");
					out.close();
					// Reading the status completes the request; the body is already closed above.
					int code = conn.getResponseCode();
					conn.disconnect();
					// Integer division keeps only the hundreds digit: 200 or 204 give 2 and count
					// as success, 302 gives 3 and does not.
					if (code / 100 == 2) {
						map = new TreeMap<String, Object>();
						map.put("Files", files);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// map stays null after any exception or non-2xx status.
				FileDownload.tellLua("uploadDumpFile", map);
			}
		}.start();
	}
}
