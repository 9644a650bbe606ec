/*
 * Stand-in for the Skymobi pay SDK's order to sign (billing is not here).
 */
package com.skymobi.pay.sdk;

public class SkyPaySignerInfo {
	private String merchantPasswd;
	private String merchantId;
	private String appId;
	private String appName;
	private String appVersion;
	private String payType;
	private String price;
	private String orderId;

	public void setMerchantPasswd(String merchantPasswd) {
		this.merchantPasswd = merchantPasswd;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	String toSignString() {
		return "merchantId=" + merchantId + "&appId=" + appId + "&appName=" + appName + "&appVersion="
				+ appVersion + "&payType=" + payType + "&price=" + price + "&orderId=" + orderId;
	}
}
