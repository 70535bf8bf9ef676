/*
 * Article detail screen. Every server call goes through post, which adds the Token, the device
 * Mac, ArticleID and a signature, and passes only successful answers to a Listener. On start the
 * screen reports the article as viewed, loads the article into a list header and loads the first
 * comment page into CommentAdapter. Sending a comment reloads both. The last loaded NewsEntity is
 * kept for the result handed back on back press.
 */
package com.yd.azraelcoming.essence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.yd.azraelcoming.myentity.NewsEntity;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情："ArticleID" 的标题、内容和评论，底部评论框。离开时把最新的 NewsEntity（"newsEntity"）和
 * 收到的 "position" 作为 RESULT_OK 交回列表
 */
public class VideoDetailActivity extends BaseActivity {
	private static String TAG = "VideoDetailActivity";
	private int ArticleID;
	private int position;
	private NewsEntity newsEntity;
	private ListView listView;
	private TextView tv_title, tv_sub;
	private EditText et_sendmessage;
	private List<Comment> comments = new ArrayList<Comment>();
	private CommentAdapter adapter;
	private RequestQueue requestQueue;
	private String Token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videodetail);
		requestQueue = MyApplication.requestQueue;
		ArticleID = getIntent().getIntExtra("ArticleID", 0);
		// Set to -1 when the caller passed no position; it is returned unchanged in the result.
		position = getIntent().getIntExtra("position", -1);
		initViews();
		initEvents();
		// The viewed report has no listener, so its answer is only logged.
		post(UrlContant.articleLooked, null, null);
		loadArticle();
		loadComments();
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.lv_videodetail);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		View head = getLayoutInflater().inflate(R.layout.head_sishen, listView, false);
		tv_title = (TextView) head.findViewById(R.id.tv_title_azrael);
		tv_sub = (TextView) head.findViewById(R.id.tv_sub_azrael);
		listView.addHeaderView(head, null, false);
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so the back arrow returns the same result as the
				// system back key.
				onBackPressed();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_sendmessage.getText().toString();
				if (!isLand()) {
					startActivity(LandActivity.class);
				} else if (TextUtils.isEmpty(content)) {
					Toast.makeText(VideoDetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> extra = new LinkedHashMap<String, String>();
					extra.put("CommentContent", content);
					// The comment carries only its content; post adds ArticleID and the other
					// shared parameters.
					post(UrlContant.commentInsert, extra, new Listener() {
						@Override
						public void onResponse(String response) {
							et_sendmessage.setText("");
							Toast.makeText(VideoDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							loadArticle();
							loadComments();
						}
					});
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// No result is set until the article has loaded, so leaving earlier gives the caller the
		// default RESULT_CANCELED.
		if (newsEntity != null) {
			Intent data = new Intent();
			data.putExtra("newsEntity", newsEntity);
			data.putExtra("position", position);
			setResult(RESULT_OK, data);
		}
		super.onBackPressed();
	}

	private void loadArticle() {
		post(UrlContant.articleDetail, null, new Listener() {
			@Override
			public void onResponse(String response) throws JSONException {
				NewsEntity entity = new NewsEntity();
				// A fresh entity is built on each load, so newsEntity always holds the latest
				// server state, including after a comment has been sent.
				entity.parseArticle(new JSONObject(response).getJSONObject("data"), 0);
				// Copied from the launching intent's "fragmentID" (0 if absent), so the returned
				// entity carries that value.
				entity.setFragmentID(getIntent().getIntExtra("fragmentID", 0));
				newsEntity = entity;
				tv_title.setText(entity.getTitle());
				tv_sub.setText(entity.getTitleContent());
			}
		});
	}

	private void loadComments() {
		Map<String, String> extra = new LinkedHashMap<String, String>();
		// Only page 1 is fetched; no further pages are ever requested here.
		extra.put("PageIndex", "1");
		post(UrlContant.commentList, extra, new Listener() {
			@Override
			public void onResponse(String response) throws JSONException {
				JSONArray array = new JSONObject(response).getJSONArray("data");
				// Cleared inside the callback, so the old comments stay shown until the new page
				// arrives.
				comments.clear();
				for (int i = 0; i < array.length(); i++) {
					Comment comment = new Comment();
					comment.parseComment(array.getJSONObject(i));
					comments.add(comment);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** Answers of a successful call (result 1) reach the listener; any other answer is only logged. */
	private interface Listener {
		void onResponse(String response) throws JSONException;
	}

	/**
	 * POSTs AppSource, Mac, Token, ArticleID and the extra parameters, signed.
	 */
	private void post(String url, Map<String, String> extra, final Listener listener) {
		// Token is refreshed from preferences before every call, so a login made while the screen
		// is open is picked up.
		isLand();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		map.put("Token", Token);
		map.put("ArticleID", ArticleID + "");
		// Extra entries come after the fixed ones. An extra with the same key as a fixed entry
		// would replace its value but keep its position.
		if (extra != null) {
			map.putAll(extra);
		}
		// Signed over everything put so far, in insertion order. Sign is added afterwards and is
		// not part of its own input.
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		requestQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);
				try {
					// result must equal 1. A missing result, invalid JSON or a JSONException
					// thrown by the listener all end in the catch.
					if (1 == new JSONObject(response).getInt("result") && listener != null) {
						listener.onResponse(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged, with no retry and no message to the user.
				Log.d(TAG, error.toString());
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
		boolean land = spf.getBoolean("isLand", false);
		if (land) {
			Token = spf.getString("Token", null);
		} else {
			Token = getSharedPreferences("mac", MODE_PRIVATE).getString("Token", null);
		}
		return land;
	}

	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but every bind looks up the child views again with findViewById,
			// since there is no holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(VideoDetailActivity.this).inflate(R.layout.item_videocomment,
						parent, false);
			}
			Comment comment = comments.get(position);
			Context context = VideoDetailActivity.this;
			((TextView) convertView.findViewById(R.id.tv_userName)).setText(comment.getNickName());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(comment.getCommentDateTime());
			((TextView) convertView.findViewById(R.id.tv_userWord)).setText(FaceConversionUtil.getInstace()
					.getExpressionString(context, comment.getCommentContent()));
			return convertView;
		}
	}
}
