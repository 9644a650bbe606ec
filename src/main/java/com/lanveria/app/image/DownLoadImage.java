package com.lanveria.app.image;

public class DownLoadImage {
	private final String mEventName;

	public DownLoadImage(String eventName) {
		mEventName = eventName;
	}

	public void doDownLoadPic(String data) {
	}
}
