/*
 * Reads the push SDK's client id and writes it to the Lua table TerminalInfoTable, using an empty
 * string when there is no id yet.
 */
package com.lanveria.push.getui;

import com.igexin.sdk.PushManager;
import com.lanveria.made.AppActivity;

/**
 * 个推：把当前的clientid写入lua表
 */
public class GeTuiHelper {
	private static final String DICT_NAME = "TerminalInfoTable";
	private static final String DICT_KEY_GETUI_CLIENT_ID = "getui_client_id";

	public static void getCurrentGetuiClientIdForLua() {
		String clientId = PushManager.getInstance().getClientid(AppActivity.mActivity);
		// Null becomes "" so Lua always finds a string under the key.
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_GETUI_CLIENT_ID, clientId == null ? "" : clientId);
	}
}
