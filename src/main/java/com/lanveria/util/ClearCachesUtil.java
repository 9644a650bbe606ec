/*
 * Deletes everything inside the internal and external cache directories and keeps the directories
 * themselves.
 */
package com.lanveria.util;

import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * 清空app的缓存目录（内部cache和外部存储上的cache），目录本身保留
 */
public class ClearCachesUtil {
	public static void clearAppCaches() {
		clearFolder(AppActivity.mActivity.getCacheDir());
		clearFolder(AppActivity.mActivity.getExternalCacheDir());
	}

	private static void clearFolder(File folder) {
		// 外部存储不可用时getExternalCacheDir为null
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Depth-first: a subdirectory is emptied first, because File.delete fails on a
			// non-empty directory.
			clearFolder(file);
			file.delete();
		}
	}
}
