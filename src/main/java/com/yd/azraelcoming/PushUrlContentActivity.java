/*
 * Shows a web page whose address arrives as the PushUrl extra, in a WebView with JavaScript
 * enabled. The back key passes MainActivity.class to startActivity and finishes this screen
 * instead of stepping back through the page history.
 */
package com.yd.azraelcoming;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 进入推送打开的网页的Activity
 */
public class PushUrlContentActivity extends BaseActivity{
	private WebView pushWebView;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		url = getIntent().getStringExtra("PushUrl");
		initViews();
		initEvents();
	}
	@Override
	protected void initViews() {
		pushWebView = (WebView) findViewById(R.id.wv_pushweb);
	}
	@Override
	protected void initEvents() {
		pushWebView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient makes the WebView load followed links itself instead of handing
		// them to another app.
		pushWebView.setWebViewClient(new WebViewClient(){  
		    @Override  
		    public void onPageFinished(WebView view, String url) {  
		        super.onPageFinished(view, url); 
		    }  
		});  
		pushWebView.setWebChromeClient(new WebChromeClient());  
		pushWebView.loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(MainActivity.class);
			finish();
			// Returning true consumes the back key, so the default handling does not also run.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
