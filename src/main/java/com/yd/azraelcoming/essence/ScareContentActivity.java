/*
 * Topic detail screen. It shows the "topic" extra's author, title and emoji-decorated content as a
 * fixed list header, then the topic's comments, with an input bar at the bottom. Comments load
 * page by page through signed POST requests into dataList, which the adapter reads by reference.
 * Choosing a comment's reply stores it as parent through showPinToPin, so the next send carries
 * its ID as DirectParentCommentID. A successful send clears the box and the reply and reloads from
 * page 1. isLand refreshes Token from preferences before each request.
 */
package com.yd.azraelcoming.essence;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import com.yd.azraelcoming.face.FaceConversionUtil;
import com.yd.azraelcoming.mine.LandActivity;
import com.yd.azraelcoming.myentity.Comment;
import com.yd.azraelcoming.myentity.MyScareTopic;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情："topic" 的标题、内容和评论，底部评论框；点评论的回复按钮后下一条评论作为对它的回复
 */
public class ScareContentActivity extends BaseActivity {
	private static String TAG = "ScareContentActivity";
	private MyScareTopic topic;
	private ListView listView;
	private Adapter_ScareComment adapter;
	private List<Comment> dataList = new ArrayList<Comment>();
	private View rl_pinTopin;
	private TextView tv_pinToPin;
	private EditText et_sendmessage;
	private RequestQueue requestQueue;
	/**
	 * Set by isLand from shared preferences; it is null when no token is stored.
	 */
	private String Token;
	/** The comment the next comment answers, or null. */
	private Comment parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scare_content);
		requestQueue = MyApplication.requestQueue;
		// Read before initViews, which needs it to fill the header.
		topic = getIntent().getParcelableExtra("topic");
		initViews();
		initEvents();
		loadComments(1);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.listView_scarecontent);
		rl_pinTopin = findViewById(R.id.rl_pinTopin);
		tv_pinToPin = (TextView) findViewById(R.id.tv_pinToPin);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		View head = getLayoutInflater().inflate(R.layout.item_minetheme, listView, false);
		((TextView) head.findViewById(R.id.iv_userName)).setText(topic.getNickName());
		((TextView) head.findViewById(R.id.tv_theme_time)).setText(topic.getTitle());
		((TextView) head.findViewById(R.id.tv_themetitle)).setText(FaceConversionUtil.getInstace()
				.getExpressionString(this, topic.getTitleContent()));
		// Added as non-selectable and before setAdapter, so the topic stays above the comments and
		// cannot be clicked.
		listView.addHeaderView(head, null, false);
		adapter = new Adapter_ScareComment(this, dataList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_chacha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the reply bar also clears the reply target.
				showPinToPin(null);
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login check comes first, so a logged-out user is sent to LandActivity even
				// when text has been typed.
				if (!isLand()) {
					startActivity(LandActivity.class);
				} else if (TextUtils.isEmpty(et_sendmessage.getText().toString())) {
					Toast.makeText(ScareContentActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					sendComment(et_sendmessage.getText().toString());
				}
			}
		});
	}

	/**
	 * 回复某条评论；null 取消回复
	 */
	public void showPinToPin(Comment comment) {
		// Set first so that sendComment always sees the latest choice; null means a top-level
		// comment.
		parent = comment;
		if (comment == null) {
			rl_pinTopin.setVisibility(View.GONE);
		} else {
			tv_pinToPin.setText("回复 " + comment.getNickName() + "：" + comment.getCommentContent());
			rl_pinTopin.setVisibility(View.VISIBLE);
			et_sendmessage.requestFocus();
		}
	}

	/**
	 * Loads the comments from the given page on; the next page is asked for while pages come full.
	 */
	private void loadComments(final int page) {
		// Called only to refresh Token; the login flag is not needed for reading comments.
		isLand();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		map.put("Token", Token);
		map.put("TopicID", topic.getID() + "");
		map.put("PageIndex", page + "");
		// The signature is computed from the parameters in insertion order, which LinkedHashMap
		// keeps. It is added as Sign afterwards, so it is not part of its own input.
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		requestQueue.add(new StringRequest(Request.Method.POST, UrlContant.commentToTopicList,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							JSONObject object = new JSONObject(response);
							if (1 == object.getInt("result")) {
								JSONArray array = object.getJSONArray("data");
								// Page 1 replaces the list and later pages append to it. Clearing
								// inside the response keeps the old comments visible until new
								// data arrives.
								if (page == 1) {
									dataList.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									Comment comment = new Comment();
									comment.parseComment(array.getJSONObject(i));
									dataList.add(comment);
								}
								adapter.notifyDataSetChanged();
								// A full page of 10 triggers the next request, so all comments
								// load one after another. For example, 23 comments take pages 1, 2
								// and 3, and the 3 comments on page 3 stop the chain. A total that
								// is a multiple of 10 costs one extra request, which returns an
								// empty page.
								if (array.length() == 10) {
									loadComments(page + 1);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		});
	}

	private void sendComment(String content) {
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		map.put("Token", Token);
		map.put("TopicID", topic.getID() + "");
		map.put("CommentContent", content);
		// 0 marks a comment on the topic itself rather than a reply to another comment.
		map.put("DirectParentCommentID", (parent == null ? 0 : parent.getID()) + "");
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		requestQueue.add(new StringRequest(Request.Method.POST, UrlContant.commentToTopic,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						try {
							if (1 == new JSONObject(response).getInt("result")) {
								// On success the box is emptied, the reply target is dropped and
								// all comments reload from page 1, so the new comment appears.
								et_sendmessage.setText("");
								showPinToPin(null);
								loadComments(1);
							} else {
								Toast.makeText(ScareContentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ScareContentActivity.this, "评论失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		});
	}

	/**
	 * Logged-in users take the Token stored in the "Land" preferences, and everyone else takes the
	 * one in the "mac" preferences. Returns the login flag.
	 */
	private boolean isLand() {
		SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
		boolean land = spf.getBoolean("isLand", false);
		if (land) {
			Token = spf.getString("Token", null);
		} else {
			Token = getSharedPreferences("mac", MODE_PRIVATE).getString("Token", null);
		}
		return land;
	}
}
