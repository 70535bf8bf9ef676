/*
 * Binds a list of NewsEntity articles to ListView rows and picks each row's media by article type:
 * text only, an embedded web page, one picture, a picture set or an animated GIF. getView reuses
 * row views through ViewHolder, tags each count view with the article it shows, and creates new
 * click listener objects on every bind so each one carries the article currently in that row. Pray
 * and follow taps go through notifyHouTai, which posts a signed form with the token that isLand
 * reloads from shared preferences, then updates the entity and the view if the view still shows
 * that article. Share results come back through the static addShareCount, which uses the article
 * and view saved when the share button was tapped. Touches on web rows pass from MyLinearLayout's
 * dispatch hook into a gesture detector that moves currenPlayWeb to the tapped WebView and reloads
 * the previous one.
 */
package com.yd.azraelcoming.essence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.mine.LandActivity;
import com.yd.azraelcoming.myentity.NewsEntity;
import com.yd.azraelcoming.myview.MyLinearLayout;
import com.yd.azraelcoming.myview.MyRoundNumberProgress;
import com.yd.azraelcoming.utils.HttpURLConnHelper;
import com.yd.azraelcoming.utils.UrlContant;
import com.yd.azraelcoming.volleyhelper.ByteArrayRequest;
import com.yd.azraelcoming.xutilshelper.MyBitmapHelper2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * adapter
 */
public class SishenAdapter extends BaseAdapter {

	/**
	 * Tag used by most of this class's log lines.
	 */
	private static String TAG = "SishenAdapter";
	/**
	 * Reassigned from MyBitmapHelper2 on every picture, picture-set or pre-API-19 web bind, and
	 * stays null until one of those binds runs.
	 */
	private BitmapUtils bitmapUtils;
	private List<NewsEntity> dataList;
	private Context context;
	/**
	 * Display config shared by every bitmapUtils.display call; RGB_565 uses two bytes per pixel
	 * with no alpha instead of four.
	 */
	private BitmapDisplayConfig con;

	private FrameLayout container;
	private ListView mVideoList;
	// The share count that was tapped, and its article: the view may since show another one.
	private static WeakReference<TextView> tv_share;
	private static NewsEntity shareEntity;

	private GestureDetector myGestureDetector;
	/**
	 * Set only in MyGestureDetector.onSingleTapUp; updateItem and detroyWebView act on it and do
	 * nothing while it is null.
	 */
	public WebView currenPlayWeb;// 当前准备播放的webView
	public int lastplay = -1;
	/**
	 * getView adds one entry each time it inflates a new row view, so recycled rows add nothing
	 * and the size matches the number of inflated rows.
	 */
	public List<WebView> webList = new ArrayList<WebView>();
	/**
	 * The application-wide Volley queue, used for both the GIF downloads and the pray/follow
	 * posts.
	 */
	private RequestQueue requestQueue;

	/**
	 * Sent as the Token form field; isLand overwrites it, and it becomes null when the chosen
	 * preferences have no Token key.
	 */
	private String Token = "";

	/**
	 * @param context
	 * @param dataList
	 */
	public SishenAdapter(List<NewsEntity> dataList, Context context, FrameLayout container, ListView listView) {
		// The list is kept by reference, so the caller's later changes to it show up after
		// notifyDataSetChanged.
		this.dataList = dataList;
		this.context = context;
		this.container = container;
		this.mVideoList = listView;
		this.requestQueue = MyApplication.requestQueue;
		con = new BitmapDisplayConfig();
		con.setBitmapConfig(Bitmap.Config.RGB_565);
		// Loads Token now so a request has one even before any click has called isLand.
		isLand();
		myGestureDetector = new GestureDetector(context, new MyGestureDetector());
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with an article when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsEntity newsEntity = dataList.get(position);
		ViewHolder mHolder = null;
		// A new row is inflated against the parent with attachToRoot false: it gets the parent's
		// layout params, and the ListView attaches it itself.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sishen, parent, false);
			mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title_azrael);
			mHolder.tv_sub = (TextView) convertView.findViewById(R.id.tv_sub_azrael);
			mHolder.dataLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			mHolder.gifView = (GifImageView) convertView.findViewById(R.id.gif);
			mHolder.webView = (WebView) convertView.findViewById(R.id.vebview_item);
			webList.add(mHolder.webView);
			mHolder.iv_top = (ImageView) convertView.findViewById(R.id.iv_top);
			mHolder.iv_play = (ImageView) convertView.findViewById(R.id.iv_video_playicon);
			mHolder.tv_playConunt = (TextView) convertView.findViewById(R.id.tv_playConunt);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_qifu = (TextView) convertView.findViewById(R.id.tv_qifu);
			mHolder.tv_guanzhu = (TextView) convertView.findViewById(R.id.tv_guanzhudu);
			mHolder.tv_fenxiang = (TextView) convertView.findViewById(R.id.tv_fenxiang);
			mHolder.tv_pinglun = (TextView) convertView.findViewById(R.id.tv_pinglun);
			mHolder.vedioContainer = (MyLinearLayout) convertView.findViewById(R.id.vedioContainer);
			mHolder.progress_gif = (MyRoundNumberProgress) convertView.findViewById(R.id.progress_gif);
			// The holder rides on the view, so a recycled convertView skips every findViewById.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// 标题
		mHolder.tv_title.setText(newsEntity.getTitle());
		// 详情
		mHolder.tv_sub.setText(newsEntity.getTitleContent());
		// 祈福
		mHolder.tv_qifu.setText(newsEntity.getPrayCount());
		// New listeners are built on every bind, so a recycled row never keeps a listener for the
		// article it showed before.
		ViewHolder1OnclickThree viewHolder1OnclickThree = new ViewHolder1OnclickThree();
		viewHolder1OnclickThree.setData(newsEntity);

		mHolder.tv_qifu.setOnClickListener(viewHolder1OnclickThree);
		// Each count view is tagged with the article it shows, so an answer that comes after the
		// row was drawn again for another article leaves it alone.
		mHolder.tv_qifu.setTag(newsEntity);
		// The selected state is what the pray handler reads to decide whether a prayer may be
		// sent.
		if (newsEntity.isHasPrayed()) {
			mHolder.tv_qifu.setSelected(true);
		} else {
			mHolder.tv_qifu.setSelected(false);
		}

		ViewHolder1OnclickFour viewHolder1OnclickFour = new ViewHolder1OnclickFour();
		viewHolder1OnclickFour.setData(newsEntity);
		// 关注
		mHolder.tv_guanzhu.setText(newsEntity.getCareCount());
		mHolder.tv_guanzhu.setOnClickListener(viewHolder1OnclickFour);
		mHolder.tv_guanzhu.setTag(newsEntity);
		if (newsEntity.isHasCared()) {
			mHolder.tv_guanzhu.setSelected(true);
		} else {
			mHolder.tv_guanzhu.setSelected(false);
		}

		// 分享
		ViewHolder1OnclickFive viewHolder1OnclickFive = new ViewHolder1OnclickFive();
		viewHolder1OnclickFive.setData(newsEntity);
		mHolder.tv_fenxiang.setText(newsEntity.getShareCount() + "");
		mHolder.tv_fenxiang.setOnClickListener(viewHolder1OnclickFive);
		mHolder.tv_fenxiang.setTag(newsEntity);

		// 评论
		ViewHolder1OnclickTwo viewHolder1OnclickTwo = new ViewHolder1OnclickTwo();
		viewHolder1OnclickTwo.setData(newsEntity, position);
		mHolder.tv_pinglun.setText(newsEntity.getCommentCount() + "");
		mHolder.tv_pinglun.setOnClickListener(viewHolder1OnclickTwo);
		mHolder.tv_title.setOnClickListener(viewHolder1OnclickTwo);
		mHolder.tv_sub.setOnClickListener(viewHolder1OnclickTwo);
		// The row, title, subtitle and comment count all share one listener that opens the detail
		// screen.
		convertView.setOnClickListener(viewHolder1OnclickTwo);

		// 安全手册
		SafeManualListener safeManualListener = new SafeManualListener();
		safeManualListener.setData(newsEntity);

		// 默认吧基本样式先加载出来
		mHolder.dataLayout.setVisibility(View.VISIBLE);
		// 防止出现初始化错乱
		mHolder.webView.loadData(null, "text/html", "UTF-8");
		// Type values pick the media branch, for example 5 goes to the web page and 33 to the
		// picture set; 1 hides the media block.
		switch (newsEntity.getType()) {
		case 1:
			dealText(mHolder, position);
			break;
		case 5:
			dealDataWeb(mHolder, position);
			break;
		case 3:
			dealDataPic(mHolder, position);
			break;
		case 4:
			dealGif(mHolder, position);
			break;
		case 33:
			dealDataPics(mHolder, position);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * 处理网页
	 * 
	 * @param mHolder
	 */
	private void dealDataWeb(ViewHolder mHolder, int position) {
		// Web rows get a live WebView from API 19 up; older versions get the thumbnail and a tap
		// opens PlayWebViewActivity instead.
		NewsEntity newsEntity = dataList.get(position);
		Log.d(TAG, Build.VERSION.SDK_INT + "");
		if (Build.VERSION.SDK_INT >= 19) {
			mHolder.iv_top.setVisibility(View.GONE);
			mHolder.gifView.setVisibility(View.GONE);
			mHolder.iv_play.setVisibility(View.GONE);
			mHolder.tv_playConunt.setVisibility(View.GONE);
			mHolder.tv_time.setVisibility(View.GONE);
			mHolder.webView.setFocusable(true);
			mHolder.webView.requestFocus();
			mHolder.webView.setFocusableInTouchMode(true);
			// These settings are applied on every bind, because a recycled WebView may have been a
			// row of any type before.
			WebSettings webSettings = mHolder.webView.getSettings();
			// 启用JavaScript
			webSettings.setJavaScriptEnabled(true);
			// 使得能播放flash或html5视频
			webSettings.setPluginState(WebSettings.PluginState.ON);
			// 屏蔽缩放控键
			webSettings.setBuiltInZoomControls(false);
			// 网页缩放大小自适应屏幕
			webSettings.setLoadWithOverviewMode(true);
			// 保存表单数据
			webSettings.setSaveFormData(true);
			// 允许定位
			webSettings.setGeolocationEnabled(true);
			// 不使用缓存
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 启用DOM存储
			webSettings.setDomStorageEnabled(true);
			mHolder.vedioContainer.setVisibility(View.VISIBLE);
			mHolder.webView.setVisibility(View.VISIBLE);
			mHolder.webView.setWebChromeClient(new WebChromeClient());
			mHolder.webView.setWebViewClient(new MyWebViewClient());
			Log.d(TAG, newsEntity.getTitleVideo());
			mHolder.webView.loadUrl(newsEntity.getTitleVideo());
			// The container's touch events go to a detector bound to this row's WebView, which is
			// how a tap makes it currenPlayWeb.
			DispatchListener dispatchListener = new DispatchListener();
			dispatchListener.setData(position, mHolder.vedioContainer, mHolder.webView);
			mHolder.vedioContainer.setDispatch(dispatchListener);
		} else {
			// initUtils runs before every getUtils, so bitmapUtils is ready whichever branch
			// reaches it first.
			MyBitmapHelper2.initUtils(context);
			bitmapUtils = MyBitmapHelper2.getUtils();
			mHolder.gifView.setVisibility(View.GONE);
			mHolder.iv_play.setVisibility(View.GONE);
			mHolder.webView.setVisibility(View.GONE);
			mHolder.iv_top.setVisibility(View.VISIBLE);
			bitmapUtils.display(mHolder.iv_top, newsEntity.getTitleVideoThumbnail(), con);
			Click click = new Click();
			click.setData(newsEntity);
			mHolder.iv_top.setOnClickListener(click);
		}
	}

	/**
	 * 处理多图
	 * 
	 * @param mHolder
	 * @param position
	 */
	private void dealDataPics(ViewHolder mHolder, int position) {
		NewsEntity newsEntity = dataList.get(position);
		MyBitmapHelper2.initUtils(context);
		bitmapUtils = MyBitmapHelper2.getUtils();
		mHolder.gifView.setVisibility(View.GONE);
		mHolder.webView.setVisibility(View.GONE);
		mHolder.vedioContainer.setVisibility(View.GONE);
		mHolder.iv_play.setVisibility(View.GONE);
		mHolder.tv_playConunt.setVisibility(View.GONE);
		mHolder.tv_time.setVisibility(View.GONE);
		mHolder.iv_top.setVisibility(View.VISIBLE);
		newsEntity.getPicAndTexts();
		// IvClickListen checks the type itself, and for type 33 opens the image set screen.
		IvClickListen ivClickListen = new IvClickListen();
		ivClickListen.setData(dataList.get(position));
		mHolder.iv_top.setOnClickListener(ivClickListen);
		bitmapUtils.display(mHolder.iv_top, newsEntity.getTitleVideoThumbnail(), con);
	}

	private void dealText(ViewHolder mHolder, int position) {
		// Hides the whole media layout, so a text row shows no picture, GIF or web view.
		mHolder.dataLayout.setVisibility(View.GONE);
	}

	/**
	 * 处理图片
	 * 
	 * @param mHolder
	 * @param position
	 */
	private void dealDataPic(ViewHolder mHolder, int position) {
		NewsEntity newsEntity = dataList.get(position);
		MyBitmapHelper2.initUtils(context);
		bitmapUtils = MyBitmapHelper2.getUtils();
		mHolder.gifView.setVisibility(View.GONE);
		mHolder.webView.setVisibility(View.GONE);
		mHolder.vedioContainer.setVisibility(View.GONE);
		mHolder.iv_play.setVisibility(View.GONE);
		mHolder.tv_playConunt.setVisibility(View.GONE);
		mHolder.tv_time.setVisibility(View.GONE);
		mHolder.iv_top.setVisibility(View.VISIBLE);
		IvClickListen ivClickListen = new IvClickListen();
		ivClickListen.setData(dataList.get(position));
		mHolder.iv_top.setOnClickListener(ivClickListen);
		bitmapUtils.display(mHolder.iv_top, newsEntity.getTitleVideoThumbnail(), con);
	}

	/**
	 * 处理gif
	 * 
	 * @param mHolder
	 */
	private void dealGif(ViewHolder mHolder, int position) {
		NewsEntity newsEntity = dataList.get(position);
		// Every other media view is hidden so that only the GIF view remains in a recycled row.
		mHolder.webView.setVisibility(View.GONE);
		mHolder.vedioContainer.setVisibility(View.GONE);
		mHolder.iv_play.setVisibility(View.GONE);
		mHolder.tv_playConunt.setVisibility(View.GONE);
		mHolder.tv_time.setVisibility(View.GONE);
		mHolder.iv_top.setVisibility(View.GONE);
		mHolder.gifView.setVisibility(View.VISIBLE);
		// The listener holds only the view, so the decoded GIF goes to whatever article that view
		// shows when the bytes arrive.
		MyResponseListener responseListener = new MyResponseListener();
		responseListener.setData(mHolder.gifView);
		ByteArrayRequest byteArrayRequest = new ByteArrayRequest(Request.Method.GET, newsEntity.getTitleGIF(), responseListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.d(TAG, "gif--wrong");
					}
				});
		// A recycled row drops the download of the article it showed before, which would
		// otherwise show that article's GIF if it came last.
		if (mHolder.gifView.getTag() instanceof Request) {
			((Request<?>) mHolder.gifView.getTag()).cancel();
		}
		// The request is kept on the view so the next bind of this row can cancel it; Volley does
		// not deliver a cancelled request's response.
		mHolder.gifView.setTag(byteArrayRequest);
		requestQueue.add(byteArrayRequest);
	}

	/**
	 * Sets both counts' selection and text on a given holder and ignores a null holder; a null
	 * praycount shows as the text "null", while the other strings are used as they are.
	 */
	public void RefreshTextCount(ViewHolder holder, boolean isPray, String praycount, boolean isCare, String Carecount,
			String commentcount) {
		if (holder != null) {
			holder.tv_qifu.setSelected(isPray);
			holder.tv_qifu.setText(praycount + "");
			holder.tv_guanzhu.setSelected(isCare);
			holder.tv_guanzhu.setText(Carecount);
			holder.tv_pinglun.setText(commentcount);
		}
	}

	/**
	 * Holds a row's child views, found once at inflation and kept in the row's tag.
	 */
	class ViewHolder {
		TextView tv_title, tv_sub;
		WebView webView;
		ImageView iv_top, iv_play;
		GifImageView gifView;
		TextView tv_playConunt, tv_time;
		TextView tv_qifu, tv_guanzhu, tv_fenxiang, tv_pinglun;
		MyLinearLayout vedioContainer;
		RelativeLayout dataLayout;
		MyRoundNumberProgress progress_gif;
	}

	/**
	 * 通知后台数据
	 */
	private void notifyHouTai(String url, int ArticleID, TextView textView, NewsEntity entity, int type) {
		// A LinkedHashMap keeps the four fields in the order they are put, both when getSignUrl
		// reads them and when they are posted.
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(context));
		map.put("Token", Token);
		map.put("ArticleID", ArticleID + "");
		// The signature is computed before Sign is put in, so it does not cover itself.
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		// A POST whose form body comes from getParams, which returns the signed map.
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				Log.d("SSSSSSSSSSS", "SSSSSSSSSS" + arg0);
				try {
					JSONObject obj = new JSONObject(arg0);
					// For example, a reply with result 1 and data.Count 8 after a follow tap sets
					// the label to 8 and flips its selection and the entity's HasCared flag.
					if (1 == obj.getInt("result")) {
						int count = obj.getJSONObject("data").getInt("Count");
						// The selection state and the entity flag are both flipped rather than
						// set, so one call serves follow and unfollow alike. Only result == 1
						// changes anything, and the count shown comes from the server reply, not
						// from local arithmetic. The view changes only while it still shows this
						// article.
						if (textView.getTag() == entity) {
							textView.setText(count + "");
							textView.setSelected(!textView.isSelected());
						}
						// Type 1 is a prayer; any other type updates the follow fields.
						if (type == 1) {
							entity.setHasPrayed(!entity.isHasPrayed());
							entity.setPrayCount(count + "");
						} else {
							entity.setHasCared(!entity.isHasCared());
							entity.setCareCount(count + "");
						}
					} else {
						Toast.makeText(context, "操作失败，请检查网络配置！", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network or HTTP failures change nothing and only show a toast, while a malformed
				// reply is only printed.
				Toast.makeText(context, "操作失败，请检查网络配置！", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Every override defers to the base class. Having any WebViewClient set makes the WebView open
	 * page links itself rather than handing them to another app.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * This overload exists only from API 21, hence the NewApi suppression; older versions call
		 * only the String overload.
		 */
		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}
	}

	/**
	 * One listener per bind of a web row, bound to that row's WebView through a detector of its
	 * own.
	 */
	public class DispatchListener implements MyLinearLayout.MyDispatch {

		private WebView webView;
		private GestureDetector myGestureDetector;
		private int currentIndex;

		public DispatchListener() {
		}

		/**
		 * Every call builds a new detector, so a recycled container follows the WebView it was
		 * last bound to.
		 */
		public void setData(int currentIndex, LinearLayout linearLayout, WebView webView) {
			this.currentIndex = currentIndex;
			this.webView = webView;
			MyGestureDetector mDetector = new MyGestureDetector();
			mDetector.setData(webView);
			myGestureDetector = new GestureDetector(context, mDetector);
		}

		@SuppressLint("Recycle")
		@Override
		public void dipatch(MotionEvent ev) {	
			Log.d(TAG, "事件分发");
			// Every event is passed on, because the detector needs the whole down/up sequence to
			// recognize a single tap.
			myGestureDetector.onTouchEvent(ev);
		}
	}

	/**
	 * Opens the article detail screen for a result with RECODE, passing the list position along.
	 */
	public class ViewHolder1OnclickTwo implements View.OnClickListener {
		private NewsEntity entity;
		private int position;

		public ViewHolder1OnclickTwo() {

		}

		/**
		 * 设置数据
		 * 
		 * @param entity
		 *            当前实体
		 * @param position
		 *            当前位置
		 */
		public void setData(NewsEntity entity, int position) {
			this.entity = entity;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			/*
			 * 界面跳转到详情
			 */
			Intent intent = new Intent();

			// The context must be an Activity, because the start below casts it to Activity.
			intent.putExtra("ArticleID", entity.getID());
			intent.putExtra("fragmentID", entity.getFragmentID());
			intent.setClass(context, VideoDetailActivity.class);
			intent.putExtra("position", position);
			((Activity) context).startActivityForResult(intent, RECODE);
		}
	}

	/**
	 * 祈福
	 * 
	 *
	 */
	public class ViewHolder1OnclickThree implements View.OnClickListener {
		private NewsEntity entity;

		public ViewHolder1OnclickThree() {

		}

		public void setData(NewsEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			// The request and the "success" toast go out only from an unselected label; a selected
			// one ignores the tap.
			Log.d(TAG, "qifu");
			TextView textView = ((TextView) v);
			Integer.parseInt(textView.getText().toString());
			// A prayer is only ever sent while the label is unselected; this handler has no path
			// to undo it. The toast appears immediately, before the server has replied. isLand
			// reloads Token, so a login since the list was made counts.
			isLand();
			if (!textView.isSelected()) {
				notifyHouTai(UrlContant.qiFu, entity.getID(), textView, entity, 1);
				Toast.makeText(context, "祈福成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 关注和未关注
	 *
	 */
	public class ViewHolder1OnclickFour implements View.OnClickListener {
		private NewsEntity entity;

		public ViewHolder1OnclickFour() {

		}

		public void setData(NewsEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			// isLand reloads Token and decides: a logged-out user goes to LandActivity and nothing
			// is sent.
			TextView textView = ((TextView) v);
			if (isLand()) {
				// The label's selection picks the action: selected sends an unfollow, unselected
				// sends a follow; the toast shows before the server replies.
				if (textView.isSelected()) {
					notifyHouTai(UrlContant.quXiaoFouse, entity.getID(), textView, entity, 2);
					Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT).show();
				} else {
					notifyHouTai(UrlContant.fouse, entity.getID(), textView, entity, 2);
					Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(context, LandActivity.class);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Converts dp to pixels for the display's density; for example 10 dp at density 2.0 gives 20,
	 * and 3 dp at 1.5 gives 4.5, cut to 4 by the cast.
	 */
	protected int dp2px(int dpVal) {
		// 单位转换
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * 判断是否登陆
	 * 
	 * @return
	 */
	private boolean isLand() {
		// The "isLand" flag in the "Land" preferences chooses where the token comes from: "Land"
		// when logged in, "mac" otherwise. Either getString returns null if the key is missing.
		SharedPreferences spf = context.getSharedPreferences("Land", Context.MODE_PRIVATE);
		boolean isLand = spf.getBoolean("isLand", false);
		if (isLand) {
			Token = spf.getString("Token", null);
		} else {
			SharedPreferences spf1 = context.getSharedPreferences("mac", Context.MODE_PRIVATE);
			Token = spf1.getString("Token", null);
		}
		return isLand;
	}

	/**
	 * Request code for the detail screen started from a row click.
	 */
	public static final int RECODE = 13;
	/**
	 * Request code for the share screen.
	 */
	private static int SHARE = 5;

	/**
	 * 分享
	 * 
	 *
	 */
	public class ViewHolder1OnclickFive implements View.OnClickListener {

		private NewsEntity newsEntity;

		public ViewHolder1OnclickFive() {

		}

		public void setData(NewsEntity newsEntity) {
			this.newsEntity = newsEntity;
		}

		@Override
		public void onClick(View v) {
			/*
			 * 分享操作 点击分享转向分享界面
			 */
			tv_share = new WeakReference<TextView>((TextView) v);
			shareEntity = newsEntity;
			Intent intent = new Intent();
			intent.putExtra("ArticleID", newsEntity.getID());
			intent.putExtra("Title", newsEntity.getTitle());
			intent.putExtra("Text", newsEntity.getTitleContent());
			intent.putExtra("image", newsEntity.getTitleVideoThumbnail());
			intent.setClass(context, ShareActivity.class);
			((Activity) context).startActivityForResult(intent, SHARE);
			((Activity) context).overridePendingTransition(R.anim.activity_push_in, R.anim.activity_push_out);
			// Sets the current window to 70 percent opacity while the share screen is up; nothing
			// in this class sets it back.
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = 0.7f;
			((Activity) context).getWindow().setAttributes(lp);

		}
	}

	/**
	 * Does nothing until a share button has been clicked at least once. The count goes to the
	 * shared article, and to the tapped view while it still shows that article.
	 */
	public static void addShareCount(int shareCount) {
		if (shareEntity != null) {
			shareEntity.setShareCount(shareCount + "");
		}
		// The view is updated only while it is still alive and still tagged with the shared
		// article; otherwise only the entity keeps the new count.
		TextView tv = tv_share == null ? null : tv_share.get();
		if (tv != null && tv.getTag() == shareEntity) {
			tv.setText(shareCount + "");
		}

	}

	/**
	 * Tracks which web row was tapped last and reloads the one that was tapped before it.
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private WebView webView;

		public void setData(WebView webView) {
			this.webView = webView;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d(TAG, "监听到了");
			// For example, tapping A when nothing is current reloads nothing; tapping B then
			// reloads A and makes B current; tapping B again reloads nothing.
			if (currenPlayWeb != webView) {
				updateItem();
			}
			currenPlayWeb = webView;
			return super.onSingleTapUp(e);
		}
	}

	public void detroyWebView(int index) {
		// Loads empty data into the last tapped WebView, which stays as currenPlayWeb.
		if (currenPlayWeb != null) {
			currenPlayWeb.loadData(null, "text/html", "UTF-8");
		}
	}

	/**
	 * 
	 * 刷新adapter
	 */
	public void updateItem() {
		Log.d(TAG, "updateItem");
		// Reloads only the current WebView, never the others in webList.
		if (currenPlayWeb != null) {
			Log.d(TAG, "刷新不空");
			currenPlayWeb.reload();
		}
	}

	/**
	 * 用Volley加载图片，不做缓存
	 */
	public void displaypic(ImageView view, String url) {
		// A new loader is built on every call, and its cache stores nothing and returns null, so
		// every call fetches from the network.
		ImageLoader imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
			}

			@Override
			public Bitmap getBitmap(String url) {
				return null;
			}
		});
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		// The ic_launcher drawable is both the placeholder and the error image; the size limits
		// are the view's current size, which is 0 before layout.
		imageLoader.get(url, listener, view.getWidth(), view.getHeight());
	}

	/**
	 * 处理gif
	 * 
	 */
	class MyResponseListener implements Response.Listener<byte[]> {
		private GifImageView gifView;

		public void setData(GifImageView gifView) {
			this.gifView = gifView;
		}

		@Override
		public void onResponse(byte[] arg0) {
			Log.d(TAG, "GIF:---right");
			if (arg0 != null) {
				Log.d(TAG, "GIF:shujubukong");
				GifDrawable gifDrawable = null;
				try {
					// If decoding throws, gifDrawable stays null and the view's image is cleared.
					gifDrawable = new GifDrawable(arg0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				gifView.setImageDrawable(gifDrawable);
			}
		}
	}

	/**
	 * Opens PlayWebViewActivity with the article's video URL; bound only on the pre-API-19 web
	 * path.
	 */
	public class Click implements View.OnClickListener {
		private String url;

		public Click() {
		}

		private void setData(NewsEntity newsEntity) {
			url = newsEntity.getTitleVideo();
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PlayWebViewActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}

	/**
	 * 处理gif
	 * 
	 *
	 */
	class MyAsync extends AsyncTask<String, Integer, byte[]> {
		private GifImageView gifView;
		private MyRoundNumberProgress progress;
		private int num = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		public MyAsync() {

		}

		public MyAsync setData(GifImageView gifView, MyRoundNumberProgress progress) {
			this.gifView = gifView;
			this.progress = progress;
			return this;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			Log.d(TAG, "GIF:" + params[0]);
			// num rises once, to 10, per task. onProgressUpdate only calls super, so the progress
			// view shows no number.
			num += 10;
			publishProgress(num);
			return HttpURLConnHelper.loadByteFromURL(params[0]);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// The progress view is hidden only when bytes arrived; on a null result it stays
			// visible.
			if (result != null) {
				Log.d(TAG, "GIF:shujubukong");
				GifDrawable gifDrawable = null;
				try {
					gifDrawable = new GifDrawable(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
				gifView.setImageDrawable(gifDrawable);
				progress.setVisibility(View.GONE);
			} else {
				Log.d(TAG, "GIF:shujuweikong");
			}
		}
	}

	/**
	 * 点击图片时启动
	 * 
	 *
	 */
	private class IvClickListen implements View.OnClickListener {

		public IvClickListen() {

		}

		private NewsEntity newsEntity;

		public void setData(NewsEntity newsEntity) {
			this.newsEntity = newsEntity;
		}

		/*
		 * 判断是图集还是图片
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (newsEntity.getType() == 33) {
				intent.setClass(context, ImagesActivity.class);
				intent.putExtra("ArticleID", newsEntity.getID());
				intent.putParcelableArrayListExtra("data", newsEntity.getPicAndTexts());
			} else {
				intent.setClass(context, SeeBigPictureActivity.class);
				// Any other type sends a one-item list holding the thumbnail URL.
				ArrayList<String> list = new ArrayList<String>();
				list.add(newsEntity.getTitleVideoThumbnail());
				intent.putStringArrayListExtra("ImgeList", list);
			}

			context.startActivity(intent);
		}
	}

	/**
	 * 处理安全手册
	 */
	private class SafeManualListener implements View.OnClickListener {

		private NewsEntity newsEntity;

		public SafeManualListener() {

		}

		public void setData(NewsEntity newsEntity) {
			this.newsEntity = newsEntity;
		}

		@Override
		public void onClick(View v) {
			int smid = newsEntity.getSMID();
			if (smid != 0) {
				Intent intent = new Intent();
				intent.setClass(context, ImageNewsDetailActivity.class);
				intent.putExtra("SMID", smid);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "没有与之对应的安全手册", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Logs navigation, page finish and load errors. Returning false keeps every link inside the
	 * WebView.
	 */
	public class LoggingWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d(TAG, "finish: " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d(TAG, "wrong");
		}
	}
}
