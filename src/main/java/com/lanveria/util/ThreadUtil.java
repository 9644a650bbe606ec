/*
 * Parses the file list, then loads every file into one static SoundPool under a class lock. Lua is
 * always answered once through FileDownload.tellLua. It gets the parsed list only when every load
 * returned a nonzero ID; otherwise, including on bad JSON, it gets null.
 */
package com.lanveria.util;

import android.media.SoundPool;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音预加载：data 为 {"Files":[路径...]}，在工作线程把这些声音载入一直保留的 SoundPool。
 * Lua 在 preloadSound 下收到 {"Files": [...]}；有文件载入失败时 CallResult 为 1。
 */
public class ThreadUtil {
	private static SoundPool sSoundPool;

	/**
	 * This is an instance method, but the pool is static, so every ThreadUtil shares the same pool
	 * and the sounds it already holds.
	 */
	public void doPreloadSound(final String data) {
		new Thread() {
			public void run() {
				TreeMap<String, Object> map = null;
				try {
					JSONArray files = new JSONObject(data).getJSONArray("Files");
					boolean loaded = true;
					// The class lock means concurrent preloads create the pool only once and load
					// their files one batch at a time.
					synchronized (ThreadUtil.class) {
						if (sSoundPool == null) {
							sSoundPool = new SoundPool.Builder().build();
						}
						for (int i = 0; i < files.length(); i++) {
							// load returns 0 on failure. The &= keeps loading the remaining files
							// after a failure but leaves loaded false.
							loaded &= sSoundPool.load(files.getString(i), 1) != 0;
						}
					}
					if (loaded) {
						map = new TreeMap<String, Object>();
						map.put("Files", files);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// map is still null after an exception or any failed load, and that null is what
				// the failure paths hand to tellLua.
				FileDownload.tellLua(HandlerManager.kPreloadSound, map);
			}
		}.start();
	}
}
