/* Stand-in for the WeChat SDK's BaseReq, written for this project: WeChat is a host app that is not
 * here, so requests only go as far as the stand-in IWXAPI. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
