/*
 * Handles the result WeChat sends back after a share: onCreate passes the launching intent to the
 * WeChat API, which calls onResp with the outcome. onResp shows a toast for denied, cancelled or
 * successful results and closes the activity. On success, getShareCount first loads the stored
 * Token through isLand, then posts a signed request for the shared article. When the server
 * accepts it, the returned count is handed to SishenAdapter.
 */
package com.yd.azraelcoming.wxapi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.essence.ShareActivity;
import com.yd.azraelcoming.essence.SishenAdapter;
import com.yd.azraelcoming.utils.UrlContant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private String TAG = "WXEntryActivity";
	private String Token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);  
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes other than these three reach default, so they show no toast and send no request.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
			getShareCount();
			break;
		default:
			break;
		}
		// Runs for every result code, so the activity shows nothing itself beyond the toast.
		finish();
	}
	
	
	//分享微信结果处理
	public void getShareCount() {
		// Called only to fill Token before it goes into the map below; the boolean it returns is
		// ignored.
		isLand();
		// The app's queue: the answer comes after this activity has closed.
		RequestQueue mQueue = MyApplication.requestQueue;
		// A LinkedHashMap keeps insertion order, both when getSignUrl reads the entries and when
		// the request body is built. Token may be null if no preference has stored one.
		final Map<String,String> map = new LinkedHashMap<String , String>();
		//添加相应的参数
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		map.put("Token", this.Token);
		map.put("ArticleID", ShareActivity.ArticleID+"");
		String Sign = UrlContant.getSignUrl(map);
		// Sign is computed from the four entries above and added afterwards, so it is not part of
		// its own input.
		map.put("Sign", Sign);
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlContant.shareUrl,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The server's new count goes to the share count that was tapped.
				try {
					JSONObject obj = new JSONObject(response);
					// Only result 1 updates the count; other results are ignored, and unparsable
					// JSON is just printed.
					if (1 == obj.getInt("result")) {
						SishenAdapter.addShareCount(obj.getJSONObject("data").getInt("Count"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			// Network failures are dropped without any message.
			@Override
			public void onErrorResponse(VolleyError error) {
			}

		}){
			@Override
			protected Map<String, String> getParams() {
				//map里面已经封装好了，将参数传进去就行了
				return map;
			};
		};
		mQueue.add(stringRequest);
	}
	
	/**
	 * Reads the boolean "isLand" from the "Land" preferences. When it is true, Token comes from
	 * "Land"; otherwise from the "mac" preferences; it is null when the chosen file has no value.
	 */
	private boolean isLand(){
		SharedPreferences spf = this.getSharedPreferences("Land", MODE_PRIVATE);
		boolean isLand = spf.getBoolean("isLand", false);
		if (isLand) {
			this.Token = spf.getString("Token", null);
			} else {
				spf = this.getSharedPreferences("mac", MODE_PRIVATE);
				this.Token = spf.getString("Token", null);
				}
		return isLand;
	}
}
