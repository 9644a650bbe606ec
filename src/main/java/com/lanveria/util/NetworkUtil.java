package com.lanveria.util;

import android.content.Context;

public class NetworkUtil {
	public static int getNetworkType(Context context) {
		return 0;
	}
}
