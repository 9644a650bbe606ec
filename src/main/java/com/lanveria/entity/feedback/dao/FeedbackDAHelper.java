/*
 * Holds feedback-related JSON strings as shared static state. Two readers parse Feedback_InfoJson
 * and return its "helphtml" or "faqhtml" field.
 */
package com.lanveria.entity.feedback.dao;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDAHelper {

	public static String Feedback_InfoJson = "";

	public static boolean Feedback_IsUpdate = true;

	public static String actionType = "";

	/**
	 * 投诉获取的json
	 */
	public static String FeedbackResult_GetJson = "";

	/**
	 * 投诉提交后返回的json
	 */
	public static String FeedbackResult_SendJson = "";

	/**
	 * 投诉关闭后返回的json
	 */
	public static String FeedbackResult_CloseTicketJson = "";

	/**
	 * 帮助的html
	 */
	public static String getHelpHtml() {
		String htmlstr = "";
		// Unparseable JSON is swallowed, and optString yields an empty string for a missing key,
		// so callers get "" on either failure.
		if (Feedback_InfoJson != "") {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(Feedback_InfoJson);
				if (jsonObject != null) {
					htmlstr = jsonObject.optString("helphtml");
				}
			} catch (JSONException e) {

			}
		}
		return htmlstr;
	}

	/**
	 * 常见问题的html
	 */
	public static String getFaqHtml() {
		String htmlstr = "";
		if (Feedback_InfoJson != "") {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(Feedback_InfoJson);
				if (jsonObject != null) {
					htmlstr = jsonObject.optString("faqhtml");
				}
			} catch (JSONException e) {
			}
		}
		return htmlstr;
	}
}
