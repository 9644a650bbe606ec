/*
 * Main activity that starts the game, shows a start screen until message 1 removes it, and turns
 * Lua requests into UI work. Requests arrive as Messages on mGameHandler with data and
 * callLuaEvent strings in the bundle; handleGameMessage handles dialogs, camera uploads, web views
 * and installs itself and passes every other id to HandlerManager. Static timers post on the same
 * handler and report to Lua on its thread.
 */
package com.lanveria.engineddz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.app.ActivityWebView;
import com.lanveria.app.EmbedWebView;
import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.image.UpLoadImage;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.ddzcamera.CameraSDK;
import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.extension.Telephone;
import com.lanveria.extension.WebPage;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ZipUtil;
import com.lanveria.widget.HFBLuoMaDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 游戏主界面：启动程序，并把lua经LuaCallManager发来的消息分发到各个功能类
 */
public class Game extends AppActivity {
	/**
	 * Filled in onCreate; before that they stay 0 and empty.
	 */
	public static int versionCode = 0;
	public static String versionName = "";
	private static Handler mGameHandler;
	/**
	 * Pending timers by id, so ClearTimeout can find the Runnable to cancel; always accessed under
	 * its own lock.
	 */
	private static final Map<Integer, Runnable> mTimers = new HashMap<Integer, Runnable>();
	private View mStartScreen;
	private LanveriaProgressDialog mLoadingDialog;
	private LanveriaProgressDialog mDownloadFileDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		versionCode = SystemInfo.getVersionCode(this);
		versionName = SystemInfo.getVersionName(this);
		// Bound to the main looper, so every message and timer runs on the UI thread whichever
		// thread sends it.
		mGameHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleGameMessage(msg);
			}
		};
		HandlerManager.getHandlerManager().setContext(this);
		PushManager.getInstance().initialize(getApplicationContext());
		mStartScreen = getLayoutInflater().inflate(R.layout.start_screen, null);
		addContentView(mStartScreen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		NotificationHelper.umengNotification(this, getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Umeng.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for later readers.
		setIntent(intent);
		HandlerManager.getHandlerManager().handle("onNewIntent", intent);
		NotificationHelper.umengNotification(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent is replaced by an empty one so the request and result codes can
		// still be attached.
		Intent intent = data == null ? new Intent() : data;
		intent.putExtra("onRequestCode", requestCode);
		intent.putExtra("onResultCode", resultCode);
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_APP_ACTIVITYRESULT, intent, "");
	}

	public static Handler getGameHandler() {
		return mGameHandler;
	}

	/**
	 * 一次性定时器：到时后lua收到 SystemTimer 事件，Id为定时器的id
	 */
	public static void SetTimeout(final int id, int ms) {
		// Scheduling an id that is already pending cancels the old timer first, so each id has at
		// most one live timer.
		ClearTimeout(id);
		Runnable timer = new Runnable() {
			@Override
			public void run() {
				// Removed before notifying Lua, so ClearTimeout on a fired id does nothing and the
				// id can be reused at once.
				synchronized (mTimers) {
					mTimers.remove(id);
				}
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("Id", id);
						HandlerManager.getHandlerManager().luaCallEvent("SystemTimer", new JsonUtil(map).toString());
					}
				});
			}
		};
		synchronized (mTimers) {
			mTimers.put(id, timer);
		}
		// Example: SetTimeout(3, 500) makes Lua receive SystemTimer with Id 3 about 500 ms later,
		// unless ClearTimeout(3) runs first.
		mGameHandler.postDelayed(timer, ms);
	}

	public static void ClearTimeout(int id) {
		Runnable timer;
		synchronized (mTimers) {
			timer = mTimers.remove(id);
		}
		if (timer != null) {
			mGameHandler.removeCallbacks(timer);
		}
	}

	/**
	 * repeat is the index in pattern to loop from, or -1 to play once; a missing vibrator service
	 * is skipped.
	 */
	public static void vibrate(long[] pattern, int repeat) {
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(pattern, repeat);
		}
	}

	private void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file URI for the APK path; FLAG_ACTIVITY_NEW_TASK starts the
		// installer in its own task.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void handleGameMessage(Message msg) {
		Bundle bundle = msg.getData();
		String data = bundle.getString("data");
		String callLuaEvent = bundle.getString("callLuaEvent");
		switch (msg.what) {
		case 1:
			// Message 1 removes the start screen once; mStartScreen is then null, so later 1
			// messages do nothing.
			if (mStartScreen != null) {
				((ViewGroup) mStartScreen.getParent()).removeView(mStartScreen);
				mStartScreen = null;
			}
			break;
		case HandlerManager.HANDLER_SHOW_LOADING_DIALOG:
			// Any open loading dialog is closed before a new one is shown, so only one is tracked.
			HFBLuoMaDialog.dismiss(mLoadingDialog);
			mLoadingDialog = LanveriaProgressDialog.show(this, data);
			break;
		case HandlerManager.HANDLER_CLOSE_LOADING_DIALOG:
			HFBLuoMaDialog.dismiss(mLoadingDialog);
			mLoadingDialog = null;
			break;
		case HandlerManager.HANDLER_SAVE_IMAGE:
			// Both photo cases open the camera and upload the crop with data as extra form fields;
			// they differ only in the Lua event name.
			CameraSDK.getInstance().startCamera(this, new UpLoadImage(HandlerManager.kUploadImage, data));
			break;
		case HandlerManager.HANDLER_SAVE_HEAD:
			CameraSDK.getInstance().startCamera(this, new UpLoadImage(HandlerManager.kUploadHeadImage, data));
			break;
		case HandlerManager.HANDLER_CHANGE_BRIGHTNESS:
			try {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// data is a window brightness such as 0.5; an unparsable value is ignored and the
				// brightness is left as it was.
				lp.screenBrightness = Float.parseFloat(data.trim());
				getWindow().setAttributes(lp);
			} catch (Exception e) {
			}
			break;
		case HandlerManager.HANDLER_NEW_WEBVIEW:
		// Both ids open an embedded web view from data.
		case HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE:
			EmbedWebView.instance.newWebView(data);
			break;
		case HandlerManager.HANDLER_SET_WEBVIEWURL:
			EmbedWebView.instance.setWebViewUrl(data);
			break;
		case HandlerManager.HANDLER_GOBACK_WEBVIEW:
			EmbedWebView.instance.goBackWebView();
			break;
		case HandlerManager.HANDLER_DEL_WEBVIEW:
			EmbedWebView.instance.delView(data);
			break;
		case HandlerManager.HANDLER_SHOW_WEBVIEW:
			EmbedWebView.instance.showView(data);
			break;
		case HandlerManager.HANDLER_HIDE_WEBVIEW:
			EmbedWebView.instance.hideView();
			break;
		case HandlerManager.HANDLER_UPDATE_APK:
			new SystemInfo().updateVersion(data);
			break;
		case HandlerManager.HANDLER_INSTALL_APK:
			installApk(data);
			break;
		case HandlerManager.HANDLER_INSTALL_NEW_APK:
			// Unlike HANDLER_INSTALL_APK, the path comes from the bundle's newApkPath, not data.
			installApk(bundle.getString("newApkPath"));
			break;
		case HandlerManager.HANDLER_UMENG_ANALYTICS:
			Umeng.eventId(this, data);
			break;
		case HandlerManager.HANDLER_UMENG_ERROR:
			Umeng.exception(this, data, null);
			break;
		case HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG:
			HFBLuoMaDialog.dismiss(mDownloadFileDialog);
			// The file dialog text comes from the bundle's tips key, not data, and this dialog is
			// tracked apart from the loading dialog.
			mDownloadFileDialog = LanveriaProgressDialog.show(this, bundle.getString("tips"));
			break;
		case HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG:
			HFBLuoMaDialog.dismiss(mDownloadFileDialog);
			mDownloadFileDialog = null;
			break;
		case HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO:
			// Stored in a static field for other code to read; nothing is shown here.
			FeedbackDAHelper.Feedback_InfoJson = data;
			break;
		case HandlerManager.HANDLER_AUTO_DIAL:
			Telephone.autoDial(this, data);
			break;
		case HandlerManager.HANDLER_OPEN_WEBPAGE:
			WebPage.load(this, data);
			break;
		case HandlerManager.HANDLER_OPEN_SMS_LIST:
			SmsUtil.openSMSList(this);
			break;
		case HandlerManager.HANDLER_SHARE_APK_BY_BLUETOOTH:
			BluetoothHelper.shareApk(this);
			break;
		case HandlerManager.HANDLER_UNZIP_FILE_FOR_LUA:
			ZipUtil.unZipFileForLua(data);
			break;
		case HandlerManager.HANDLER_NEW_ACTIVITY_WEBVIEW:
			ActivityWebView.getInstance().newWebView(data);
			break;
		case HandlerManager.HANDLER_SET_ACTIVITY_WEBVIEWURL:
			ActivityWebView.getInstance().setWebViewUrl(data);
			break;
		case HandlerManager.HANDLER_GOBACK_ACTIVITY_WEBVIEW:
			ActivityWebView.getInstance().goBackWebView();
			break;
		case HandlerManager.HANDLER_DEL_ACTIVITY_WEBVIEW:
			ActivityWebView.getInstance().delView(data);
			break;
		case HandlerManager.HANDLER_CALL_ACT_JS_RENDER_METHOD:
			ActivityWebView.getInstance().callActJSRenderMethodByLua(data);
			break;
		default:
			// Unhandled ids go to HandlerManager with the raw data and the Lua event to answer.
			HandlerManager.getHandlerManager().handler(msg.what, data, callLuaEvent);
			break;
		}
	}
}
