/*
 * Gets the internal update path from SystemInfo and stores it under patchDir in the Lua table
 * patchUpdate.
 */
package com.lanveria.patchupdate;

import com.lanveria.app.sys.SystemInfo;
import com.lanveria.made.AppActivity;

/**
 * 增量更新目录：补丁和合成的新apk都放在这里，路径写入lua表 patchUpdate
 */
public class PatchUpdateDir {
	public static final String DICT_NAME = "patchUpdate";
	public static final String DICT_KEY_PATCH_DIR = "patchDir";

	public static void createDir() {
		String dir = SystemInfo.getInternalUpdatePath(AppActivity.mActivity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_PATCH_DIR, dir);
	}
}
