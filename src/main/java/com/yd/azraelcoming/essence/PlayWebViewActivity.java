/*
 * Opens the address from the "url" extra in a WebView with JavaScript enabled and releases the
 * WebView when the screen is destroyed.
 */
package com.yd.azraelcoming.essence;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yd.azraelcoming.BaseActivity;
import com.yd.azraelcoming.R;

/**
 * 播放网页视频：在 WebView 中打开 "url"
 */
public class PlayWebViewActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playwebview);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void initEvents() {
		// JavaScript and a WebChromeClient are turned on for the page. The plain WebViewClient
		// keeps link navigation inside this WebView instead of handing it to a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity, so its page stops running once the screen
		// is gone.
		webView.destroy();
		super.onDestroy();
	}
}
