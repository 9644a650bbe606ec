/*
 * Manages a single in-game WebView overlay on top of the Game activity, driven by JSON commands,
 * and bridges it to Lua scripts. JS calls on the "ActWorker" object are forwarded to Lua as
 * events, and Lua can push data into the page through BOY.svrResponse. Load errors and failed back
 * navigation are also reported to Lua. newWebView first tears down any previous view via delView,
 * then nests the new one in two RelativeLayouts whose padding sets position and size. After the
 * page calls ActWorker.init with a CDN base URL, matching resource requests are served from local
 * files cached by version in ActivityResDao. delView clears that URL, so each new page must call
 * init again.
 */
package com.lanveria.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.activity.ActivityResDao;
import com.lanveria.engineddz.activity.ActivityResEntity;
import com.lanveria.engineddz.activity.ActivityWebViewUtil;
import com.lanveria.engineddz.cps.R;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityWebView {

	/**
	 * Lua data is sent as javascript:BOY.svrResponse("..."), where JSONObject.quote turns the text
	 * into a JS string literal.
	 */
	private static final String JS_CALLBACK_METHOD_PRE = "javascript:BOY.svrResponse(";
	private static final String JS_CALLBACK_METHOD_POST = ")";

	private static final String RECEIVED_ERROR_LUA_CALLBACK = "WebViewLoadUrlError";
	private static WebView mWebView;
	private static ActivityWebView instance = null;
	private RelativeLayout mInnerLayout, mOutterLayout;
	public static int mScreenWidth;
	public static int mScreenHeight;

	/**
	 * Lazily created and not synchronized; the constructor reads Game.mActivity, so that must
	 * already be set.
	 */
	public static ActivityWebView getInstance() {
		if (instance == null) {
			instance = new ActivityWebView();
		}
		return instance;
	}

	/**
	 * The current view is torn down before the instance is dropped, so the next getInstance
	 * re-reads the screen size and builds a new DAO.
	 */
	public static void releaseInstance() {
		if (instance != null) {
			instance.delView(null);
		}
		instance = null;
	}

	private ActivityWebView() {
		init(Game.mActivity);
		mActWorker = new ActWorker();
		mActivityResDao = new ActivityResDao(Game.mActivity);
	}

	/**
	 * Every padding computation uses the width and height captured here when the instance is
	 * built.
	 */
	public void init(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}

	/**
	 * Expects JSON with x, y, width, url and tip, plus an optional height; if any required key is
	 * missing the method returns and leaves the current view untouched.
	 */
	public void newWebView(String data) {
		int x, y, w, h;
		String url, tip;
		try {
			JSONObject jo = new JSONObject(data);
			x = jo.getInt("x");
			y = jo.getInt("y");
			w = jo.getInt("width");
			h = jo.optInt("height", -1);// 高度固定或撑满屏幕
			url = jo.getString("url");
			tip = jo.getString("tip");
		} catch (JSONException e) {
			return;
		}
		delView(data);
		mWebView = new WebView(Game.mActivity) {
			// 返回键交给游戏视图处理
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean handled = false;

				if ((KeyEvent.KEYCODE_BACK == keyCode)
						&& Game.mActivity.mGLView != null) {

					Game.mActivity.mGLView.onKeyDown(keyCode, event);

					handled = true;
				} else {

					handled = super.onKeyDown(keyCode, event);
				}

				return handled;

			}
		};
		mWebView.setId(R.id.id_activity_webview);
		RelativeLayout.LayoutParams lp_wb = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mInnerLayout = new RelativeLayout(Game.mActivity);
		mInnerLayout.setId(R.id.id_activity_webview_innerlayout);
		mInnerLayout.addView(mWebView, lp_wb);
		// Example on a 1280x720 screen with x=100 and w=800: right padding is 1280-800-100=380.
		// With h=-1 the bottom padding is 0, so the view reaches the screen bottom; with h=500 and
		// y=50 it is 720-500-50=170.
		if (h == -1) {
			mInnerLayout.setPadding(x, y, mScreenWidth - w - x, 0);
		} else {
			mInnerLayout.setPadding(x, y, mScreenWidth - w - x, mScreenHeight
					- h - y);
		}

		mOutterLayout = new RelativeLayout(Game.mActivity);
		mOutterLayout.setId(R.id.id_activity_webview_outterlayout);
		mOutterLayout.addView(mInnerLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		Game.mActivity.addContentView(mOutterLayout, lp);

		mWebView.setBackgroundColor(Color.TRANSPARENT);

		// 设置overscroll属性
		try {
			// Looked up by reflection, so a WebView without setOverScrollMode is skipped silently.
			Method func = mWebView.getClass().getMethod("setOverScrollMode",
					int.class);
			func.invoke(mWebView, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}

		// Created before the WebViewClient is attached because onPageStarted calls showLoading,
		// which uses progressBar without a null check.
		progressBar = new ProgressDialog(Game.mActivity);
		if (tip == null || tip.trim().equals("")) {
			tip = Game.mActivity.getString(R.string.activity_webview_loading);
		}
		progressBar.setMessage(tip);

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
				isLoadPageFinished = true;
				// 页面可见时获取焦点
				if (view.getVisibility() == View.VISIBLE) {
					view.requestFocus();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
				isLoadPageFinished = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideLoading();
				mWebView.loadUrl("");
				Toast.makeText(
						Game.mActivity,
						Game.mActivity
								.getString(R.string.activity_webview_load_activity_failed),
						Toast.LENGTH_SHORT).show();
				onReceivedErrorCallLuaBack(errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs that start with lanveriaSchemes return false and are left to the WebView
				// itself; any other URL is loaded explicitly and marks the page as unfinished.
				if (url.indexOf(lanveriaSchemes) == 0) {
					return false;
				} else {
					view.loadUrl(url);
					isLoadPageFinished = false;
					return true;
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String urlStr) {
				// Local caching runs only after page script has set mCDNURL. A null from any util
				// helper, or a version of -1 parsed from the query, falls back to a normal network
				// load.
				if (mCDNURL == null) {
					return super.shouldInterceptRequest(view, urlStr);
				} else {
					try {
						URL url = new URL(urlStr);
						String path = url.getPath();
						boolean shouldBeDownload = ActivityWebViewUtil
								.isResourceShouldBeDownload(path);
						if (!shouldBeDownload) {
							return super.shouldInterceptRequest(view, urlStr);
						} else {
							String subPath = ActivityWebViewUtil.getSubPath(
									urlStr, mCDNURL);
							if (subPath == null) {
								return super.shouldInterceptRequest(view,
										urlStr);
							}
							String destPath = ActivityWebViewUtil
									.getDestPathBySubPath(subPath);
							if (destPath == null) {
								return super.shouldInterceptRequest(view,
										urlStr);
							}
							int version = ActivityWebViewUtil
									.getVersionFromQuery(url.getQuery());
							if (version == -1) {
								return super.shouldInterceptRequest(view,
										urlStr);
							}
							ActivityResEntity entity = mActivityResDao
									.selectData(subPath);
							if (entity != null) {
								// A cached copy is served only when its stored version equals the
								// query version and its file still exists. Otherwise the old file
								// is deleted, the resource is fetched with 10000 ms timeouts and
								// the row's version is updated. If the fetch fails, control
								// reaches the plain network load at the end.
								if (version == entity.getVersion()
										&& new File(entity.getSavePath())
												.exists()) {
									return ActivityWebViewUtil
											.getWebResourceResponse(destPath);
								} else {
									File f = new File(entity.getSavePath());
									if (f.exists()) {
										f.delete();
									}
									if (ActivityWebViewUtil
											.requestResourceAndSaveInLocal(
													urlStr, destPath, 10000,
													10000)) {
										entity.setVersion(version);
										mActivityResDao.updateData(entity);
										return ActivityWebViewUtil
												.getWebResourceResponse(destPath);
									}
								}
							} else {
								// First sight of this subPath: after a successful download a new
								// row keyed by subPath is inserted.
								if (ActivityWebViewUtil
										.requestResourceAndSaveInLocal(urlStr,
												destPath, 10000, 10000)) {
									entity = new ActivityResEntity();
									entity.setEntityName(subPath);
									entity.setSavePath(destPath);
									entity.setVersion(version);
									mActivityResDao.insertData(entity);
									return ActivityWebViewUtil
											.getWebResourceResponse(destPath);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return super.shouldInterceptRequest(view, urlStr);
					}
				}
				return super.shouldInterceptRequest(view, urlStr);
			}
		});
		
		setActJSInterface();
		setCustomWebChromeClient();
		
		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}

	private void onReceivedErrorCallLuaBack(final int errorCode,
			final String description, final String failingUrl) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("errorCode", errorCode);
		map.put("description", description);
		map.put("failingUrl", failingUrl);
		// Lua events are queued onto the Lua thread; the map becomes JSON holding errorCode,
		// description and failingUrl.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(
						RECEIVED_ERROR_LUA_CALLBACK,
						new JsonUtil(map).toString());
			}

		});
	}

	public void changeWebViewPosAndSize(int x, int y, int w, int h) {
		// Same formula as newWebView, but the given h is always applied; mInnerLayout exists only
		// while a view has been built by newWebView.
		mInnerLayout.setPadding(x, y, mScreenWidth - w - x, mScreenHeight - h - y);
	}

	public static void setLayerType(WebView webView) {
		try {
			// Called by reflection to switch the view to a software layer; any exception leaves
			// the layer type as it was.
			Method method = WebView.class.getMethod("setLayerType",
					int.class, Paint.class);
			if (method != null) {
				method.invoke(webView, WebView.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * data is ignored. With no view present only the loading dialog, flags and CDN URL are reset.
	 */
	public void delView(String data) {
		// 隐藏加载提示
		hideLoading();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			removeAddedLayouts();
			mWebView.destroy();
		}
		isLoadPageFinished = false;
		mWebView = null;

		mCDNURL = null;
	}

	private void removeAddedLayouts() {
		try {
			// The outer layout was added to the activity's content frame by addContentView, so it
			// is removed from there; on an exception the layout fields keep their old values.
			FrameLayout content = (FrameLayout) Game.mActivity.getWindow()
					.getDecorView().findViewById(android.R.id.content);
			content.removeView(mOutterLayout);
			mOutterLayout = null;
			mInnerLayout = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Only the "url" key is read; the page loads into the existing view and nothing happens when
	 * there is none.
	 */
	public void setWebViewUrl(String data) {
		String url = null;
		try {
			JSONObject jo = new JSONObject(data);
			url = jo.getString("url");
		} catch (JSONException e) {
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
		}
	}

	public boolean canGoBackWebView() {
		return mWebView != null && mWebView.canGoBack();
	}

	boolean didGoBack;

	public void goBackWebView() {
		if (canGoBackWebView()) {
			mWebView.goBack();
			didGoBack = true;
		} else {
			didGoBack = false;
		}
		// The final copy lets the Runnable read the result. Lua receives GoBackWebViewUrl with
		// State 0 only when no back step was possible; a successful goBack sends nothing.
		final boolean wentBack = didGoBack;
		Game.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				if (!wentBack) {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("State", 0);
					HandlerManager.getHandlerManager().luaCallEvent("GoBackWebViewUrl", new JsonUtil(map).toString());
				}
			}

		});
	}

	// 显示webview
	public void showView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏webview
	public void hideView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
	}

	private boolean isLoadPageFinished = false;

	public boolean isLoading() {
		// Also true before any newWebView call, while no dialog exists yet.
		return progressBar == null || progressBar.isShowing();
	}

	ProgressDialog progressBar;
	private final ActWorker mActWorker;
	public static String lanveriaSchemes = "lanveria://ddz/";
	private ActivityResDao mActivityResDao;
	/**
	 * 资源文件在CDN上的地址
	 */
	private String mCDNURL = null;

	public void showLoading() {
		// Requires progressBar, which is set only inside newWebView.
		if (!progressBar.isShowing()) {
			progressBar.show();
		}
	}

	public void hideLoading() {
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	}

	// js_android交互开始
	private void setActJSInterface() {
		if (mWebView != null) {
			mWebView.addJavascriptInterface(mActWorker, ActWorker.NAME);

		}
	}

	/** web端用该对象获取客户端方法的对象，该类的方法被web异步调用 **/
	private final class ActWorker {
		public static final String NAME = "ActWorker";

		@JavascriptInterface
		public void send(String paramStr) {
			onJSActWorkerMethodCalled(paramStr);
		}

		@JavascriptInterface
		public void init(String url) {
			// Setting the CDN base URL turns on the local resource cache in shouldInterceptRequest
			// for later requests.
			mCDNURL = url;
		}
	}

	private void onJSActWorkerMethodCalled(String paramStr) {
		onJSActWorkerMethodBeenCalled(paramStr);
	}

	protected void onJSActWorkerMethodBeenCalled(String param) {
		// A null or empty argument is sent to Lua as {"param":""}.
		if (TextUtils.isEmpty(param)) {
			param = "";
		}
		final Map<String, String> map = new HashMap<String, String>();
		map.put("param", param);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(
						"onJSActWorkerMethodBeenCalled",
						new JsonUtil(map).toString());
			}

		});
	}

	// lua调用js渲染方法
	public void callActJSRenderMethodByLua(String str) {
		try {
			// Expects {"param":"..."}; malformed JSON or any other exception drops the call
			// silently.
			String param = new JSONObject(str).getString("param");
			callActJSRenderMethod(param);
		} catch (JSONException e) {
			return;
		} catch (Exception e) {
		}
	}

	private void callActJSRenderMethod(String param) {
		// Data is injected only while the view is visible; when the view is hidden or absent it is
		// discarded.
		if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
			mWebView.loadUrl(JS_CALLBACK_METHOD_PRE + JSONObject.quote(param)
					+ JS_CALLBACK_METHOD_POST);
		}
	}

	// 设置chromeclient
	private void setCustomWebChromeClient() {
		mWebView.setWebChromeClient(new CustomWebChromeClient());
	}

	/**
	 * Has no overrides, so the page gets default WebChromeClient behaviour.
	 */
	private final class CustomWebChromeClient extends WebChromeClient {
	}

}
