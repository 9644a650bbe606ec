/*
 * Receives WeChat SDK callbacks in a short-lived activity and passes each response's outcome to
 * Lua as a "WeChatCallback" event. onCreate and onNewIntent hand the current intent to the WeChat
 * singleton's handleIntent, with this activity as the IWXAPIEventHandler. onResp maps the error
 * code to 1, 0 or -1, shows a share toast on success or cancel, and closes the activity.
 */
package com.lanveria.engineddz.cps.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.entity.wechat.WeChat;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final int kTrue = 1;
	private static final int kFalse = 0;
	private static final int kNone = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeChat.getInstance().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one rather than the intent
		// that first created the activity.
		setIntent(intent);
		WeChat.getInstance().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:// 0
			Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
			callLuaBack(kTrue);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// -2
			Toast.makeText(this, "微信分享取消", Toast.LENGTH_SHORT).show();
			callLuaBack(kFalse);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// -4
			callLuaBack(kNone);
			break;
		// Any code other than success or cancel, auth denial included, is reported as -1.
		default:
			callLuaBack(kNone);
			break;
		}
		// The activity finishes after every response, whatever the code.
		finish();
	}

	private void callLuaBack(int errCode){
		// Sends a JSON object whose only key is errCode; the event is raised on the Lua thread via
		// runOnLuaThread.
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("errCode", errCode);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run(){
				HandlerManager.getHandlerManager().luaCallEvent("WeChatCallback", new JsonUtil(map).toString());
			}
		});
	}

}
