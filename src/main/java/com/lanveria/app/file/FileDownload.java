/*
 * Downloads a URL to a file on a worker thread and reports the saved path to Lua, and provides
 * static helpers that the image downloaders reuse. doDownload parses the JSON, save streams the
 * response into Path + Name, and tellLua posts the result on the Lua thread; a null map marks
 * failure.
 */
package com.lanveria.app.file;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 下载文件：data 为 {"Url","Path","Name"}，在工作线程把 Url 存为 Path + Name。
 * Lua 在 luaEvent 下收到 {"File": 保存的路径}，失败时 CallResult 为 1。
 */
public class FileDownload {
	public void doDownload(final String data, final String luaEvent) {
		new Thread() {
			public void run() {
				// Stays null if any step throws (bad JSON, a missing key, an HTTP error), which
				// tellLua reports as failure.
				TreeMap<String, Object> map = null;
				try {
					JSONObject json = new JSONObject(data);
					// Path and Name are joined with no separator: "dl/" + "a.zip" gives
					// "dl/a.zip", but "dl" + "a.zip" gives "dla.zip".
					String file = json.getString("Path") + json.getString("Name");
					save(json.getString("Url"), file);
					map = new TreeMap<String, Object>();
					map.put("File", file);
				} catch (Exception e) {
					e.printStackTrace();
				}
				tellLua(luaEvent, map);
			}
		}.start();
	}

	/**
	 * 把 url 的内容存为 file（目录不存在时建立）。HTTP 状态不是 200 或中途出错时抛出 IOException，不留下文件。
	 */
	public static void save(String url, String file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			File out = new File(file);
			// getAbsoluteFile comes first so that a bare relative name still has a parent
			// directory to create.
			out.getAbsoluteFile().getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			try {
				FileOutputStream fos = new FileOutputStream(out);
				try {
					copy(in, fos);
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				out.delete();
				throw e;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** 读出整个文件 */
	public static byte[] read(String path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(path);
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}

	/** 复制到输入结束，不关闭两个流 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// read returns -1 only at end of stream, and n may be less than the buffer length, so only
		// n bytes are written each time.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}

	/** 在 Lua 线程告诉 Lua 结果：map 为 null 时 CallResult 为 1 */
	public static void tellLua(final String event, final Map<String, Object> map) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(event, map == null ? null : new JsonUtil(map).toString());
			}
		});
	}
}
