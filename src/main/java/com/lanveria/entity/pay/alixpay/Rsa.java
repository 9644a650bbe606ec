package com.lanveria.entity.pay.alixpay;

public class Rsa {
	public static String sign(String content, String privateKey) {
		return null;
	}
}
