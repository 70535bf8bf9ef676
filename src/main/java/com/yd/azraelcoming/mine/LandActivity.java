/*
 * Logs the user in with a phone number and a password. The login button checks that neither field
 * is empty, hashes the password with JiaMiHelper.MD5Encode and calls land. land posts AppSource,
 * Mac, PhoneNum, Password and a Sign computed over them. On result 1 it stores the session in the
 * "Land" preferences and finishes with RESULT_OK, which MineActivity uses to reload the profile.
 * Any other result shows the server's msg; a network failure shows an error toast.
 */
package com.yd.azraelcoming.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.utils.UrlContant;
import com.yd.azraelcoming.xutilshelper.JiaMiHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号登录：成功后在 "Land" 中保存 isLand、Token、UserID、PhoneNum，并以 RESULT_OK 关闭
 */
public class LandActivity extends BaseActivity {
	private static String TAG = "LandActivity";
	private EditText et_nameNum;
	private EditText et_pw;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_land);
		requestQueue = MyApplication.requestQueue;
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		et_nameNum = (EditText) findViewById(R.id.et_nameNum);
		et_pw = (EditText) findViewById(R.id.et_pw);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_land).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone number is trimmed, so spaces in the password are part of it.
				String phone = et_nameNum.getText().toString().trim();
				String password = et_pw.getText().toString();
				if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
					Toast.makeText(LandActivity.this, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					land(phone, JiaMiHelper.MD5Encode(password));
				}
			}
		});
	}

	private void land(final String phone, String password) {
		// A LinkedHashMap keeps insertion order, so getSignUrl and the POST body see the
		// parameters in the order they are put.
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		map.put("PhoneNum", phone);
		map.put("Password", password);
		// The Sign is computed before it is added, so it covers only the four fields above it.
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		requestQueue.add(new StringRequest(Request.Method.POST, UrlContant.login_Phone,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject object = new JSONObject(response);
							if (1 == object.getInt("result")) {
								JSONObject data = object.getJSONObject("data");
								// commit writes synchronously, so the caller already finds isLand
								// and Token when it handles the result.
								SharedPreferences.Editor editor = getSharedPreferences("Land", MODE_PRIVATE).edit();
								editor.putBoolean("isLand", true);
								editor.putString("Token", data.getString("Token"));
								editor.putString("UserID", data.getString("UserID"));
								editor.putString("PhoneNum", phone);
								editor.commit();
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(LandActivity.this, object.optString("msg", "登录失败"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed answer shows nothing and leaves the user on this screen.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LandActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		});
	}
}
