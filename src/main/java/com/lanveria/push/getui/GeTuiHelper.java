package com.lanveria.push.getui;

public class GeTuiHelper {
	public static void getCurrentGetuiClientIdForLua() {
	}
}
