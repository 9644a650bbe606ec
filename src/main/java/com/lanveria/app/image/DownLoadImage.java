/*
 * Downloads another player's avatar: doDownLoadPic passes its event and kSaveImageName to
 * download, which DownLoadHeadImage also calls with a different key.
 */
package com.lanveria.app.image;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 下载其他玩家的头像：data 为 {"Name","Path","Url"}，图片存为 Path + Name。
 */
public class DownLoadImage {
	private final String mEventName;

	public DownLoadImage(String eventName) {
		mEventName = eventName;
	}

	public void doDownLoadPic(String data) {
		download(data, mEventName, HandlerManager.kSaveImageName);
	}

	/**
	 * 在工作线程下载；成功时 Lua 在 event 下收到 {key: Name}，失败时 CallResult 为 1。
	 */
	static void download(final String data, final String event, final String key) {
		new Thread() {
			public void run() {
				// Stays null on any failure, including a non-200 response from FileDownload.save.
				TreeMap<String, Object> map = null;
				try {
					JSONObject json = new JSONObject(data);
					String name = json.getString("Name");
					FileDownload.save(json.getString("Url"), json.getString("Path") + name);
					map = new TreeMap<String, Object>();
					// Only the file name goes back to Lua, not the full path, whereas FileDownload
					// reports Path + Name.
					map.put(key, name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				FileDownload.tellLua(event, map);
			}
		}.start();
	}
}
