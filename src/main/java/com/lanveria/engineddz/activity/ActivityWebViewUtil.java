/*
 * Helpers for caching a WebView's CDN resources on the device. They filter by file extension, turn
 * a URL under the CDN base into a relative sub-path and then a file under the app's files
 * directory, and read the v query parameter as a version. They also download a URL to that file
 * and wrap the file as a WebResourceResponse. The MIME map both decides which resources qualify
 * and supplies the response's content type.
 */
package com.lanveria.engineddz.activity;

import android.webkit.WebResourceResponse;

import com.lanveria.app.file.FileDownload;
import com.lanveria.engineddz.Game;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 活动页静态资源的本地缓存：CDN上带版本号(?v=)的资源保存到手机，版本不变时从本地读取
 */
public class ActivityWebViewUtil {
	private static final String RES_DIR = "activity_res";
	// 缓存的资源类型（扩展名 -> MIME）
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES.put("js", "application/javascript");
		MIME_TYPES.put("css", "text/css");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("mp3", "audio/mpeg");
	}

	/**
	 * The extension counts only when the last dot comes after the last slash: "img/Logo.PNG" gives
	 * "png", "a.b/c" gives "".
	 */
	private static String getExtension(String path) {
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		return dot > slash ? path.substring(dot + 1).toLowerCase() : "";
	}

	public static boolean isResourceShouldBeDownload(String path) {
		// The extension is taken literally, so pass a path without its query: "a.js?v=3" yields
		// "js?v=3", which is not in the map.
		return path != null && MIME_TYPES.containsKey(getExtension(path));
	}

	/** url在cdnUrl之下时返回去掉查询串的相对路径，否则返回null */
	public static String getSubPath(String url, String cdnUrl) {
		if (!url.startsWith(cdnUrl)) {
			return null;
		}
		String sub = url.substring(cdnUrl.length());
		int end = sub.indexOf('?');
		if (end >= 0) {
			sub = sub.substring(0, end);
		}
		end = sub.indexOf('#');
		if (end >= 0) {
			sub = sub.substring(0, end);
		}
		// Strips every leading slash so the sub-path joins under RES_DIR instead of being read as
		// an absolute path.
		while (sub.startsWith("/")) {
			sub = sub.substring(1);
		}
		return sub.length() == 0 ? null : sub;
	}

	public static String getDestPathBySubPath(String subPath) {
		// Needs Game.mActivity to be set; nested sub-paths such as "js/a.js" become subdirectories
		// of RES_DIR.
		return new File(new File(Game.mActivity.getFilesDir(), RES_DIR), subPath)
				.getAbsolutePath();
	}

	/** 查询串中v的整数值，没有或不是整数时返回-1 */
	public static int getVersionFromQuery(String query) {
		if (query == null) {
			return -1;
		}
		// Only the first pair starting with "v=" is used: "a=1&v=12" gives 12, "v=abc" gives -1,
		// and "vv=2" is not matched.
		for (String pair : query.split("&")) {
			if (pair.startsWith("v=")) {
				try {
					return Integer.parseInt(pair.substring(2));
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	public static boolean requestResourceAndSaveInLocal(String url,
			String destPath, int connectTimeout, int readTimeout) {
		File dest = new File(destPath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// A non-200 answer returns false before the destination file is created or touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Creates the subdirectories that nested sub-paths need before the file is opened.
			dest.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			try {
				FileDownload.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes any partly written file so a truncated copy is not left at destPath.
			dest.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static WebResourceResponse getWebResourceResponse(String destPath) {
		try {
			// The content type comes from the extension map and is null for unknown extensions; a
			// missing or unreadable file returns null.
			return new WebResourceResponse(MIME_TYPES.get(getExtension(destPath)),
					"UTF-8", new FileInputStream(destPath));
		} catch (Exception e) {
			return null;
		}
	}
}
