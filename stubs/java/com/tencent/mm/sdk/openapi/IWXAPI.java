/* Stand-in for the WeChat SDK's IWXAPI, written for this project. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	/** Reads the answer WeChat put in the intent and hands it to the handler; false when there is none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Hands a request to WeChat; there is no WeChat here, so it is only kept and accepted. */
	boolean sendReq(BaseReq req);
}
