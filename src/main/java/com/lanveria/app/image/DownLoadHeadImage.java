package com.lanveria.app.image;

public class DownLoadHeadImage {
	private final String mEventName;

	public DownLoadHeadImage(String eventName) {
		mEventName = eventName;
	}

	public void doDownLoadPic(String data) {
	}
}
