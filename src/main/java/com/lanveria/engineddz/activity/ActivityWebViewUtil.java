package com.lanveria.engineddz.activity;

import android.webkit.WebResourceResponse;

public class ActivityWebViewUtil {
	public static boolean isResourceShouldBeDownload(String path) {
		return false;
	}

	public static String getSubPath(String url, String cdnUrl) {
		return null;
	}

	public static String getDestPathBySubPath(String subPath) {
		return null;
	}

	public static int getVersionFromQuery(String query) {
		return -1;
	}

	public static boolean requestResourceAndSaveInLocal(String url, String destPath, int connectTimeout, int readTimeout) {
		return false;
	}

	public static WebResourceResponse getWebResourceResponse(String destPath) {
		return null;
	}
}
