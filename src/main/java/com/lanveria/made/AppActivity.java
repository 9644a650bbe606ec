package com.lanveria.made;

import android.os.Bundle;
import android.util.DisplayMetrics;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity on the engine: the engine's Lua dictionaries and call_lua are its inherited
 * statics.
 */
public class AppActivity extends Cocos2dxActivity {
	public static AppActivity mActivity;
	public Cocos2dxGLSurfaceView mGLView;
	public int mWidth;
	public int mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
		super.onCreate(savedInstanceState);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		mGLView = super.onCreateView();
		return mGLView;
	}

	/**
	 * Lua runs on the engine's GL thread, so every call into Lua goes through here.
	 */
	public void runOnLuaThread(Runnable runnable) {
		runOnGLThread(runnable);
	}
}
