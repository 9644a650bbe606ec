package com.lanveria.entity.pay.smspay;

public class HuaFuBaoPayConfig {

	public final static int BASE_ID = 0;
	public static final int RQF_PAY = 1;
	public static final int RQF_INSTALL_CHECK = 2;

	public final static String PAY_PLUGIN_NAME = "huafubaopsV1.1.5_0002.apk";

	public final static String server_url = "http://payment.umpay.com/hfwebbusi/pay/wxVersionUpdate.do";

}
