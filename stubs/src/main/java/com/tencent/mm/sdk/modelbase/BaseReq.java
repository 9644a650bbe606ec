/*
 * Stand-in for the WeChat SDK's request base (no WeChat here).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
