/*
 * Connects Lua game scripts to Android Java code. Lua writes a method name under the LuaCallEvent
 * entry of the Game dictionary. startLuaCall reads that name, and invokeMethod maps it by exact
 * string match to one handler method. Most handlers take one of three paths: fetch their
 * parameters through HandlerManager.getParam and post a Message with a HandlerManager code to the
 * game handler, call HandlerManager.handler directly, or pass the activity to a static helper such
 * as SystemInfo, MemoryUtil or WeChatHelper. Results go back to Lua either as Game or AppActivity
 * dictionary entries or as HandlerManager.luaCallEvent callbacks.
 */
package com.lanveria.engineddz;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.lanveria.alarm.AlarmHelper;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.entity.wechat.WeChatHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.patchupdate.ApkMerge;
import com.lanveria.patchupdate.PatchUpdateDir;
import com.lanveria.push.getui.GeTuiHelper;
import com.lanveria.util.ClearCachesUtil;
import com.lanveria.util.GZIPUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MD5Util;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.ScreenShotUtil;
import com.lanveria.util.SmsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class keeps no per-instance state, so each handler reads its inputs fresh from the
 * dictionary or from HandlerManager when it runs. Calls affect each other only through those
 * shared stores.
 */
public class LuaCallManager {
	/**
	 * Used as both the table name and the key when startLuaCall looks up the pending method name.
	 */
	public static final String kluaCallEvent = "LuaCallEvent";
	public static final String TAG_LOG ="LuaCallManager";
	private static LuaCallManager luaCallManager = null;

	public  LuaCallManager(){
	}

	/**
	 * The instance is created on the first call and returned on every later call. The public
	 * constructor still allows other instances, and they behave the same because there are no
	 * instance fields.
	 */
	public static LuaCallManager getInstance(){
		if (luaCallManager == null) {
			luaCallManager = new LuaCallManager();
		}
		return luaCallManager;
	}
	/**
	 * 处理lua调用java的逻辑
	 */
	public void startLuaCall(){
		// Lua leaves the name of the method it wants run in this entry. A null or empty value
		// means there is nothing to do, and this check also keeps invokeMethod from being handed
		// null.
		String method = Game.dict_get_string(kluaCallEvent,kluaCallEvent);
		if (method != null && !method.equals("")){
			invokeMethod(method);
		}
	}

	/**
	 * 按方法名分发lua的调用，始终返回空字符串
	 *
	 * @param methodStr lua
	 */
	public String invokeMethod(String methodStr) {
		// Matching is exact and case-sensitive, so getNetworkType and getNetWorkTypeForLua are
		// separate branches. A name with no branch does nothing. Every name gets the same
		// empty-string return, so Lua learns results only through the dictionary entries or
		// callbacks each handler produces.
		if (methodStr.equals("CloseStartScreen")) {
			CloseStartScreen();
		} else if(methodStr.equals("StartSystemTimer")) {
			StartSystemTimer();
		} else if(methodStr.equals("StopSystemTimer")) {
			StopSystemTimer();
		} else if(methodStr.equals("getMachineId")) {
			getMachineId();
		} else if(methodStr.equals("sendSmsByRegister")) {
			sendSmsByRegister();
		} else if(methodStr.equals("sendSmsByGetNewPW")) {
			sendSmsByGetNewPW();
		} else if(methodStr.equals("getPhoneInfo")) {
			getPhoneInfo();
		} else if(methodStr.equals("DownloadImage") ) {
			DownloadImage();
		} else if(methodStr.equals("DownloadHeadImage")) {
			DownloadHeadImage();
		} else if(methodStr.equals("UploadImage")) {
			UploadImage();
		} else if(methodStr.equals("UploadHeadImage")) {
			UploadHeadImage();
		} else if(methodStr.equals("preloadSound")) {
			preloadSound();
		} else if(methodStr.equals("GetNetworkAvailability")) {
			GetNetworkAvailability();
		} else if(methodStr.equals("GetNetworkActivity")) {
			GetNetworkActivity();
		} else if(methodStr.equals("ShowLoadingScene")) {
			ShowLoadingScene();
		} else if(methodStr.equals("HideLoadingScene")) {
			HideLoadingScene();
		} else if(methodStr.equals("DeviceShake")) {
			DeviceShake();
		} else if(methodStr.equals("downloadFile")) {
			downloadFile();
		} else if(methodStr.equals("showDownloadFileDialog")) {
			showDownloadFileDialog();
		} else if(methodStr.equals("closeDownloadFileDialog")) {
			closeDownloadFileDialog();
		} else if(methodStr.equals("sendFeedbackInfo")) {
			sendFeedbackInfo();
		} else if(methodStr.equals("changeBrightness")) {
			changeBrightness();
		} else if(methodStr.equals("umengEvent")) {
			umengEvent();
		} else if(methodStr.equals("umengError")) {
			umengError();
		} else if(methodStr.equals("substringToLua")) {
			substringToLua();
		} else if(methodStr.equals("showTermsOfService")) {
			showTermsOfService();
		} else if(methodStr.equals("StartMobilePay")) {
			StartMobilePay();
		} else if(methodStr.equals("StartHuaJianPay")) {
			StartHuaJianPay();
		} else if(methodStr.equals("StartWoPay")) {
			StartWoPay();
		} else if(methodStr.equals("StartAlixPay")) {
			StartAlixPay();
		} else if(methodStr.equals("StartAlixJiJianPay")) {
			StartAlixJiJianPay();
		} else if(methodStr.equals("StartUnionPay")) {
			StartUnionPay();
		} else if(methodStr.equals("StartQianChiPay")) {
			StartQianChiPay();
		} else if(methodStr.equals("StartHuaFuBaoPay")) {
			StartHuaFuBaoPay();
		} else if(methodStr.equals("StartZhiYiPay")) {
			StartZhiYiPay();
		} else if(methodStr.equals("StartMMbillingPay")) {
			StartMMbillingPay();
		} else if(methodStr.equals("StartMMbillingWeakOnlinePay")) {
			StartMMbillingWeakOnlinePay();
		} else if(methodStr.equals("StartFMMPay")) {
			StartFMMPay();
		} else if(methodStr.equals("StartHFBLuoMaPay")) {
			StartHFBLuoMaPay();
		} else if(methodStr.equals("StartWeiXinPay")) {
			StartWeiXinPay();
		} else if(methodStr.equals( "GetBatteryLevel")) {
			GetBatteryLevel();
		} else if(methodStr.equals("getMemory")) {
			getMemory();
		} else if(methodStr.equals("uploadDumpFile")) {
			uploadDumpFile();
		} else if(methodStr.equals("getNetworkType")) {
			getNetworkType();
		} else if(methodStr.equals("autoDial")) {
			autoDial();
		} else if(methodStr.equals("StartTelecomPay")) {
			StartTelecomPay();
		} else if(methodStr.equals("NewWebView")) {
			NewWebView();
		} else if(methodStr.equals("SetWebViewUrl")) {
			SetWebViewUrl();
		} else if(methodStr.equals("GoBackWebView")) {
			GoBackWebView();
		} else if(methodStr.equals("DelView")) {
			DelView();
		} else if(methodStr.equals("ShowView")) {
			ShowView();
		} else if(methodStr.equals("HideView")) {
			HideView();
		} else if(methodStr.equals("getContacts")) {
			getContacts();
		} else if(methodStr.equals("updateAPK")) {
			updateAPK();
		} else if(methodStr.equals("installAPK")) {
			installAPK();
		} else if(methodStr.equals("openWebPage")) {
			openWebPage();
		} else if(methodStr.equals("MergeNewApk")) {
			MergeNewApk();
		} else if(methodStr.equals("PatchUpdateDir")) {
			PatchUpdateDir();
		}else if(methodStr.equals("PatchApkInstall")) {
			PatchApkInstall();
		}else if(methodStr.equals("VerifyMD5")) {
			VerifyMD5();
		}else if(methodStr.equals("initLocalInfoForLua")) {
			initLocalInfoForLua();
		}else if(methodStr.equals("getLocalMacAddressForLua")) {
			getLocalMacAddressForLua();
		}else if(methodStr.equals("getNetWorkTypeForLua")) {
			getNetWorkTypeForLua();
		}else if(methodStr.equals("getTotalMemoryInfosForLua")) {
			getTotalMemoryInfosForLua();
		}else if(methodStr.equals("getTotalMemoryForLua")) {
			getTotalMemoryForLua();
		}else if(methodStr.equals("getAvailMemoryForLua")) {
			getAvailMemoryForLua();
		}else if(methodStr.equals("getIsLowMemoryForLua")) {
			getIsLowMemoryForLua();
		}else if(methodStr.equals("getMemoryThresholdForLua")) {
			getMemoryThresholdForLua();
		}else if(methodStr.equals("getSDCardStateForLua")) {
			getSDCardStateForLua();
		}else if(methodStr.equals("getInternalUpdatePathForLua")) {
			getInternalUpdatePathForLua();
		}else if(methodStr.equals("openSMSList")) {
			openSMSList();
		}else if(methodStr.equals("getCurrentGetuiClientIdForLua")){
			getCurrentGetuiClientIdForLua();
		}else if(methodStr.equals("setBankruptAllowanceAlarm")){
			setBankruptAllowanceAlarm();
		}else if(methodStr.equals("shareApkByBluetooth")){
			shareApkByBluetooth();
		}else if(methodStr.equals("isAndroidBluetoothAppExistForLua")){
			isAndroidBluetoothAppExistForLua();
		}else if(methodStr.equals("isSimCardExistForLua")){
			isSimCardExistForLua();
		}else if(methodStr.equals("syncUnBase64UngzipCheckJsonFormatForLua")){
			syncUnBase64UngzipCheckJsonFormatForLua();
		}else if(methodStr.equals("sendCommonSMS")){
			sendCommonSMS();
		}else if(methodStr.equals("isWXAppSupportPaymentForLua")){
			isWXAppSupportPaymentForLua();
		}else if(methodStr.equals("unZipFileForLua")){
			unZipFileForLua();
		}else if(methodStr.equals("NewActivityWebView")){
			NewActivityWebView();
		}else if(methodStr.equals("SetActivityWebViewUrl")){
			SetActivityWebViewUrl();
		}else if(methodStr.equals("GoBackActivityWebView")){
			GoBackActivityWebView();
		}else if(methodStr.equals("DelActivityView")){
			DelActivityView();
		}else if(methodStr.equals("callActJSRenderMethodByLua")){
			callActJSRenderMethodByLua();
		}else if(methodStr.equals("weixinCheckSupportSendToFriendsCirCleForLua")){
			weixinCheckSupportSendToFriendsCirCleForLua();
		}else if(methodStr.equals("weixinGetToken")){
			weixinGetToken();
		}else if(methodStr.equals("weixinSendText")){
			weixinSendText();
		}else if(methodStr.equals("weixinTakeScreenShotAndSendImage")){
			weixinTakeScreenShotAndSendImage();
		}else if(methodStr.equals("weixinSendWebPage")){
			weixinSendWebPage();
		}else if(methodStr.equals("weixinTakeScreenShotAndSendWebPage")){
			weixinTakeScreenShotAndSendWebPage();
		}else if(methodStr.equals("takeScreenShotAndSaveToLocal")){
			takeScreenShotAndSaveToLocal();
		}else if(methodStr.equals("clearAppCaches")){
			clearAppCaches();
		}

		return "";
	}


	protected void PatchUpdateDir() {
		PatchUpdateDir.createDir();
	}

	protected void MergeNewApk() {
		ApkMerge apkMerge = new ApkMerge();
		apkMerge.Execute();
	}

	protected void PatchApkInstall() {

		// The path comes from the newApkPath entry of the patchUpdate table. It is forwarded
		// unchanged in the bundle under the same key for the install branch of the game handler.
		String newApkPath = Game.dict_get_string("patchUpdate","newApkPath");

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("newApkPath", newApkPath);

		msg.what = HandlerManager.HANDLER_INSTALL_NEW_APK;
		msg.setData(bundle);

		Game.getGameHandler().sendMessage(msg);
	}
	/**
	 * 处理关闭loading菊花
	 */
	protected void CloseStartScreen(){
		// No bundle is attached, so the message code alone tells the handler what to do.
		Message msg = new Message();
		msg.what = 1;
		//传递数据包
		Game.getGameHandler().sendMessage(msg);
	}


	/**
	 *  启动定时器
	 */
	protected void StartSystemTimer(){
		// Id and Time are read from the SystemTimer table, with 1000 and 1 given as the third
		// argument of each lookup. The id is what StopSystemTimer later uses to find this timer.
		int id = Game.dict_get_int("SystemTimer","Id",1000);
		int ms = Game.dict_get_int("SystemTimer","Time",1);
		Game.SetTimeout(id,ms);
	}
	/**
	 *  停止定时器
	 */
	protected void StopSystemTimer(){
		// Id is read exactly as StartSystemTimer reads it. A stop therefore clears the earlier
		// timer only if Lua has not changed SystemTimer.Id in between.
		int id = Game.dict_get_int("SystemTimer","Id",1000);
		Game.ClearTimeout(id);
	}

	/**
	 *  获取机器码
	 */
	protected void getMachineId() {
		// Takes no input from Lua. Instead of posting a Message, it calls HandlerManager.handler
		// directly with empty parameter strings.
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_MACHINE_ID, "", "");
	}

	/**
	 *  发送验证码
	 */
	protected void sendSmsByRegister() {
		sendMessage("sendSmsByRegister", HandlerManager.SMS_REGISTER);

	}

	/**
	 *  发送获取新密码请求
	 */
	protected void sendSmsByGetNewPW() {
		// Unlike sendSmsByRegister, this reads no Lua parameters and calls handler directly
		// instead of posting through sendMessage.
		HandlerManager.getHandlerManager().handler(HandlerManager.SMS_GET_PW, "", "");

	}

	/**
	 *  获取手机常用信息
	 */
	protected void getPhoneInfo() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_PHONE_INFO, "", "");

	}


	/**
	 *  获取其他用户头像
	 */
	protected void DownloadImage() {
		// Only the Url, Name and Path entries are gathered, through the keyed overload of
		// sendMessage. That overload leaves the callLuaEvent name out of the bundle.
		String[] keys = {"Url", "Name", "Path"};
		sendMessage("DownloadImage", HandlerManager.HANDLER_DOWNLOAD_IMAGE, keys);
	}

	/**
	 *  获取自己头像
	 */
	protected void DownloadHeadImage() {
		// Uses the single-argument form of sendMessage. The whole parameter set for this name and
		// the callLuaEvent name both go into the bundle.
		sendMessage("DownloadHeadImage",HandlerManager.HANDLER_DOWNLOAD_HEAD);
	}

    /**
     *  上传其他用户头像
     */
	protected void UploadImage() {
		// Only mid and token are gathered for the upload. As with DownloadImage, no callLuaEvent
		// name is sent.
		String[] keys = {"mid", "token"};
		sendMessage("UploadImage", HandlerManager.HANDLER_SAVE_IMAGE,keys);

	}

	/**
	 *  上传自己头像
	 */
	protected void UploadHeadImage() {
		sendMessage("UploadHeadImage",HandlerManager.HANDLER_SAVE_HEAD);
	}

	/**
	 *  语音预加载
	 */
	protected void preloadSound() {
		sendMessage("preloadSound",HandlerManager.HANDLER_PRELOAD_SOUND);
	}

	/**
	 *  判断是否有网络
	 */
	protected void GetNetworkAvailability() {
		HandlerManager.getHandlerManager().handler(HandlerManager.GET_NETWORK_AVAILABILITY, "", "");
	}


	protected void GetNetworkActivity() {

		HandlerManager.getHandlerManager().handler(HandlerManager.GET_NETWORK_ACTIVITY, "", "");

	}

	/**
	 *  开始loading menu
	 */
	protected void ShowLoadingScene() {
		// Parameters are looked up under showProgressDialog, and that name, not ShowLoadingScene,
		// goes into the bundle as callLuaEvent.
		sendMessage("showProgressDialog",HandlerManager.HANDLER_SHOW_LOADING_DIALOG);

	}


	/**
	 *  停止loading menu
	 */
	protected void HideLoadingScene() {
		// The lookup name and the callLuaEvent name are both closeProgressDialog.
		sendMessage("closeProgressDialog",HandlerManager.HANDLER_CLOSE_LOADING_DIALOG);

	}

	/**
	 *  手机震动
	 */
	protected void DeviceShake() {
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_DEVICE_SHAKE,"","" );

	}

	/**
	 *  下载文件
	 */
	protected void downloadFile() {
		sendMessage("downloadFile", HandlerManager.HANDLER_DOWNLOAD_FILE);
	}

	/**
	 * 显示下载文件对话框
	 */
	protected void showDownloadFileDialog() {
		// The tips text is the only value passed. It is read straight from the dictionary instead
		// of through getParam.
		String tips = Game.dict_get_string("showDownloadFileDialog","tips");

		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("tips", tips);

		msg.what = HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG;
		msg.setData(bundle);

		Game.getGameHandler().sendMessage(msg);

	}

	/**
	 * 关闭下载文件对话框
	 */
	protected void closeDownloadFileDialog() {
		// No bundle is attached, so the message code alone selects the close action.
		Message msg = new Message();
		msg.what = HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG;
		Game.getGameHandler().sendMessage(msg);
	}

	/**
	 * 发送反馈信息
	 */
	protected void sendFeedbackInfo() {
		sendMessage("sendFeedbackInfo", HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO);
	}

	/**
	 * 改变屏幕亮度
	 */
	protected void changeBrightness() {
		sendMessage("changeBrightness", HandlerManager.HANDLER_CHANGE_BRIGHTNESS);
	}

	/**
	 * 友盟事件接口
	 */
	protected void umengEvent() {
		sendMessage("umengEvent", HandlerManager.HANDLER_UMENG_ANALYTICS);
	}

	/**
	 * 友盟异常接口
	 */
	protected void umengError() {
		sendMessage("umengError", HandlerManager.HANDLER_UMENG_ERROR);
	}

	protected void getNetworkType() {
		// Answers synchronously. The integer from NetworkUtil.getNetworkType is stored as a
		// decimal string in networkType.type, written through AppActivity rather than Game, so Lua
		// can read it as soon as invokeMethod returns.
		AppActivity.dict_set_string("networkType", "type", String.valueOf(NetworkUtil.getNetworkType(Game.mActivity)));
	}

	protected void uploadDumpFile() {
		// The raw parameter string goes unparsed as the first argument to handler.
		String param = HandlerManager.getHandlerManager().getParam("uploadDumpFile");
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_UPLOAD_DUMP_FILE, param, "");

	}

	/**
	 * 获取系统的通讯录
	 */
	protected void getContacts() {
		// Follows the same direct pattern as uploadDumpFile. The parameter string is fetched here
		// and passed on without parsing.
		String params = HandlerManager.getHandlerManager().getParam("getContacts");
		 HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_GET_CONTACTS, params, "");
	}
	/**
	 * Expects a JSON object with lua_str and lua_str_len. Writes the cut string to
	 * substringToLua_result and a flag to substringToLua_result_len. For example, "abcdef" with
	 * length 4 gives "abcd" and flag 0, while lengths 6 or 10 give "abcdef" and flag 1.
	 */
	protected void substringToLua() {
		String json_data = HandlerManager.getHandlerManager().getParam("substringToLua");

		try {
			JSONObject json = new JSONObject(json_data);
			String lua_str = json.getString("lua_str");

			int lua_str_len = json.getInt("lua_str_len");
			int len = 0;
			String str = truncateString(lua_str, lua_str_len);
			// The flag uses the same comparison truncateString makes, so the two agree on whether
			// anything was cut. A negative length yields an empty string with flag 0.
			if(lua_str_len >= lua_str.length())
			{
				len = 1;
			}
			Game.dict_set_string("substringToLua", "substringToLua_result", str);
			Game.dict_set_int("substringToLua", "substringToLua_result_len",len);
		} catch (Exception e) {
			// Malformed JSON or a missing key ends the call before either dictionary entry is
			// written, so Lua gets no new result.
			return;
		}
	}

	/**
	 * Returns s itself when n is at least its length. Otherwise it copies the first n chars one by
	 * one, counting UTF-16 char units rather than bytes or code points. For 0 <= n < length the
	 * result matches s.substring(0, n).
	 */
	protected static String truncateString(String s, int n) {
		int index = 0;
		int strLen = s.length();
		if (n >= strLen) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<n;i++)
		{
			if(s.charAt(index) < 255 && s.charAt(index)>0 || Character.isDigit(s.charAt(index)))
			{
				sb.append(s.charAt(index));
			}
			else
			{
				sb.append(s.charAt(index));
			}
			index++;
		}
		return sb.toString();
	}

	/**
	 * 使用条款
	 */
	protected void showTermsOfService() {
		sendMessage("showTermsOfService", HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE);
	}

	/**
	 * 调用发送消息的接口
	 */
	protected void sendMessage(String methodName, int what) {
		//发送参数
		String Data = HandlerManager.getHandlerManager().getParam(methodName);
		// Parameters are fetched by method name before the Message is built. The bundle carries
		// that name as callLuaEvent along with the data string, and what selects the handler
		// branch. Handler.sendMessage only queues the message, so this returns before the action
		// runs.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callLuaEvent", methodName);
		bundle.putString("data", Data);
		msg.what = what;
		msg.setData(bundle);
		//传递数据包
		Game.getGameHandler().sendMessage(msg);
	}
	/**
	 * In this keyed variant, getParam receives the list of keys to gather. The bundle then holds
	 * only data, with no callLuaEvent entry.
	 */
	protected void sendMessage(String methodName, int what ,String[] key) {
		//发送参数
		String data = HandlerManager.getHandlerManager().getParam(methodName, key);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.what = what;
		msg.setData(bundle);
		//传递数据包
		Game.getGameHandler().sendMessage(msg);
	}

	/**
	 * 启动移动支付
	 */
	protected void StartMobilePay() {
        // The json_data value Lua wrote is copied into IAPPayInfo_parm in the same table, then
        // forwarded under the name IAPPayInfo. Every Start*Pay method in this class follows these
        // same three steps and differs only in the message code.
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
        Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_MOBILE_PAY);
	}

	/**
	 * 华剑支付
	 */
	protected void StartHuaJianPay() {
		String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUAJIAN_PAY);
	}

	/**
	 * 沃支付
	 */
	protected void StartWoPay() {
		String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_WO_PAY);
	}

	/**
	 * 启动电信支付
	 */
	protected void StartTelecomPay() {

		String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_TELECOM_PAY);

	}

	/**
	 * 启动支付宝快捷支付
	 */
	protected void StartAlixPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
        sendMessage("IAPPayInfo", HandlerManager.HANDLER_ALIX_PAY);

	}

	/**
	 * 启动支付宝极简版
	 */
	protected void StartAlixJiJianPay() {

		String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", payData);
		sendMessage("IAPPayInfo",HandlerManager.HANDLER_ALIX_JIJIAN_PAY);
	}

	/**
	 * 启动银联支付
	 */
	protected void StartUnionPay() {

		String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", payData);
		sendMessage("IAPPayInfo",HandlerManager.HANDLER_UNION_PAY);
	}


	/**
	 * 启动钱池快捷支付
	 */
	protected void StartQianChiPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_QIAN_CHI_PAY);
	}

	/**
	 * 启动华夫宝快捷支付
	 */
	protected void StartHuaFuBaoPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUA_FU_BAO_PAY);
	}

	/**
	 * 启动智益支付
	 */
	protected void StartZhiYiPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
		// ZhiYi pay is sent with the SKYMOBI_PAY code.
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_SKYMOBI_PAY);
	}

	/**
	 * 启动MM支付
	 */
	protected void StartMMbillingPay() {
        String payData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", payData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MMBILLING_PAY);
	}

	/**
	 * 启动MM弱联网支付
	 */
	protected void StartMMbillingWeakOnlinePay() {
		String mmdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", mmdata);
		// Same three steps as the other pay methods; only the local variable name differs.
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MMBILLING_WEAKONLINE_PAY);
	}

	/**
	 * 启动FMM支付
	 */
	protected void StartFMMPay() {
		String fmmData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm", fmmData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_FMM_PAY);
	}
	/**
	 * 启动螺码支付
	 */
	protected void StartHFBLuoMaPay(){
		String hfbData=Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm",hfbData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HFB_LUOMA_PAY);
	}

	/**
	 * 启动微信支付
	 */
	protected void StartWeiXinPay(){
		String weixinData=Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo", "IAPPayInfo_parm",weixinData);
		// WeiXin pay goes through the game handler like the other pay methods. The weixin* methods
		// further down instead call WeChatHelper, either directly or from a posted Runnable.
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_WEIXIN_PAY);
	}


	/**
	 * 获取电量信息
	 */
	protected void GetBatteryLevel() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_BATTERY_INFO, "", "");
	}

		/**
		 * 获取当前可用内存信息
		 */
	protected void getMemory() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_MEMORY_INFO, "", "");
	}

	/**
	 * 自动拨号
	 */
	protected void autoDial() {
		sendMessage("autoDial", HandlerManager.HANDLER_AUTO_DIAL);
	}

	public void NewWebView(){
		sendMessage("NewWebView", HandlerManager.HANDLER_NEW_WEBVIEW);
	}

	public void SetWebViewUrl(){
		sendMessage("SetWebViewUrl", HandlerManager.HANDLER_SET_WEBVIEWURL);
	}

	public void GoBackWebView(){
		// Parameters and callLuaEvent use the name GoBackWebViewUrl, not the dispatch name
		// GoBackWebView.
		sendMessage("GoBackWebViewUrl", HandlerManager.HANDLER_GOBACK_WEBVIEW);
	}

	public void DelView(){

		sendMessage("DelView", HandlerManager.HANDLER_DEL_WEBVIEW);
	}

	public void ShowView(){

		sendMessage("ShowView", HandlerManager.HANDLER_SHOW_WEBVIEW);
	}

	public void HideView(){

		sendMessage("HideView", HandlerManager.HANDLER_HIDE_WEBVIEW);
	}
	/**
	 * Like the other web view and APK methods here, this reads parameters under its own dispatch
	 * name and forwards them with its own message code.
	 */
	public void updateAPK(){
		sendMessage("updateAPK",HandlerManager.HANDLER_UPDATE_APK);
	}
	public void installAPK(){
		sendMessage("installAPK",HandlerManager.HANDLER_INSTALL_APK);
	}

	/**
	 * 打开网页
	 */
	protected void openWebPage() {

		sendMessage("openWebPage", HandlerManager.HANDLER_OPEN_WEBPAGE);
	}

	protected void VerifyMD5() {
		// Takes no Lua input and calls MD5Util.startVerify on the calling thread.
		MD5Util.startVerify();
	}
	public void initLocalInfoForLua(){

		// This and the other ForLua wrappers below pass the game activity to SystemInfo or
		// MemoryUtil and return nothing themselves. Any output is produced inside those helpers.
		SystemInfo.initLocalInfoForLua(Game.mActivity);
	}
	public void getLocalMacAddressForLua(){

		SystemInfo.getLocalMacAddressForLua(Game.mActivity);
	}
	public void getNetWorkTypeForLua(){

		SystemInfo.getNetWorkTypeForLua(Game.mActivity);
	}
	public void getTotalMemoryInfosForLua(){

		MemoryUtil.getTotalMemoryInfosForLua(Game.mActivity);
	}
	public void getTotalMemoryForLua(){

		MemoryUtil.getTotalMemoryForLua(Game.mActivity);
	}
	public void getAvailMemoryForLua(){

		MemoryUtil.getAvailMemoryForLua(Game.mActivity);
	}
    public void getIsLowMemoryForLua(){

		MemoryUtil.getIsLowMemoryForLua(Game.mActivity);
    }
    public void getMemoryThresholdForLua(){

		MemoryUtil.getMemoryThresholdForLua(Game.mActivity);
	}
    public void getSDCardStateForLua(){

		SystemInfo.getSDCardStateForLua();
	}
    public void getInternalUpdatePathForLua(){

		SystemInfo.getInternalUpdatePathForLua(Game.mActivity);
	}
	public void openSMSList(){
		// Sends an empty message, so the code alone opens the SMS list and no Lua parameters are
		// read.
		Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_OPEN_SMS_LIST);
	}
	public void getCurrentGetuiClientIdForLua(){

		GeTuiHelper.getCurrentGetuiClientIdForLua();
	}
	/**
	 * 破产增加奖励提示框闹钟设置
	 */
	public void setBankruptAllowanceAlarm(){
		// Needs a JSON object with tips, title, content and a long delayMillis. If any key is
		// missing or the text is not JSON, the exception is swallowed and no alarm is set.
		String data = HandlerManager.getHandlerManager().getParam("setBankruptAllowanceAlarm");
		try{
			JSONObject json = new JSONObject(data);
			String  tips = json.getString("tips");
			String title = json.getString("title");
			String content = json.getString("content");
			long delayMillis=json.getLong("delayMillis");
			AlarmHelper.setBankruptAllowanceAlarm(Game.mActivity,tips, title, content, delayMillis);
		}catch(Exception e){
		}
	}

	public void shareApkByBluetooth(){
		// Sends an empty message with no parameters, the same way openSMSList does.
		Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_SHARE_APK_BY_BLUETOOTH);
	}

	public void isAndroidBluetoothAppExistForLua(){

		SystemInfo.isAndroidBluetoothAppExistForLua(Game.mActivity);
	}
	public void isSimCardExistForLua(){

		SystemInfo.isSimCardExistForLua(Game.mActivity);
	}
	/**
	 * Decodes Base64, unzips, and reports whether the result parses as JSON. The reply always goes
	 * back through luaCallEvent under this method's name, as a JSON object holding flag and
	 * result.
	 */
	public void syncUnBase64UngzipCheckJsonFormatForLua(){
		String data = HandlerManager.getHandlerManager().getParam("syncUnBase64UngzipCheckJsonFormatForLua");

		// Starts as the original parameter string, so Lua gets its own input back if decoding
		// stops early.
		String result_string = data;

		Map<String,Object> map = new HashMap<String,Object>();
		int result_flag = 0;
		try{

			JSONObject json = new JSONObject(data);
			String content = json.getString("content");
			// ISO-8859-1 maps each byte to exactly one char and back. The decoded bytes therefore
			// survive being held in a String before GZIPUtil receives them with the same charset.
			String srcCharset = json.optString("srcCharset", "ISO-8859-1");
			String outCharset = json.optString("outCharset", "utf-8");
			String unBase64ed = new String(Base64.decode(content, Base64.DEFAULT), srcCharset);
			String unGziped = GZIPUtil.unzipString(unBase64ed, srcCharset, outCharset);
			// The text counts as valid when it parses as either a JSON object or a JSON array.
			// Only then is the flag set to 1.
			try{
				new JSONObject(unGziped);
				result_flag = 1;
				result_string = unGziped;
			}
			catch(JSONException e)
			{
				try{
					new JSONArray(unGziped);
					result_flag = 1;
					result_string = unGziped;
				}catch(JSONException e1)
				{
					result_flag = 0;
					// When the unzipped text is empty or null, the Base64-decoded text is returned
					// instead, with flag 0.
					if(TextUtils.isEmpty(unGziped))
					{
						result_string = unBase64ed;
					}else{
						result_string = unGziped;
					}
				}
			}
		} catch (Exception e) {
			// Returning here does not skip finally. The callback still goes out with flag 0 and
			// the last assigned result. For example, content that is not valid Base64 makes
			// Base64.decode throw, and Lua receives flag 0 with its own input.
			return;
		}finally {
			// This runs on every exit path, including exceptions, so Lua always receives exactly
			// one reply per call.
			map.put("flag",result_flag);
			map.put("result",result_string);
			HandlerManager.getHandlerManager().luaCallEvent("syncUnBase64UngzipCheckJsonFormatForLua", new JsonUtil(map).toString());


		}
	}

	/**
	 * 调用java发送短信的接口
	 */
	public void sendCommonSMS(){
		// final lets the anonymous Runnable capture the string. Parameters are read now on the
		// calling thread, and the send runs later on the thread of the game handler's Looper.
		final String data = HandlerManager.getHandlerManager().getParam("sendCommonSMS");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {

                SmsUtil.sendCommonSMS(Game.mActivity,data, "sendCommonSMS");
			}
		});
	}
	/**
	 * 查询微信是否支持支付
	 */
	public void isWXAppSupportPaymentForLua(){
		WeChatHelper.isWXAppSupportPaymentForLua();
	}

	public void unZipFileForLua() {
		sendMessage("unZipFileForLua",HandlerManager.HANDLER_UNZIP_FILE_FOR_LUA);
	}

    public void NewActivityWebView(){
		// The Activity web view calls mirror the plain web view calls. Each one reads parameters
		// under its own dispatch name and sends its own message code.
		sendMessage("NewActivityWebView", HandlerManager.HANDLER_NEW_ACTIVITY_WEBVIEW);
    }

    public void SetActivityWebViewUrl(){
		sendMessage("SetActivityWebViewUrl", HandlerManager.HANDLER_SET_ACTIVITY_WEBVIEWURL);
    }

    public void GoBackActivityWebView(){
		sendMessage("GoBackActivityWebView", HandlerManager.HANDLER_GOBACK_ACTIVITY_WEBVIEW);
    }

    public void DelActivityView(){
		sendMessage("DelActivityView", HandlerManager.HANDLER_DEL_ACTIVITY_WEBVIEW);
    }

    public void callActJSRenderMethodByLua(){
		sendMessage("callActJSRenderMethodByLua", HandlerManager.HANDLER_CALL_ACT_JS_RENDER_METHOD);
    }
	public void weixinCheckSupportSendToFriendsCirCleForLua(){
		WeChatHelper.isSupportSendToFriendsCirCleForLua();
	}

	public void weixinGetToken(){
		WeChatHelper.getTokenForLua();
	}
	public void weixinSendText(){

		// Deferred the same way as sendCommonSMS. Parameters are read immediately, and the WeChat
		// call runs later from the game handler's queue.
		final String jsonStr = HandlerManager.getHandlerManager().getParam("weixinSendText");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				WeChatHelper.sendTextForLua(jsonStr);
			}
		});
	}
	public void weixinTakeScreenShotAndSendImage(){
		final String jsonStr = HandlerManager.getHandlerManager().getParam("weixinTakeScreenShotAndSendImage");
		//截图
		try {

			// The capture runs synchronously before anything is posted and covers the full mWidth
			// by mHeight area from the origin, in ARGB_8888 at 4 bytes per pixel.
			// takeScreenShotCallback with flag 1 is sent right after capture, before the share
			// runs, so it only signals that the picture was taken.
			final Bitmap screenShot = ScreenShotUtil.saveGLPixels(0, 0, Game.mActivity.mWidth, Game.mActivity.mHeight, Bitmap.Config.ARGB_8888);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("flag", 1);
			HandlerManager.getHandlerManager().luaCallEvent("takeScreenShotCallback", new JsonUtil(map).toString());
            Game.getGameHandler().post(new Runnable() {
                @Override
                public void run() {
                    WeChatHelper.takeScreenShotAndSendImageForLua(jsonStr, screenShot);
                }
            });
		}catch (Exception e){

		}
	}
	public void weixinSendWebPage(){

		final String jsonStr = HandlerManager.getHandlerManager().getParam("weixinSendWebPage");
		Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
				WeChatHelper.sendWebPageForLua(jsonStr);
			}
		});
	}
	public void weixinTakeScreenShotAndSendWebPage(){
		//截图
		try {
			final String jsonStr = HandlerManager.getHandlerManager().getParam("weixinTakeScreenShotAndSendWebPage");
			// Uses RGB_565, which has no alpha and takes 2 bytes per pixel, half the memory of the
			// ARGB_8888 capture in the image share. The parameter lookup is inside the try here,
			// so a failure there is swallowed too and no callback is sent.
			final Bitmap screenShot = ScreenShotUtil.saveGLPixels(0, 0, Game.mActivity.mWidth, Game.mActivity.mHeight, Bitmap.Config.RGB_565);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("flag", 1);
			HandlerManager.getHandlerManager().luaCallEvent("takeScreenShotCallback",new JsonUtil(map).toString());
			Game.getGameHandler().post(new Runnable() {
				@Override
				public void run() {
					WeChatHelper.takeScreenShotAndSendWebPageForLua(jsonStr, screenShot);
				}
			});
		}catch (Exception e){

		}
	}

	public void takeScreenShotAndSaveToLocal(){
		try {

			final	String jsonStr = HandlerManager.getHandlerManager().getParam("takeScreenShotAndSaveToLocal");
			// The capture happens on the calling thread. The callback is sent before saving
			// starts, so flag 1 does not mean the image reached the gallery.
			final Bitmap screenShot = ScreenShotUtil.saveGLPixels(0, 0, Game.mActivity.mWidth, Game.mActivity.mHeight, Bitmap.Config.ARGB_8888);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("flag", 1);
			HandlerManager.getHandlerManager().luaCallEvent("takeScreenShotCallback", new JsonUtil(map).toString());
			// The gallery insert runs on a new thread so the caller is not held up. Exceptions
			// inside that thread are outside the outer catch, which covers only capture, the
			// callback and starting the thread.
			Thread thread = new Thread() {
				public void run() {
					try {
						// Both title and desc are required. If either is missing, the JSON
						// exception ends run without inserting anything.
						JSONObject json = new JSONObject(jsonStr);
						String title = json.getString("title");
						String desc = json.getString("desc");
						MediaStore.Images.Media.insertImage(Game.mActivity.getContentResolver(), screenShot, title, desc);

                    } catch (JSONException e1) {
						return;
					} finally {
						// finally recycles the bitmap on every exit from run, whether insertImage
						// used it or the JSON step failed. The bitmap must not be used after this
						// point.
						if (screenShot != null) {
							screenShot.recycle();
						}
					}
				}
			};
            thread.start();
		} catch (Exception e) {

		}
	}

	public void clearAppCaches(){

		// Takes no Lua input and runs ClearCachesUtil.clearAppCaches on the calling thread.
		ClearCachesUtil.clearAppCaches();
	}
}
