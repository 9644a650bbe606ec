/*
 * Receives the cropped photo from CameraSDK, encodes it as PNG, and posts it with the event's JSON
 * fields as a multipart form on a worker thread. post returns the body only on HTTP 200, and
 * report hands the outcome to Lua on the Lua thread; onCancel goes straight to report.
 */
package com.lanveria.app.image;

import android.graphics.Bitmap;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileDownload;
import com.lanveria.ddzcamera.Caculator;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 拍照裁剪好的照片上传到lua在事件字典ImageUrl下给的地址：multipart表单，事件数据(json)的每个字段一项，照片为image。
 * lua收到事件名：成功时CallResult为0，结果里有服务器的回复response；失败或取消时CallResult为1。
 * 两种结果都带上拍照页的点击次数，然后清零。
 */
public class UpLoadImage implements CameraSDK.OnPhotoListener {
	private static final String BOUNDARY = "----LanveriaImageBoundary";
	private final String mEventName;
	private final String mData;

	public UpLoadImage(String eventName, String data) {
		mEventName = eventName;
		mData = data;
	}

	@Override
	public void onPhoto(Bitmap bitmap) {
		// 裁剪页关闭时会回收图片，先在这里压缩
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The quality argument 100 has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] image = png.toByteArray();
		final String url = AppActivity.dict_get_string(mEventName, HandlerManager.kImageUrl);
		new Thread() {
			@Override
			public void run() {
				String reply = null;
				try {
					reply = post(url, image);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception, including a bad URL or bad JSON, leaves reply null and is
				// reported as failure.
				report(reply);
			}
		}.start();
	}

	@Override
	public void onCancel() {
		report(null);
	}

	private String post(String url, byte[] image) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		// An empty data string is treated as an empty object, so only the image part is sent.
		JSONObject fields = new JSONObject(mData.length() == 0 ? "{}" : mData);
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			// Each field part is a boundary line, a Content-Disposition header naming the field, a
			// blank line, then the value.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
					+ fields.getString(key) + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"image.png\""
				+ "\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		out.write(image);
		// The leading CRLF ends the image bytes; the trailing "--" marks the final boundary.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Any status other than 200 returns null without reading a body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		FileDownload.copy(in, body);
		in.close();
		return body.toString("UTF-8");
	}

	private void report(final String reply) {
		// The click counters are copied and cleared on the calling thread before posting, so the
		// next camera session starts counting from zero.
		final TreeMap<String, Object> map = Caculator.getInstance().toTreeMap();
		Caculator.getInstance().clear();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (reply != null) {
					map.put("response", reply);
					HandlerManager.getHandlerManager().luaCallEvent(mEventName, new JsonUtil(map).toString());
				} else {
					// On failure the counters are stored in the dictionary under eventName +
					// kResultPostfix, because the failure call itself carries no data.
					AppActivity.dict_set_string(mEventName, mEventName + HandlerManager.kResultPostfix,
							new JsonUtil(map).toString());
					HandlerManager.getHandlerManager().luaCallEventFail(mEventName, null);
				}
			}
		});
	}
}
