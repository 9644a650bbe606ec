/*
 * Stand-in for the HuaFuBao SDK (billing is not here): it answers unpaid.
 */
package com.umpay.huafubao;

import android.app.Activity;

import java.util.Map;

public class Huafubao {
	public Huafubao(Activity activity, HuafubaoListener listener) {
	}

	public void setRequest(Map<String, String> request, boolean b) {
	}
}
