/*
 * Shows one web page over the game activity, framed inside a screen-sized layout by padding, and
 * lets the game open, reload, show, hide, step back through and remove it. newWebView parses a
 * JSON command, removes any earlier page through delView, builds the WebView inside two nested
 * RelativeLayouts, adds them to the activity and then loads a URL or inline HTML. The other
 * methods act on the static mWebView and do nothing while it is null, so newWebView has to run
 * first. goBackWebView reports to Lua, through HandlerManager, when there was no history left to
 * go back through.
 */
package com.lanveria.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.lang.reflect.Method;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebView {

    /**
     * Static, so each newWebView call replaces the view that the other methods act on, after
     * closing the previous one.
     */
    private static WebView mWebView;
    ProgressDialog progressBar;
    /**
     * mInnerlayout holds the WebView and frames it with padding. mOutterlayout wraps it, so
     * delView can detach both with one removeView.
     */
    private RelativeLayout mInnerlayout, mOutterlayout;
    /**
     * Screen size in pixels, set by init and used to turn a page rectangle into right and bottom
     * padding.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;
    /**
     * Built when the class is first loaded. The constructor reads the display of
     * AppActivity.mActivity, so that activity must already be set by then.
     */
    public static EmbedWebView instance = new EmbedWebView();
    /**
     * Prefix that shouldOverrideUrlLoading tests for at position 0 to decide which links the
     * WebView keeps.
     */
    public static String lanveriaSchemes = "lanveria://ddz/";

    public EmbedWebView() {
        init(AppActivity.mActivity);
    }

    /**
     * Reads the display size once. A later change of orientation or size is not seen unless init
     * runs again.
     */
    public void init(AppActivity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
    }

    /**
     * Expects JSON with integer x, y, width and height and string url, tip and context. If any key
     * is missing or has the wrong type, the call returns before the current page is touched. tip
     * must be present, but its value is discarded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void newWebView(String data) {
        int x, y;
        int width, height;
        String url;
        String context;
        try {
            JSONObject jsonResult = new JSONObject(data);
            x = jsonResult.getInt("x");
            y = jsonResult.getInt("y");
            width = jsonResult.getInt("width");
            height = jsonResult.getInt("height");
            url = jsonResult.getString("url");
            jsonResult.getString("tip");
            context = jsonResult.getString("context");
        } catch (JSONException e) {
            return;
        }
        // The previous page is removed first, so at most one embedded page exists at a time.
        delView(data);
        // While the game's GL view exists, the back key goes to that view, so back inside the page
        // acts as back in the game rather than moving through the page history.
        mWebView = new WebView(AppActivity.mActivity) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && AppActivity.mActivity.mGLView != null) {
                    AppActivity.mActivity.mGLView.onKeyDown(keyCode, event);
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                return result;
            }

        };
        mInnerlayout = new RelativeLayout(AppActivity.mActivity);
        mInnerlayout.addView(mWebView);
        // Padding turns the rectangle into insets. On a 1280x720 screen with x=100, y=50,
        // width=800 and height=600, the padding is left 100, top 50, right 1280-800-100=380 and
        // bottom 720-600-50=70. A rectangle that runs past the screen edge gives a negative right
        // or bottom padding.
        mInnerlayout.setPadding(x, y, mScreenWidth - width - x, mScreenHeight - height - y);
        mOutterlayout = new RelativeLayout(AppActivity.mActivity);
        mOutterlayout.addView(mInnerlayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The full-screen outer layout is added on top of the activity's existing content.
        AppActivity.mActivity.addContentView(mOutterlayout, params);

        // The game shows through around the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        try {
            // Called through reflection. Any failure is ignored
            // and the default overscroll stays.
            Method m = mWebView.getClass().getMethod("setOverScrollMode", int.class);
            m.invoke(mWebView, View.OVER_SCROLL_NEVER);
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        }
        
        // JavaScript on, zoom off, and overview mode so that the page fits the width of the view.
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
                // Focus is taken only while the view is visible, so a page that finishes loading
                // while hidden does not take key input.
                if (view.getVisibility() == View.VISIBLE) {
                    view.requestFocus();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // The failed page is replaced by loading an empty URL, and a short failure toast
                // is shown.
                mWebView.loadUrl("");
                Toast.makeText(AppActivity.mActivity, "请求活动失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean res = true;
                // Only URLs that start with the lanveria scheme are returned as not overridden, which
                // leaves them to the default WebView handling. Every other URL is loaded into this
                // same view and reported as handled.
                if (url.indexOf(lanveriaSchemes) != 0) {
                    view.loadUrl(url);
                } else {
                    res = false;
                    
                }
                return res;
            }
        });
        mWebView.setVisibility(View.VISIBLE);
        // Load source by priority: a non-empty url first, then the built-in FAQ or help HTML when
        // context is "faq" or "help", and otherwise context itself is loaded as HTML markup.
        if (url!=null&&!url.equals("")) {
            mWebView.loadUrl(url);
        } else if(context!=null && context.equals("faq")){
            mWebView.loadDataWithBaseURL(null,
                    FeedbackDAHelper.getFaqHtml(), "text/html", "utf-8", null);
        } else if(context!=null && context.equals("help")){
            mWebView.loadDataWithBaseURL(null,
                    FeedbackDAHelper.getHelpHtml(), "text/html", "utf-8", null);
        }
        else{
            mWebView.loadDataWithBaseURL(null,
                    context, "text/html", "utf-8", null);
        }
    }

    /**
     * Frames the page again the way newWebView does, from the screen size read at construction.
     */
    public void changeWebViewPosAndSize(int x, int y, int width, int height) {
        // Assumes newWebView has already built mInnerlayout. Before that, this call throws
        // NullPointerException.
        mInnerlayout.setPadding(x, y, mScreenWidth - width - x, mScreenHeight - height - y);
    }

    /**
     * Looked up through reflection. Any exception is swallowed and the view is left unchanged.
     */
    public static void setLayerType(WebView view) {
        try {
            Method m = WebView.class.getMethod("setLayerType", int.class, Paint.class);
            if (m != null) {
                m.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The page and its layouts leave the screen. After this, canGoBackWebView returns false, and
     * setWebViewUrl, showView and hideView do nothing until newWebView runs again. The data
     * argument is not read.
     */
    public void delView(String data) {

        // The view is hidden, its outer layout is detached from its parent, and only then is the
        // WebView destroyed.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            ((ViewGroup) mOutterlayout.getParent()).removeView(mOutterlayout);
            mWebView.destroy();
        }
        // Cleared even when it was already null, so later calls see no page.
        mWebView = null;
    }

    public void setWebViewUrl(String data) {
        String url = null;
        try {
            JSONObject jsonResult = new JSONObject(data);
            url = jsonResult.getString("url");
        } catch (JSONException e) {
        }

        if (mWebView != null) {
            // Made visible before loading, because hideView may have hidden it.
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url);
        }
    }

    public boolean canGoBackWebView() {
        return mWebView != null && mWebView.canGoBack();
    }
    boolean didGoBack;
    /**
     * didGoBack is set, and copied, before the task is posted. The Lua thread reads the copy and
     * sends "GoBackWebViewUrl" with State 0 only when there was no history to go back through.
     */
    public void goBackWebView() {
        if (canGoBackWebView()) {
            mWebView.goBack();
            didGoBack = true;
        } else {
            didGoBack = false;
        }
        final boolean wentBack = didGoBack;
        AppActivity.mActivity.runOnLuaThread(new Runnable() {
            
            @Override
            public void run() {
                if (!wentBack) {
                    // TreeMap keeps the JSON keys in sorted order.
                    TreeMap<String, Object> map = new TreeMap<String, Object>();
                    map.put("State", 0);
                    HandlerManager.getHandlerManager().luaCallEvent("GoBackWebViewUrl", new JsonUtil(map).toString());
                }     
            }
        });
    }

    /**
     * Loads the FAQ HTML when context is "faq" and the help HTML for any other value, including a
     * missing key or unparsable JSON, then shows the view. Unlike newWebView, it never loads a
     * URL.
     */
    public void showView(String data) {
        String context = null;
        if (mWebView == null) {
            return;
        }
        try {
            JSONObject jsonResult = new JSONObject(data);
            context = jsonResult.getString("context");

        } catch (JSONException e) {
        }

        if(context!=null && context.equals("faq")){
            mWebView.loadDataWithBaseURL(null,
                    FeedbackDAHelper.getFaqHtml(), "text/html", "utf-8", null);
        } else{
            mWebView.loadDataWithBaseURL(null,
                    FeedbackDAHelper.getHelpHtml(), "text/html", "utf-8", null);
        }
         
        mWebView.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        if (mWebView != null)
            mWebView.setVisibility(View.GONE);
    }


    public void hideLoading() {
        // Dismisses the dialog only when one exists and is showing.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

}
