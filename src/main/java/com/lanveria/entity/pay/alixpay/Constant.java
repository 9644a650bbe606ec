/*
 * Holds one Alipay server address as a shared constant.
 */
package com.lanveria.entity.pay.alixpay;

public class Constant {
	public final static String server_url = "https://msp.alipay.com/x.htm";
}
