/*
 * Share sheet. Using the "ArticleID", "Title" and "Text" extras, it sends a WeChat web-page
 * message that points at the article detail page, either to a chat or to Moments depending on the
 * button, and then closes. Closing always plays the push-in and push-out animation.
 */
package com.yd.azraelcoming.essence;

import android.os.Bundle;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.utils.UrlContant;

/**
 * 分享到微信好友或朋友圈。ArticleID 留给 WXEntryActivity 统计分享次数
 */
public class ShareActivity extends BaseActivity {
	/**
	 * Static, so it can still be read after this activity finishes. It holds the ID of the last
	 * shared article, or 0 if the extra was missing.
	 */
	public static int ArticleID;
	private String title;
	private String text;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		ArticleID = getIntent().getIntExtra("ArticleID", 0);
		title = getIntent().getStringExtra("Title");
		text = getIntent().getStringExtra("Text");
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.wx_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SendMessageToWX.Req.WXSceneSession);
			}
		});
		findViewById(R.id.wxmoment_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		findViewById(R.id.bt_transe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void share(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		// For example, ArticleID 42 gives articleDetail + "?ArticleID=42".
		webpage.webpageUrl = UrlContant.articleDetail + "?ArticleID=" + ArticleID;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based transaction string tells requests apart when a response comes back.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
		// The sheet closes as soon as the request is handed to WeChat, without waiting for a
		// result.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the exit uses the activity_push animations instead of the
		// default transition.
		overridePendingTransition(R.anim.activity_push_in, R.anim.activity_push_out);
	}
}
