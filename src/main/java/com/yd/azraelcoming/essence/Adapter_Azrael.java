/*
 * Binds a list of NewsEntity items to ListView rows, each with a video cover, counters and action
 * buttons, and moves one shared player view into whichever row the user starts playing. getView
 * inflates a row and its holder on first use, and it rebinds recycled rows through the
 * setViewHolder methods, which point the row's click listeners at the current entity. Playback
 * state is split between each entity's isVideoShow flag and lastPlay, the position last started.
 * Starting a new row calls updateItem on the previous row, which unmarks it. The pray and care
 * buttons change their counters in place and write the new values back to the entity, while the
 * comment, share and image taps open other activities through the adapter's context.
 */
package com.yd.azraelcoming.essence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yd.azraelcoming.R;
import com.yd.azraelcoming.myentity.NewsEntity;
import com.yd.azraelcoming.utils.HttpURLConnHelper;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class Adapter_Azrael extends BaseAdapter {
	private Context context;
	private static String TAG = "Adapter_Azrael";
	/**
	 * Position whose video was started last, or -1 before any start; ClickListener compares it
	 * with the tapped row to decide whether an older row must be unmarked.
	 */
	public int lastPlay = -1;
	private ArrayList<NewsEntity> dataList;
	/**
	 * A single player view shared by every row: it is moved between the rows' video_layout frames
	 * rather than created per row.
	 */
	private View videoContainer;
	// ListView
	private ListView mVideoList;
	/**
	 * Request code that the share button passes to startActivityForResult.
	 */
	private static int SHARE = 5;
	private String Token = "";

	public Adapter_Azrael(Context context, ArrayList<NewsEntity> dataList, View videoContainer, ListView mList) {
		this.context = context;
		this.dataList = dataList;
		this.videoContainer = videoContainer;
		this.mVideoList = mList;
	}
	/**
	 * Swaps the shared player view: later play taps attach the new view, and later binds of
	 * non-playing rows detach it.
	 */
	public void setData(View videoContainer){
		this.videoContainer = videoContainer;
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
		return position;
	}

	/**
	 * Four types give ListView separate recycle pools, so a convertView handed to getView was
	 * built for the same type that its position reports.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Every position reports type 0, so every row is built and bound as a video row with
	 * ViewHolder1.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Reuses conView when ListView supplies one, and inflates a new row otherwise. The holder
	 * stored with setTag lets a recycled view be rebound without findViewById, and updateItem also
	 * reads it back.
	 */
	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		View view = null;
		NewsEntity entity = dataList.get(position);
		int type = getItemViewType(position);
		ViewHolder1 mHolder = null;
		// No recycled view is available, so this inflates the layout for the type, looks up its
		// children once and keeps them in a holder.
		if (conView == null) {
			if (type == 0) {
				mHolder = new ViewHolder1();
				// Inflated without a parent, so the root's layout params are not resolved against
				// the ListView.
				view = LayoutInflater.from(context).inflate(R.layout.item_azrael, null);
				mHolder.tv_title = (TextView) view.findViewById(R.id.tv_title_azrael);
				mHolder.tv_sub = (TextView) view.findViewById(R.id.tv_sub_azrael);
				mHolder.tv_playTimes = (TextView) view.findViewById(R.id.tv_playtimes);
				mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				mHolder.tv_qifu = (TextView) view.findViewById(R.id.tv_qifu);
				mHolder.tv_guanzhudu = (TextView) view.findViewById(R.id.tv_guanzhudu);
				mHolder.tv_fenxiang = (TextView) view.findViewById(R.id.tv_fenxiang);
				mHolder.tv_pinglun = (TextView) view.findViewById(R.id.tv_pinglun);
				mHolder.tv_userName = (TextView) view.findViewById(R.id.tv_userName);
				mHolder.tv_userWords = (TextView) view.findViewById(R.id.tv_userWords);
				mHolder.rLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
				// video render
				mHolder.video_layout = (FrameLayout) view.findViewById(R.id.video_layout);
				mHolder.iv_video_thumb = (ImageView) view.findViewById(R.id.iv_video_thumb);
				mHolder.iv_video_playicon = (ImageView) view.findViewById(R.id.iv_video_playicon);
				// Listeners are created once per holder; each bind only re-points them at the
				// current entity instead of allocating new ones.
				mHolder.clickListener = new ClickListener();
				mHolder.listenTwo = new ViewHolder1OnclickTwo();
				mHolder.listenTwo.setData(entity);
				mHolder.listenThree = new ViewHolder1OnclickThree();
				mHolder.listenThree.setData(entity);
				mHolder.listenFour = new ViewHolder1OnclickFour();
				mHolder.listenFour.setData(entity);
				mHolder.listenFive = new ViewHolder1OnclickFive();
				mHolder.listenFive.setData(entity);
				view.setTag(mHolder);
				setViewHolder1(mHolder, position, entity);
			} else if (type == 1) {
				ViewHolder2 mHolder2 = new ViewHolder2();
				view = LayoutInflater.from(context).inflate(R.layout.item_azrael2, null);
				mHolder2.tv_title = (TextView) view.findViewById(R.id.tv_title_azrael);
				mHolder2.tv_sub = (TextView) view.findViewById(R.id.tv_sub_azrael);
				mHolder2.tv_qifu = (TextView) view.findViewById(R.id.tv_qifu);
				mHolder2.tv_guanzhudu = (TextView) view.findViewById(R.id.tv_guanzhudu);
				mHolder2.tv_fenxiang = (TextView) view.findViewById(R.id.tv_fenxiang);
				mHolder2.tv_pinglun = (TextView) view.findViewById(R.id.tv_pinglun);
				mHolder2.tv_userName = (TextView) view.findViewById(R.id.tv_userName);
				mHolder2.tv_userWords = (TextView) view.findViewById(R.id.tv_userWords);
				mHolder2.gif = (GifImageView) view.findViewById(R.id.gif);
				mHolder2.listenTwo = new ViewHolder1OnclickTwo();
				mHolder2.listenThree = new ViewHolder1OnclickThree();
				mHolder2.listenFour = new ViewHolder1OnclickFour();
				mHolder2.listenFive = new ViewHolder1OnclickFive();
				view.setTag(mHolder2);
				setViewHolder2(mHolder2, position, entity);
			} else if (type == 2) {
				ViewHolder3 mHolder3 = new ViewHolder3();
				view = LayoutInflater.from(context).inflate(R.layout.item_azrael3, null);
				mHolder3.tv_title = (TextView) view.findViewById(R.id.tv_title_azrael);
				mHolder3.tv_sub = (TextView) view.findViewById(R.id.tv_sub_azrael);
				mHolder3.tv_qifu = (TextView) view.findViewById(R.id.tv_qifu);
				mHolder3.tv_guanzhudu = (TextView) view.findViewById(R.id.tv_guanzhudu);
				mHolder3.tv_fenxiang = (TextView) view.findViewById(R.id.tv_fenxiang);
				mHolder3.tv_pinglun = (TextView) view.findViewById(R.id.tv_pinglun);
				mHolder3.tv_userName = (TextView) view.findViewById(R.id.tv_userName);
				mHolder3.tv_userWords = (TextView) view.findViewById(R.id.tv_userWords);
				mHolder3.iv = (ImageView) view.findViewById(R.id.iv_tupian);
				mHolder3.listenTwo = new ViewHolder1OnclickTwo();
				mHolder3.listenThree = new ViewHolder1OnclickThree();
				mHolder3.listenFour = new ViewHolder1OnclickFour();
				mHolder3.listenFive = new ViewHolder1OnclickFive();
				mHolder3.listen = new IvClickListen();
				view.setTag(mHolder3);
				setViewHolder3(mHolder3, position, entity);
			} else {
				ViewHolder4 mHolder4 = new ViewHolder4();
				view = LayoutInflater.from(context).inflate(R.layout.item_azrael4, null);
				mHolder4.webView = (WebView) view.findViewById(R.id.vebview_item);
				view.setTag(mHolder4);
				setViewHolder4(mHolder4, position);
			}

		} else {
			// A recycled view carries the holder built for its type as its tag, so the cast
			// matches the branch that getItemViewType selects.
			if (type == 0) {
				ViewHolder1 mHolder1 = (ViewHolder1) conView.getTag();
				setViewHolder1(mHolder1, position, entity);
			} else if (type == 1) {
				ViewHolder2 mHolder2 = (ViewHolder2) conView.getTag();
				setViewHolder2(mHolder2, position, entity);
			} else if (type == 2) {
				ViewHolder3 mHolder3 = (ViewHolder3) conView.getTag();
				setViewHolder3(mHolder3, position, entity);
			} else {
				ViewHolder4 mHolder4 = (ViewHolder4) conView.getTag();
				setViewHolder4(mHolder4, position);
			}

			view = conView;
		}
		return view;
	}

	/**
	 * Every piece of per-row state is reset here, because a recycled view may still show another
	 * entity: listeners, cover image, visibility, counters and selection.
	 */
	private void setViewHolder1(ViewHolder1 mHolder, int position, NewsEntity entity) {
		if (mHolder.iv_video_playicon != null) {
			// The play listener gets this holder and position, so a tap hides this row's cover and
			// marks the item at this position as playing.
			mHolder.clickListener.setData(mHolder, position);
			mHolder.iv_video_playicon.setOnClickListener(mHolder.clickListener);
		}
		// recycled rows must act on the entity they now show
		mHolder.listenTwo.setData(entity);
		mHolder.listenThree.setData(entity);
		mHolder.listenFour.setData(entity);
		mHolder.listenFive.setData(entity);
		mHolder.tv_pinglun.setOnClickListener(mHolder.listenTwo);
		mHolder.tv_qifu.setOnClickListener(mHolder.listenThree);
		mHolder.tv_guanzhudu.setOnClickListener(mHolder.listenFour);
		mHolder.tv_fenxiang.setOnClickListener(mHolder.listenFive);
		if (mHolder.iv_video_thumb != null) {
			// The cover goes back to the default drawable on every bind, so a recycled row never
			// keeps an earlier item's image.
			mHolder.iv_video_thumb.setImageResource(R.drawable.focusads_default);

		}
		// isVideoShow chooses the layout: true hides the cover, play icon, duration and play count
		// so the attached player shows through, and false shows them all.
		if (dataList.get(position).isVideoShow) {
			mHolder.iv_video_thumb.setVisibility(View.GONE);
			mHolder.iv_video_playicon.setVisibility(View.GONE);
			mHolder.tv_time.setVisibility(View.GONE);
			mHolder.tv_playTimes.setVisibility(View.GONE);
		} else {
			mHolder.iv_video_thumb.setVisibility(View.VISIBLE);
			mHolder.iv_video_playicon.setVisibility(View.VISIBLE);
			mHolder.tv_time.setVisibility(View.VISIBLE);
			mHolder.tv_playTimes.setVisibility(View.VISIBLE);
			// A recycled row that held the player gives it up for an item that is not playing.
			if (mHolder.video_layout != null) {
				mHolder.video_layout.removeView(videoContainer);
			}
		}

		mHolder.tv_title.setText(entity.getTitle());
		mHolder.tv_qifu.setText(entity.getPrayCount() + "");
		// Selection mirrors hasPrayed, so ViewHolder1OnclickThree's toggle starts from the stored
		// state rather than from whatever the recycled view showed.
		if (entity.isHasPrayed()) {
			mHolder.tv_qifu.setSelected(true);
		} else {
			mHolder.tv_qifu.setSelected(false);
		}
		mHolder.tv_guanzhudu.setText(entity.getCareCount() + "");
		if (entity.isHasCared()) {
			mHolder.tv_guanzhudu.setSelected(true);
		} else {
			mHolder.tv_guanzhudu.setSelected(false);
		}
		// The share and comment counts are only displayed; no listener here changes them.
		mHolder.tv_fenxiang.setText(entity.getShareCount()+"");
		mHolder.tv_pinglun.setText(entity.getCommentCount() + "");
	}

	private void setViewHolder2(ViewHolder2 mHolder2, int position, NewsEntity entity) {
		// Each bind starts a new background download of the item's titleVideo URL, decoded as a
		// GIF into this row's GifImageView.
		new MyAsync().setData(position, mHolder2.gif).execute(entity.getTitleVideo());
		mHolder2.tv_pinglun.setOnClickListener(mHolder2.listenTwo);
		mHolder2.tv_qifu.setOnClickListener(mHolder2.listenThree);
		mHolder2.tv_guanzhudu.setOnClickListener(mHolder2.listenFour);
		mHolder2.tv_fenxiang.setOnClickListener(mHolder2.listenFive);
	}

	private void setViewHolder3(ViewHolder3 mHolder3, int position, NewsEntity entity) {
		// Only the four action listeners are wired here; no text or image is set on these rows.
		mHolder3.tv_pinglun.setOnClickListener(mHolder3.listenTwo);
		mHolder3.tv_qifu.setOnClickListener(mHolder3.listenThree);
		mHolder3.tv_guanzhudu.setOnClickListener(mHolder3.listenFour);
		mHolder3.tv_fenxiang.setOnClickListener(mHolder3.listenFive);
	}

	private void setViewHolder4(ViewHolder4 mHolder4, int position) {
		// Loads the item's titleVideo URL into the row's WebView with JavaScript and plugins
		// enabled. Setting a WebViewClient keeps link navigation inside this WebView instead of
		// handing it to a browser.
		NewsEntity entity = dataList.get(position);
		Log.i("Adapter", entity.getTitleVideo());
		WebSettings webSettings = mHolder4.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		mHolder4.webView.setVisibility(View.VISIBLE);
		mHolder4.webView.setWebChromeClient(new WebChromeClient());
		mHolder4.webView.setWebViewClient(new WebViewClient());
		mHolder4.webView.loadUrl(entity.getTitleVideo());
	}

	/**
	 * Cached children of a video row and its listeners, kept as the row's tag; updateItem casts
	 * child views back to this type.
	 */
	private class ViewHolder1 {
		TextView tv_title, tv_sub, tv_time, tv_playTimes, tv_qifu, tv_guanzhudu, tv_fenxiang, tv_pinglun, tv_userName,
				tv_userWords;
		RelativeLayout rLayout;
		FrameLayout video_layout;
		ImageView iv_video_thumb, iv_video_playicon;
		ClickListener clickListener;
		ViewHolder1OnclickTwo listenTwo;
		ViewHolder1OnclickThree listenThree;
		ViewHolder1OnclickFour listenFour;
		ViewHolder1OnclickFive listenFive;
	}

	private class ViewHolder4 {
		WebView webView;
	}

	private class ViewHolder2 {
		TextView tv_title, tv_sub, tv_qifu, tv_guanzhudu, tv_fenxiang, tv_pinglun, tv_userName, tv_userWords;

		ViewHolder1OnclickTwo listenTwo;
		ViewHolder1OnclickThree listenThree;
		ViewHolder1OnclickFour listenFour;
		ViewHolder1OnclickFive listenFive;
		GifImageView gif;
	}

	private class ViewHolder3 {
		TextView tv_title, tv_sub, tv_qifu, tv_guanzhudu, tv_fenxiang, tv_pinglun, tv_userName, tv_userWords;
		ImageView iv;
		ViewHolder1OnclickTwo listenTwo;
		ViewHolder1OnclickThree listenThree;
		ViewHolder1OnclickFour listenFour;
		ViewHolder1OnclickFive listenFive;
		IvClickListen listen;
	}

	/**
	 * Play-button handler for one row. setData must run before the first click, because onClick
	 * reads the holder, the position and the item captured from dataList at bind time.
	 */
	private class ClickListener implements View.OnClickListener {
		private ViewHolder1 mHolder;
		private int position;
		private NewsEntity item;

		public void setData(ViewHolder1 Holder, int position) {
			this.mHolder = Holder;
			this.position = position;
			item = dataList.get(position);
		}

		@Override
		public void onClick(View v) {
			// 点击视频播放按钮
			// The item is marked playing, so binding it again keeps the cover hidden; the one that
			// played before loses the player and gets its cover back.
			if (lastPlay != -1 && lastPlay != position) {
				updateItem(lastPlay);
			}
			item.isVideoShow = true;
			lastPlay = position;
			mHolder.iv_video_thumb.setVisibility(View.GONE);
			mHolder.iv_video_playicon.setVisibility(View.GONE);
			mHolder.tv_time.setVisibility(View.GONE);
			mHolder.tv_playTimes.setVisibility(View.GONE);
			// A view that already has a parent cannot be added elsewhere, so it is detached first.
			// removeAllViews empties the entire previous parent, not only the container.
			if (videoContainer != null && mHolder.video_layout != null) {
				if (videoContainer.getParent() != null) {
					((ViewGroup) videoContainer.getParent()).removeAllViews();
				}
				mHolder.video_layout.addView(videoContainer);
			}
		}
	}

	protected int dp2px(int dp) {
		// Scales dp by the screen density and truncates the result; for example, 10 dp at density
		// 2.0 gives 20 px and 7 dp at density 1.5 gives 10 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	// 异步加载网络 GIF 图片
	class MyAsync extends AsyncTask<String, Void, byte[]> {
		private int position;
		private GifImageView gifView;

		/**
		 * Returns itself, so the caller can chain straight into execute.
		 */
		public MyAsync setData(int position, GifImageView gifView) {
			this.position = position;
			this.gifView = gifView;
			return this;
		}

		@Override
		protected byte[] doInBackground(String... params) {
			// Runs off the main thread and returns the bytes fetched from the URL in params[0].
			return HttpURLConnHelper.loadByteFromURL(params[0]);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// Runs on the main thread, so the view may be touched here. A null result leaves the
			// view unchanged, while a decode IOException passes a null drawable and clears the
			// image.
			super.onPostExecute(result);

			if (result != null) {
				GifDrawable gifDrawable = null;
				try {
					gifDrawable = new GifDrawable(result);
				} catch (IOException e) {

					e.printStackTrace();
				}
				gifView.setImageDrawable(gifDrawable);
			}
		}

	}

	/**
	 * Comment button: opens VideoDetailActivity with the entity's ID and video URL as the extras
	 * ArticleID and videoUrl.
	 */
	public class ViewHolder1OnclickTwo implements View.OnClickListener {
		private NewsEntity entity;

		public void setData(NewsEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.putExtra("ArticleID", entity.getID());
			intent.putExtra("videoUrl", entity.getTitleVideo());
			intent.setClass(context, VideoDetailActivity.class);
			context.startActivity(intent);
		}
	}

	public class ViewHolder1OnclickThree implements View.OnClickListener {
		private NewsEntity entity;

		public void setData(NewsEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			// Toggles selection and shifts the shown count by one. "12" unselected becomes "13"
			// selected, and a second tap gives "12" again. Text that is not an integer throws
			// NumberFormatException. The entity keeps both, so a rebind shows them.
			TextView tv = (TextView) v;
			int count = Integer.parseInt(tv.getText().toString());
			if (tv.isSelected()) {
				tv.setSelected(false);
				tv.setText((count - 1) + "");
			} else {
				tv.setSelected(true);
				tv.setText((count + 1) + "");
			}
			entity.setHasPrayed(tv.isSelected());
			entity.setPrayCount(tv.getText().toString());
		}
	}

	/**
	 * The same toggle as the pray button, applied to the care count and the hasCared flag. For
	 * example, a selected "8" becomes an unselected "7".
	 */
	public class ViewHolder1OnclickFour implements View.OnClickListener {
		private NewsEntity entity;

		public void setData(NewsEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			int count = Integer.parseInt(tv.getText().toString());
			if (tv.isSelected()) {
				tv.setSelected(false);
				tv.setText((count - 1) + "");
			} else {
				tv.setSelected(true);
				tv.setText((count + 1) + "");
			}
			entity.setHasCared(tv.isSelected());
			entity.setCareCount(tv.getText().toString());
		}
	}

	/**
	 * Share button: opens ShareActivity for a result under SHARE, plays the push animations and
	 * dims the current window to 70% opacity. Each cast throws ClassCastException unless context
	 * is an Activity.
	 */
	public class ViewHolder1OnclickFive implements View.OnClickListener {
		private NewsEntity entity;

		public void setData(NewsEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, ShareActivity.class);
			((Activity) context).startActivityForResult(intent, SHARE);
			((Activity) context).overridePendingTransition(R.anim.activity_push_in, R.anim.activity_push_out);
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = 0.7f;
			((Activity) context).getWindow().setAttributes(lp);
		}
	}

	/**
	 * Image tap: opens ImageNewsDetailActivity with no extras.
	 */
	private class IvClickListen implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, ImageNewsDetailActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 将该项标记为未播放，并在其可见行上重新显示封面和播放按钮
	 */
	public void updateItem(int index) {
		// Child views are numbered from the first visible position, and the index is shifted by 2
		// before the lookup. For example, index 3 with first visible 4 gives child 1, while index
		// 0 with first visible 5 gives -3, so nothing on screen is touched.
		int visiblePosition = mVideoList.getFirstVisiblePosition();

		// The flag is cleared only for an in-range index, so a stale index larger than the list
		// just skips this step.
		if (index < dataList.size()) {
			dataList.get(index).isVideoShow = false;
		}
		index = index + 2;
		int count = index - visiblePosition;
		// A row scrolled off screen has no child view; it shows its cover again when
		// setViewHolder1 rebinds it with the cleared flag.
		if (count >= 0 && count < mVideoList.getChildCount()) {
			View view = mVideoList.getChildAt(index - visiblePosition);
			if (view != null) {
				// The cast assumes that the child at this slot is a video row tagged with a
				// ViewHolder1.
				ViewHolder1 holder = (ViewHolder1) view.getTag();
				if (holder != null) {
					holder.iv_video_thumb.setVisibility(View.VISIBLE);
					holder.iv_video_playicon.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * 判断是否登陆
	 */
	private boolean isLand() {
		// Reads the login flag from the private "Land" preferences and, as a side effect, stores
		// the saved Token. Token becomes null when none was saved, and the method returns false
		// when the flag was never written.
		SharedPreferences spf = context.getSharedPreferences("Land", Context.MODE_PRIVATE);
		Token = spf.getString("Token", null);
		return spf.getBoolean("isLand", false);

	}
}
