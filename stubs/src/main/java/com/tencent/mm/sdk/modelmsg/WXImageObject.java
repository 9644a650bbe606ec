/*
 * Stand-in for the WeChat SDK's image object (no WeChat here).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;

	public WXImageObject(byte[] data) {
		imageData = data;
	}
}
