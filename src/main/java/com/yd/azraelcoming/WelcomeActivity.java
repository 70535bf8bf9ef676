/*
 * Start-up screen that makes sure a token exists before MainActivity opens. If neither a user
 * login nor an earlier device login is recorded in preferences, it posts a signed device login and
 * saves the returned Token, UserID and a MacLand flag in "mac", then opens MainActivity 100 ms
 * later. If a login is already recorded, onResume schedules the same opening after 2000 ms. It
 * also sets up image and database helpers, loads the face text on a background thread, and
 * restarts the push service when the user has turned pushes on.
 */
package com.yd.azraelcoming;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yd.azraelcoming.face.FaceConversionUtil;
import com.yd.azraelcoming.service.GetPushService;
import com.yd.azraelcoming.utils.UrlContant;
import com.yd.azraelcoming.xutilshelper.AllBitmapHelper;
import com.yd.azraelcoming.xutilshelper.DBHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	private String TAG = "WelcomeActivity";
	/**
	 * Any message opens MainActivity and closes this screen; both the timer in onResume and a
	 * successful device login end here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			startActivity(MainActivity.class);
			finish();
		};
	};
	private SharedPreferences spf;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		requestQueue = MyApplication.requestQueue;
		// On a first launch onResume schedules nothing, so the screen leaves only through the
		// login answer below.
		if (!isLand()) {
			macLand();
		}
		AllBitmapHelper.initUtils(this);
		DBHelper.initUtils(this);
		// Loaded off the main thread so the splash screen can show meanwhile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(
						getApplicationContext());
			}
		}).start();
		spf = getSharedPreferences("Push", MODE_PRIVATE);
		boolean isPush = spf.getBoolean("isPush", false);
		if (isPush) {
			Intent serIntent = new Intent(this, GetPushService.class);
			// Stops any running instance first, so the service is started again from scratch.
			stopService(serIntent);
			startService(serIntent);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLand()) {
			// A return to the screen during the wait starts it again instead of queueing a second
			// opening of MainActivity.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	private boolean isLand() {
		SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
		boolean land = spf.getBoolean("isLand", false);
		SharedPreferences spf_mac = getSharedPreferences("mac", MODE_PRIVATE);
		boolean macLand = spf_mac.getBoolean("MacLand", false);
		// Either a user login or a device login counts as logged in.
		return land || macLand;

	}

	private void macLand() {
		// A LinkedHashMap keeps the keys in the order they were put when getSignUrl walks them.
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		String Sign = UrlContant.getSignUrl(map);
		// Added after signing, so Sign is not part of the signed data.
		map.put("Sign", Sign);
		// A refusal or an unreadable answer gets the same retry dialog as a failed request.
		final Response.ErrorListener failed = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						WelcomeActivity.this);
				alert.setTitle("Mac登陆失败")
						.setMessage("请检查您的网络连接是否正常")
						.setPositiveButton("重试",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Each retry builds and sends a fresh request.
										macLand();
										dialog.dismiss();
									}
								})
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										finish();
										dialog.dismiss();
									}
								});
				alert.create().show();
			}
		};
		StringRequest stringRequest = new StringRequest(Method.POST,
				UrlContant.login_Mac, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "Mac: response received");
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);

							if (1 == jsonObject.getInt("result")) {
								JSONObject dataObject = jsonObject
										.getJSONObject("data");
								SharedPreferences spf_mac = getSharedPreferences(
										"mac", MODE_PRIVATE);
								Editor editor = spf_mac.edit();
								editor.putString("Token",
										dataObject.getString("Token"));
								editor.putString("UserID",
										dataObject.getString("UserID"));
								editor.putBoolean("MacLand", true);
								editor.commit();
								// MacLand makes isLand true from now on, so later launches take
								// the timer path in onResume.
								handler.sendEmptyMessageDelayed(0, 100);
							} else {
								// The listener never reads its argument, so null is passed.
								failed.onErrorResponse(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							failed.onErrorResponse(null);
						}
					}
				}, failed) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
}
