/*
 * Profile screen for account, age and city, with links to push settings and updates. isLand reads
 * the "Land" preferences and also stores the current Token, which post puts into every request. So
 * isLand must run before post, as showUser and startForResult ensure. startForResult sends a
 * logged-out user to LandActivity instead of the requested screen. onActivityResult reloads the
 * profile after account changes and sends a new birthday or city to the server through updateUser.
 */
package com.yd.azraelcoming.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myentity.UserMessage;
import com.yd.azraelcoming.utils.MyDateUtils;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的：登录后显示账号、年龄、所在城市并可修改；消息设置、版本更新、退出登录。未登录时账号行进入登录
 */
public class MineActivity extends BaseActivity {
	private static String TAG = "MineActivity";
	/**
	 * Request codes for startActivityForResult, told apart again in onActivityResult.
	 */
	private static final int AGE = 1, CITY = 2, ACCOUNT = 3;
	private TextView tv_userName, tv_age, tv_city;
	private RequestQueue requestQueue;
	private String Token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		requestQueue = MyApplication.requestQueue;
		initViews();
		initEvents();
		showUser();
	}

	@Override
	protected void initViews() {
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_city = (TextView) findViewById(R.id.tv_city);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View.OnClickListener account = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches use ACCOUNT, so returning from login or logout re-runs showUser;
				// no extra is passed (key and value null).
				startForResult(isLand() ? QuitActivity.class : LandActivity.class, ACCOUNT, null, null);
			}
		};
		findViewById(R.id.ll_userIcon).setOnClickListener(account);
		findViewById(R.id.rl_tuichudenglu).setOnClickListener(account);
		findViewById(R.id.ll_age).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startForResult(GetAgeActivity.class, AGE, "Age", tv_age.getText().toString());
			}
		});
		findViewById(R.id.ll_city).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startForResult(GetCityActivity.class, CITY, "Address", tv_city.getText().toString());
			}
		});
		findViewById(R.id.rl_xiaoxishezhi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(SetPushActivity.class);
			}
		});
		findViewById(R.id.rl_banbengenxin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UpdateActivity.class);
			}
		});
	}

	/** Opens a screen of the user; logged out, LandActivity opens instead. */
	private void startForResult(Class<?> cls, int requestCode, String key, String value) {
		// The request code is forced to ACCOUNT as well, so a successful login reloads the profile
		// instead of being read as an age or city result.
		if (!isLand()) {
			cls = LandActivity.class;
			requestCode = ACCOUNT;
		}
		Intent intent = new Intent(this, cls);
		intent.putExtra(key, value);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen changes nothing, whichever screen it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == ACCOUNT) {
			showUser();
		} else if (requestCode == AGE && !TextUtils.isEmpty(data.getStringExtra("Birthday"))) {
			// An empty Birthday means no date was picked: nothing changed.
			tv_age.setText(data.getStringExtra("Age"));
			updateUser("Birthday", data.getStringExtra("Birthday"));
		} else if (requestCode == CITY) {
			// The city shown is updated at once, before the server confirms it; updateUser only
			// reports the outcome in a toast.
			tv_city.setText(data.getStringExtra("City"));
			updateUser("LiveCity", data.getStringExtra("City"));
		}
	}

	private void showUser() {
		if (!isLand()) {
			tv_userName.setText("点击登录");
			tv_age.setText("");
			tv_city.setText("");
			return;
		}
		// isLand has just set Token, so this request carries the current session.
		post(UrlContant.user_Message, null, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (1 == object.getInt("result")) {
						UserMessage user = new UserMessage();
						user.parseMessage(object.getJSONObject("data"));
						tv_userName.setText(user.getPhoneNum());
						tv_age.setText(getAge(user.getBirthday()));
						tv_city.setText(user.getLiveCity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Years between the birth year of "yyyy-MM-dd" and now, as GetAgeActivity counts them; "" when
	 * there is no birthday.
	 */
	private String getAge(String birthday) {
		// A birthday shorter than 4 characters has no year and yields an empty age; otherwise its
		// first four characters must be digits or parseInt throws.
		if (TextUtils.isEmpty(birthday) || birthday.length() < 4) {
			return "";
		}
		int year = Integer.parseInt(new MyDateUtils().getCurrntTime("yyyy"));
		// Only the years count: a birth year 30 below the current year gives "30岁", whatever the
		// month and day.
		return (year - Integer.parseInt(birthday.substring(0, 4))) + "岁";
	}

	private void updateUser(String key, String value) {
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put(key, value);
		post(UrlContant.user_Message_Update, extra, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				// Stays false when the answer cannot be parsed, so a malformed reply reports as
				// not saved.
				boolean saved = false;
				try {
					saved = 1 == new JSONObject(response).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(MineActivity.this, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void post(String url, Map<String, String> extra, Response.Listener<String> listener) {
		// Common parameters of every profile request; Token is whatever isLand last read, possibly
		// null.
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		map.put("Token", Token);
		if (extra != null) {
			map.putAll(extra);
		}
		// The Sign covers the common fields and any extra ones, and is added last.
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		requestQueue.add(new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MineActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		});
	}

	private boolean isLand() {
		SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
		// This side effect keeps the Token field current for post.
		Token = spf.getString("Token", null);
		return spf.getBoolean("isLand", false);
	}
}
