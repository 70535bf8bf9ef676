/*
 * Screen that, on creation, reads the stored Token and UserID and posts one signed request for
 * safety manual SMID "1". The answer is only logged, the error listener does nothing, and
 * initViews and initEvents are empty.
 */
package com.yd.azraelcoming.essence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.LinkedHashMap;
import java.util.Map;

public class SafeManualActivity extends BaseActivity {
	
	private RequestQueue requestQueue;
	private String Token;
	private String UserID;
	
	private String TAG="SafeManualActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safemanual);
		
		requestQueue=MyApplication.requestQueue;
		// Must come before loadDataFromNet, which puts Token into the signed map.
		isLand();
		
		loadDataFromNet();
	}

	@Override
	protected void initViews() {
		
		
	}

	@Override
	protected void initEvents() {
		
		
	}
	
	
	public void loadDataFromNet(){
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		map.put("Token", Token);
		map.put("SMID", "1");
		// Sign covers AppSource, Mac, Token and SMID, in insertion order, and is added last.
		String Sign=UrlContant.getSignUrl(map);
		map.put("Sign",Sign );
		
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlContant.safeManual, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {}
				}) {
			// Volley posts these entries as form fields.
			protected Map<String, String> getParams() {
				return map;
			}
		};
		requestQueue.add(stringRequest);
		
	}
	
	/**
	 * Reads Token and UserID from the "Land" preferences when their isLand flag is set, otherwise
	 * from "mac". Either value may be null here when nothing is stored.
	 */
	private boolean isLand() {
		SharedPreferences spf = this.getSharedPreferences("Land", Context.MODE_PRIVATE);
		boolean isLand = spf.getBoolean("isLand", false);
		if (isLand) {
			Token = spf.getString("Token", null);
			UserID = spf.getString("UserID", null);
		} else {
			SharedPreferences spf_mac = this.getSharedPreferences("mac", Context.MODE_PRIVATE);
			Token = spf_mac.getString("Token", null);
			UserID = spf_mac.getString("UserID", null);
		}
		return isLand;
	}

}
