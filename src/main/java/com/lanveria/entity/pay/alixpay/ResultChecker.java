/*
 * Cuts the result={...} section out of the payment service's answer, then reads its &-separated
 * fields. checkSign verifies the part before sign_type against the sign field with the stored
 * public key. getSuccess returns the success flag.
 */
package com.lanveria.entity.pay.alixpay;

/**
 * 解析安全支付服务的返回：resultStatus={..};memo={..};result={订单&success="true"&sign_type="RSA"&sign="..."}
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	// 验签用的支付宝公钥
	static String sAlipayPublic = PartnerConfig.RSA_ALIPAY_PUBLIC;

	private String mResult;

	public ResultChecker(String content) {
		int start = content.indexOf("result={");
		int end = content.lastIndexOf("}");
		// Here 8 is the length of "result={", and end is the last "}" in the whole text. For
		// example "resultStatus={9000};result={a=1&sign_type=\"RSA\"&sign=\"xyz\"}" gives
		// a=1&sign_type="RSA"&sign="xyz". Without the marker the body is "".
		mResult = (start < 0 || end < start + 8) ? "" : content.substring(start + 8, end);
	}

	/**
	 * 1: 验签失败，2: 验签通过，0: 返回里没有可验的签名
	 */
	public int checkSign() {
		// The signed content is everything before "&sign_type=", for example just a=1 above.
		int signContentEnd = mResult.indexOf("&sign_type=");
		String sign = getValue("sign");
		if (signContentEnd < 0 || sign == null) {
			return RESULT_INVALID_PARAM;
		}
		if (Rsa.doCheck(mResult.substring(0, signContentEnd), sign, sAlipayPublic)) {
			return RESULT_CHECK_SIGN_SUCCEED;
		}
		return RESULT_CHECK_SIGN_FAILED;
	}

	public String getSuccess() {
		return getValue("success");
	}

	private String getValue(String name) {
		for (String pair : mResult.split("&")) {
			if (pair.startsWith(name + "=")) {
				// Takes the first pair with the name and removes every double quote, so sign="xyz"
				// gives xyz.
				return pair.substring(name.length() + 1).replace("\"", "");
			}
		}
		return null;
	}
}
