/*
 * Signs text with SHA1withRSA and verifies such signatures, taking keys as Base64 text: PKCS8 for
 * the private key, X509 for the public key. Both methods hash the content's UTF-8 bytes. They
 * return null or false on any failure instead of throwing.
 */
package com.lanveria.entity.pay.alixpay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class Rsa {
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * 用商户私钥(PKCS8, Base64)对内容签名，返回Base64的签名；私钥不可用时返回null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			// Both sides must hash the same bytes; both methods use UTF-8 so signature and check
			// agree.
			signature.update(content.getBytes("utf-8"));
			// NO_WRAP keeps the signature on one line with no newline characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 用支付宝公钥(X509, Base64)验证签名
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));
			// A malformed key, bad Base64 or wrong signature length lands in the catch and returns
			// false.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
