/*
 * Tests Game's screen and system calls from the Lua side: each test writes the method's parameter
 * into the shared dictionary, fires the call through LuaHarness (which also runs the main looper),
 * then checks Robolectric shadows of dialogs, web views, window attributes, toasts and started
 * intents. page builds the JSON that NewWebView and showTermsOfService read, webView finds the
 * game's web view in the window's view tree, and tip reads the text that a loading dialog shows.
 * Several tests depend on earlier calls in the same test, such as sendFeedbackInfo storing HTML
 * that a later ShowView or NewWebView displays.
 */
package com.lanveria.engineddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.engineddz.cps.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class GameScreensTest extends LuaHarness {

	/**
	 * Geometry and the empty tip are fixed; only url and context vary, and an empty url makes the
	 * game show HTML chosen by context instead of loading a page.
	 */
	private static String page(String url, String context) throws Exception {
		return new JSONObject().put("x", 10).put("y", 20).put("width", 300).put("height", 200)
				.put("url", url).put("tip", "").put("context", context).toString();
	}

	/** The last web view that the game shows, or null. */
	private static WebView webView(View view) {
		// Depth-first search: a web view is returned as soon as it is reached, so its own children
		// are never searched.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		WebView found = null;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView child = webView(group.getChildAt(i));
				// A later child's match replaces an earlier one, but a later subtree with no web
				// view does not clear an earlier match, so the last web view in tree order wins.
				found = child != null ? child : found;
			}
		}
		return found;
	}

	private WebView webView() {
		// Searching from the decor view also finds views added outside android.R.id.content.
		return webView(game.getWindow().getDecorView());
	}

	private static String tip(Dialog dialog) {
		// The cast fails if the dialog has no loading_scene_txt view, so this fits only dialogs
		// built with that layout.
		return ((TextView) dialog.findViewById(R.id.loading_scene_txt)).getText().toString();
	}

	@Test
	public void closeStartScreenRemovesIt() {
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The start screen is taken to be the last child of the content frame, the one drawn on
		// top.
		View start = content.getChildAt(content.getChildCount() - 1);
		call("CloseStartScreen");
		// A removed view has no parent, so a null parent shows that CloseStartScreen detached it.
		assertNull(start.getParent());
	}

	@Test
	public void loadingSceneShowsTextThenGoes() {
		// ShowLoadingScene takes its text from the showProgressDialog entry, not from an entry
		// under its own name.
		param("showProgressDialog", "正在连接");
		call("ShowLoadingScene");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LanveriaProgressDialog && dialog.isShowing());
		assertEquals("正在连接", tip(dialog));
		call("HideLoadingScene");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void downloadFileDialogShowsTipsThenGoes() {
		set("showDownloadFileDialog", "tips", "下载中");
		// The tip text is read from the "tips" key, not from a key ending in _parm.
		call("showDownloadFileDialog");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("下载中", tip(dialog));
		call("closeDownloadFileDialog");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webViewLoadsShowsHidesAndGoes() throws Exception {
		param("NewWebView", page("https://example.org/a", ""));
		call("NewWebView");
		WebView web = webView();
		assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());

		// SetWebViewUrl needs only a url and reloads the web view that already exists.
		param("SetWebViewUrl", "{\"url\":\"https://example.org/b\"}");
		call("SetWebViewUrl");
		assertEquals("https://example.org/b", shadowOf(web).getLastLoadedUrl());

		// HideView takes no parameter and sets GONE rather than removing the view.
		call("HideView");
		assertEquals(View.GONE, web.getVisibility());
		param("sendFeedbackInfo", "{\"faqhtml\":\"<p>faq</p>\",\"helphtml\":\"<p>help</p>\"}");
		// This stores the faq and help HTML that the later ShowView with context "faq" displays.
		call("sendFeedbackInfo");
		param("ShowView", "{\"context\":\"faq\"}");
		call("ShowView");
		assertEquals(View.VISIBLE, web.getVisibility());
		// With context "faq", ShowView loads the stored faq HTML as data instead of a URL.
		assertEquals("<p>faq</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		call("DelView");
		assertEquals(View.GONE, web.getVisibility());
		// After DelView the view has left the window as well as being hidden.
		assertNull(webView());
		// Calling ShowView with no web view left must not throw; the test passes only if this
		// returns.
		call("ShowView");
	}

	@Test
	public void termsOfServiceOpenInTheWebView() throws Exception {
		param("showTermsOfService", page("https://example.org/terms", ""));
		call("showTermsOfService");
		assertEquals("https://example.org/terms", shadowOf(webView()).getLastLoadedUrl());
	}

	@Test
	public void emptyUrlShowsFaqHelpOrTheContextHtml() throws Exception {
		param("sendFeedbackInfo", "{\"faqhtml\":\"<p>faq</p>\",\"helphtml\":\"<p>help</p>\"}");
		call("sendFeedbackInfo");
		// Contexts "faq" and "help" select the HTML stored by sendFeedbackInfo; any other context
		// is itself loaded as HTML, as "<b>hi</b>" shows.
		String[][] cases = { { "faq", "<p>faq</p>" }, { "help", "<p>help</p>" }, { "<b>hi</b>", "<b>hi</b>" } };
		WebView last = null;
		for (String[] c : cases) {
			param("NewWebView", page("", c[0]));
			call("NewWebView");
			// Each new NewWebView destroys the view it replaces.
			assertTrue(last == null || shadowOf(last).wasDestroyCalled());
			last = webView();
			ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView()).getLastLoadDataWithBaseURL();
			assertEquals(c[1], loaded.data);
			assertEquals("text/html", loaded.mimeType);
		}
	}

	@Test
	public void goBackWalksHistoryOrTellsLuaThereIsNone() throws Exception {
		param("NewWebView", page("https://example.org/a", ""));
		call("NewWebView");
		call("GoBackWebView");
		assertTrue(heard.contains("GoBackWebViewUrl"));
		// With no history, GoBackWebView does not navigate; it reports event GoBackWebViewUrl with
		// State 0.
		assertEquals(0, new JSONObject(result("GoBackWebViewUrl")).getInt("State"));

		// the player followed a link inside the page
		heard.clear();
		shadowOf(webView()).pushEntryToHistory("https://example.org/a");
		// Two history entries give the web view a page to go back to.
		shadowOf(webView()).pushEntryToHistory("https://example.org/b");
		call("GoBackWebView");
		// When the web view can go back it navigates itself and Lua hears nothing.
		assertFalse(heard.contains("GoBackWebViewUrl"));
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
	}

	@Test
	public void badJsonChangesNothing() throws Exception {
		param("NewWebView", page("https://example.org/a", ""));
		call("NewWebView");
		WebView web = webView();
		// This JSON has only a url, with no geometry or context, and the existing web view stays
		// in place.
		param("NewWebView", "{\"url\":\"https://example.org/x\"}");
		call("NewWebView");
		assertSame(web, webView());

		float before = game.getWindow().getAttributes().screenBrightness;
		// A value that does not parse as a number leaves the brightness unchanged.
		param("changeBrightness", "bright");
		call("changeBrightness");
		assertEquals(before, game.getWindow().getAttributes().screenBrightness, 0f);

		param("openWebPage", "not json");
		call("openWebPage");
		// Bad JSON starts no activity and shows no toast.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());

		// autoDial dials "0" when its JSON is bad
		param("autoDial", "not json");
		call("autoDial");
		assertEquals("tel:0", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void changeBrightnessSetsTheWindow() {
		param("changeBrightness", "0.3");
		call("changeBrightness");
		// The string "0.3" becomes the window's screenBrightness; the delta allows for float
		// rounding.
		assertEquals(0.3f, game.getWindow().getAttributes().screenBrightness, 0.0001f);
	}

	@Test
	public void autoDialOpensTheDialer() {
		param("autoDial", "{\"tel\":\"400-800-1234\"}");
		call("autoDial");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// Dashes are removed from the number: "400-800-1234" becomes "tel:4008001234".
		assertEquals("tel:4008001234", intent.getDataString());
	}

	@Test
	public void openWebPageOpensTheBrowser() {
		param("openWebPage", "{\"url\":\"https://example.org/news\"}");
		call("openWebPage");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/news", intent.getDataString());
	}

	@Test
	public void openSMSListOpensMessaging() {
		call("openSMSList");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertEquals("vnd.android-dir/mms-sms", intent.getType());
	}

	@Test
	public void noAppForDialOrBrowserShowsTheToasts() {
		// With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
		// activity handles, so the game falls back to its toasts.
		shadowOf(game.getApplication()).checkActivities(true);
		param("autoDial", "{\"tel\":\"4008001234\"}");
		call("autoDial");
		assertEquals(game.getString(R.string.not_support_telephone), ShadowToast.getTextOfLatestToast());
		param("openWebPage", "{\"url\":\"https://example.org/news\"}");
		call("openWebPage");
		assertEquals(game.getString(R.string.browser_cannot_find), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateApkOpensTheUrlAndClosesTheGame() {
		// updateAPK's parameter is a bare URL, not JSON.
		param("updateAPK", "https://example.org/ddz.apk");
		call("updateAPK");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/ddz.apk", intent.getDataString());
		// Opening the download URL also finishes the game activity.
		assertTrue(game.isFinishing());
	}

	@Test
	public void installApkStartsThePackageInstaller() {
		param("installAPK", "/sdcard/ddz/new.apk");
		call("installAPK");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file:///sdcard/ddz/new.apk", intent.getDataString());
	}
}
