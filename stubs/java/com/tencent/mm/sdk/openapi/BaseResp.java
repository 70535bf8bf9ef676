/* Stand-in for the WeChat SDK's BaseResp, written for this project: the answer WeChat hands back to
 * the app's WXEntryActivity. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	/** The intent extra in which WeChat puts the response code when it starts WXEntryActivity. */
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;
}
