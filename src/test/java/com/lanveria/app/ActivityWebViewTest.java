/*
 * Robolectric tests of the Lua-driven activity WebView. Each test opens the view through the
 * harness's param and call pair, then checks its frame, the URLs it loads, its replies to Lua, and
 * the caching of CDN files. A local HttpServer on a free port answers every path with a body that
 * names the request count and the URI, so a test can tell a fresh fetch from a cached one by the
 * count.
 */
package com.lanveria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.engineddz.LuaHarness;
import com.lanveria.engineddz.cps.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityWebViewTest extends LuaHarness {
	private HttpServer server;
	private String base;
	/**
	 * Incremented inside the handler on the server's own thread and read on the test thread, hence
	 * atomic.
	 */
	private final AtomicInteger hits = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		// Drops any view left by an earlier test, so each test starts without an instance.
		ActivityWebView.releaseInstance();
		// Port 0 lets the system choose a free port, and base is built from the port that was
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A body such as "body 2 of /cdn/js/a.js?v=2" records both which request this was
				// and the full URI including its query.
				byte[] body = ("body " + hits.incrementAndGet() + " of " + ex.getRequestURI()).getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Sends the JSON a Lua script would, placing the frame at (10,20) with size 200x300, then
	 * finds the WebView by its id in the game activity.
	 */
	private WebView open(String tip) throws Exception {
		param("NewActivityWebView", "{\"x\":10,\"y\":20,\"width\":200,\"height\":300,\"url\":\"" + base
				+ "/act.html\",\"tip\":\"" + tip + "\"}");
		call("NewActivityWebView");
		return (WebView) game.findViewById(R.id.id_activity_webview);
	}

	/**
	 * Takes the client from the Robolectric shadow so tests can call its callbacks directly.
	 */
	private static WebViewClient client(WebView view) {
		return shadowOf(view).getWebViewClient();
	}

	/** 页面调用 ActWorker 的方法，如同 WebView 的 JS 桥（在另一线程）所做 */
	private static void page(WebView view, String method, final String arg) throws Exception {
		// Gets the object registered under the name ActWorker and calls the named one-String
		// method by reflection. join makes the call finish before the test goes on.
		final Object worker = shadowOf(view).getJavascriptInterface("ActWorker");
		final Method m = worker.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					m.invoke(worker, arg);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		t.start();
		t.join();
	}

	private static String read(WebResourceResponse r) throws Exception {
		InputStream in = r.getData();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void newActivityWebViewLoadsPageInItsFrameWithTheTip() throws Exception {
		WebView view = open("稍候");
		assertEquals(base + "/act.html", shadowOf(view).getLastLoadedUrl());
		View inner = game.findViewById(R.id.id_activity_webview_innerlayout);
		// Padding places the frame. Left and top are x=10 and y=20, right is the screen width
		// minus 10+200=210, and bottom is the screen height minus 20+300=320.
		int[] pad = { inner.getPaddingLeft(), inner.getPaddingTop(), inner.getPaddingRight(), inner.getPaddingBottom() };
		assertEquals(10, pad[0]);
		assertEquals(20, pad[1]);
		assertEquals(ActivityWebView.mScreenWidth - 210, pad[2]);
		assertEquals(ActivityWebView.mScreenHeight - 320, pad[3]);
		// Moving to (30,40) at 100x50 gives a right padding of width minus 130 and a bottom
		// padding of height minus 90.
		ActivityWebView.getInstance().changeWebViewPosAndSize(30, 40, 100, 50);
		assertEquals(ActivityWebView.mScreenWidth - 130, inner.getPaddingRight());
		assertEquals(ActivityWebView.mScreenHeight - 90, inner.getPaddingBottom());

		// Page start shows a progress dialog with the tip text, and page finish hides it.
		client(view).onPageStarted(view, base + "/act.html", null);
		ProgressDialog tip = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertEquals("稍候", shadowOf(tip).getMessage());
		client(view).onPageFinished(view, base + "/act.html");
		assertFalse(tip.isShowing());
	}

	@Test
	public void setUrlAndJsRenderLoadInTheView() throws Exception {
		WebView view = open("");
		param("SetActivityWebViewUrl", "{\"url\":\"" + base + "/next.html\"}");
		call("SetActivityWebViewUrl");
		assertEquals(base + "/next.html", shadowOf(view).getLastLoadedUrl());

		param("callActJSRenderMethodByLua", "{\"param\":\"{a:1}\"}");
		call("callActJSRenderMethodByLua");
		// Lua's param is placed as a double-quoted string argument of BOY.svrResponse.
		assertEquals("javascript:BOY.svrResponse(\"{a:1}\")", shadowOf(view).getLastLoadedUrl());
		// a quote or a line break stays inside the string that the page gets
		param("callActJSRenderMethodByLua", new JSONObject().put("param", "it's\nok").toString());
		call("callActJSRenderMethodByLua");
		// The line break reaches the page as the two characters backslash and n, and the single
		// quote stays as it is.
		assertEquals("javascript:BOY.svrResponse(\"it's\\nok\")", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void goBackTellsLuaStateZeroOnlyWithoutHistory() throws Exception {
		WebView view = open("");
		// With no history the view cannot go back, so Lua hears State 0 under GoBackWebViewUrl.
		call("GoBackActivityWebView");
		assertEquals(0, new JSONObject(result("GoBackWebViewUrl")).getInt("State"));

		// heard is cleared so the earlier event cannot satisfy the check below. Once the view can
		// go back, it navigates itself and sends Lua nothing.
		heard.clear();
		shadowOf(view).setCanGoBack(true);
		call("GoBackActivityWebView");
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(heard.contains("GoBackWebViewUrl"));
	}

	@Test
	public void delActivityViewRemovesViewAndLayouts() throws Exception {
		WebView first = open("");
		WebView view = open("");
		// Opening a second view destroys the first, so only one exists at a time.
		assertTrue(shadowOf(first).wasDestroyCalled());
		call("DelActivityView");
		assertTrue(shadowOf(view).wasDestroyCalled());
		// Deleting removes both the WebView and its outer layout from the activity.
		assertNull(game.findViewById(R.id.id_activity_webview));
		assertNull(game.findViewById(R.id.id_activity_webview_outterlayout));
	}

	@Test
	public void pageSendReachesLua() throws Exception {
		WebView view = open("");
		page(view, "send", "{\"cmd\":\"sign\"}");
		// send runs on another thread, so the test waits up to 2000 ms for the event. Lua gets the
		// page's string unchanged under param.
		waitFor("onJSActWorkerMethodBeenCalled", 2000);
		assertEquals("{\"cmd\":\"sign\"}", new JSONObject(result("onJSActWorkerMethodBeenCalled")).getString("param"));
	}

	@Test
	public void loadErrorTellsLuaAndShowsToast() throws Exception {
		WebView view = open("");
		client(view).onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", base + "/act.html");
		// idle runs the queued main-thread work before the event and the toast are checked.
		idle();
		JSONObject err = new JSONObject(result("WebViewLoadUrlError"));
		assertEquals(WebViewClient.ERROR_HOST_LOOKUP, err.getInt("errorCode"));
		assertEquals(base + "/act.html", err.getString("failingUrl"));
		assertEquals(game.getString(R.string.activity_webview_load_activity_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cdnFileIsFetchedOncePerVersion() throws Exception {
		WebView view = open("");
		WebViewClient c = client(view);
		String js = base + "/cdn/js/a.js";
		// 页面尚未告知CDN：不缓存
		assertNull(c.shouldInterceptRequest(view, js + "?v=1"));
		// init gives the worker the CDN prefix, and only URLs under it become candidates for
		// caching.
		page(view, "init", base + "/cdn/");

		// The first request for a version is fetched from the server (hit 1). The same URL again
		// is served from the cache, so hits stays at 1, and the MIME type follows the .js
		// extension.
		WebResourceResponse first = c.shouldInterceptRequest(view, js + "?v=1");
		assertEquals("application/javascript", first.getMimeType());
		assertEquals("body 1 of /cdn/js/a.js?v=1", read(first));
		assertEquals("body 1 of /cdn/js/a.js?v=1", read(c.shouldInterceptRequest(view, js + "?v=1")));
		assertEquals(1, hits.get());

		// A new query version counts as a new file: it costs one more fetch, and the repeat is
		// cached again.
		assertEquals("body 2 of /cdn/js/a.js?v=2", read(c.shouldInterceptRequest(view, js + "?v=2")));
		assertEquals("body 2 of /cdn/js/a.js?v=2", read(c.shouldInterceptRequest(view, js + "?v=2")));
		assertEquals(2, hits.get());

		// CDN之外、没有版本号、不是静态资源：交还WebView
		assertNull(c.shouldInterceptRequest(view, base + "/other/b.js?v=1"));
		assertNull(c.shouldInterceptRequest(view, base + "/cdn/js/b.js"));
		assertNull(c.shouldInterceptRequest(view, base + "/cdn/page.html?v=1"));
		// None of the three pass-through requests reached the server.
		assertEquals(2, hits.get());
	}
}
