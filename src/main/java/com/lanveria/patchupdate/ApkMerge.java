/*
 * Reads the installed APK and a patch file, applies the patch on a worker thread, and writes the
 * result to newApkPath. Both paths come from the Lua dictionary filled beforehand. The outcome is
 * sent back on the Lua thread as the MergeNewApk event: JSON with the new path on success, null on
 * failure.
 */
package com.lanveria.patchupdate;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.TreeMap;

/**
 * 增量更新：已安装的apk加上lua指定的补丁(bspatch)，合成新apk到 newApkPath
 */
public class ApkMerge {
	public static final String EVENT = "MergeNewApk";

	public void Execute() {
		// The installed package's own APK file serves as the old input for the patch.
		final String oldApkPath = AppActivity.mActivity.getApplicationInfo().sourceDir;
		// Both keys must already be set in the patchUpdate dictionary before Execute is called.
		final String patchPath = AppActivity.dict_get_string(PatchUpdateDir.DICT_NAME, "patchPath");
		final String newApkPath = AppActivity.dict_get_string(PatchUpdateDir.DICT_NAME, "newApkPath");
		new Thread() {
			public void run() {
				boolean merged = false;
				File newApk = new File(newApkPath);
				try {
					// Both files are read fully into memory before patching.
					byte[] oldApk = FileDownload.read(oldApkPath);
					byte[] patch = FileDownload.read(patchPath);
					OutputStream out = new FileOutputStream(newApk);
					try {
						Patch.patch(oldApk, patch, out);
					} finally {
						out.close();
					}
					merged = true;
				} catch (Exception e) {
					// 补丁缺失或与已安装的apk不符，不留下半个文件
					newApk.delete();
				}
				// A final copy is needed because the inner Runnable can only capture final locals.
				final boolean ok = merged;
				// The Lua event is raised on the Lua thread, not on this worker.
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("newApkPath", newApkPath);
						// On failure Lua receives null instead of JSON.
						HandlerManager.getHandlerManager().luaCallEvent(EVENT, ok ? new JsonUtil(map).toString() : null);
					}
				});
			}
		}.start();
	}
}
