/* Stand-in for the WeChat SDK's WXAPIFactory, written for this project: WeChat is a host app that is
 * not here, so the API it makes keeps the requests it is given (lastRequest) and reads WeChat's
 * answers from the intent that starts WXEntryActivity. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	/** The last request handed to any API made here. */
	public static BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// The real SDK returns false when WeChat cannot take the request; this one stores
				// it and always returns true.
				lastRequest = req;
				return true;
			}
		};
	}
}
