/*
 * Starts the shared image download for the player's own avatar, with the result keyed by
 * kSaveHeadImageName under the given event.
 */
package com.lanveria.app.image;

import com.lanveria.app.core.HandlerManager;

/**
 * 下载自己的头像：data（DownloadHeadImage_parm）与 DownLoadImage 相同，为 {"Name","Path","Url"}。
 */
public class DownLoadHeadImage {
	private final String mEventName;

	public DownLoadHeadImage(String eventName) {
		mEventName = eventName;
	}

	public void doDownLoadPic(String data) {
		DownLoadImage.download(data, mEventName, HandlerManager.kSaveHeadImageName);
	}
}
