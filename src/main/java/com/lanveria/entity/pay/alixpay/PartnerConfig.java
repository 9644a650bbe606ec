/*
 * Compile-time Alipay settings: partner and seller ids checked by checkInfo and written into
 * orders, the merchant signing key, Alipay's public key, and the plugin file name.
 */
package com.lanveria.entity.pay.alixpay;

public class PartnerConfig {

	//合作伙伴ID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";

	//支付宝账号
	public static final String SELLER = "YOUR_ALIPAY_PARTNER_ID";

	//商户平台商户私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	//支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC=	"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpW4glPcDMqhO0fNwBZvpkibwVmST/Yl2fRt3YbghJVjLHSulBjZjfnYbAXBGAW539+W09Xb+SIlUH4OLom65CG/Tt4IxMujDlbzec8zhBu9MhccpySNZTow4KC8yPK8QY2ZoJRR4Ar0ul4JvOC9n2Foj+DGE+8OHBuZtMQtQGJwIDAQAB";

	//远程安全插件名
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";
}
