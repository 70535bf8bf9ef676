/*
 * Polls the push endpoint about once a second while started and turns each message in a successful
 * reply into a status-bar notification. onStartCommand loads the token through isLand and starts a
 * Handler loop in which each message calls loadData and schedules the next, until onDestroy clears
 * isMsgPush. loadData posts a signed form through the shared Volley queue; for each returned item
 * it either downloads the item's image first or goes straight to initNotify. The bitmap field
 * carries that image from the download callback into initNotify, which picks the activity to open
 * by whether the push has a link.
 */
package com.yd.azraelcoming.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.yd.azraelcoming.MyApplication;
import com.yd.azraelcoming.PushUrlContentActivity;
import com.yd.azraelcoming.R;
import com.yd.azraelcoming.WelcomeActivity;
import com.yd.azraelcoming.myentity.MsgPush;
import com.yd.azraelcoming.utils.UrlContant;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送的服务
 */
public class GetPushService extends Service {
	/**
	 * Shared queue taken from the application object; polls and image downloads both go through
	 * it, so it must be set before the first tick fires.
	 */
	private RequestQueue requestQueue;
	private Bitmap bitmap;
	private NotificationManager notificationManager;
	/**
	 * Sent with every poll; filled by isLand from one of two preference files, and stays null if
	 * neither holds a token.
	 */
	private String Token;
	private String TAG = "GetPushService";
	/**
	 * Loop guard: once onDestroy sets it false, a message still being handled stops without
	 * rescheduling.
	 */
	private boolean isMsgPush = true;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {// 每秒轮询一次推送
		@Override
		public void handleMessage(Message msg) {
			// Each pass reposts message 0 after 1000 ms, so polls are one second plus handling
			// time apart; loadData only enqueues the request, so replies arrive later and can
			// overlap with the next poll.
			if (isMsgPush) {
				loadData();
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// requestQueue, Token and notificationManager are set here, before the first delayed
		// message, because loadData and initNotify read them.
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		requestQueue = MyApplication.requestQueue;
		isLand();
		handler.sendEmptyMessageDelayed(0, 1000);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Used only as a started service; binding yields no interface.
		return null;
	}

	@SuppressLint("NewApi")
	private void initNotify(MsgPush msgPush) {
		// The push ID is both the PendingIntent request code and the notification ID, so a later
		// push with the same ID replaces the earlier notification while different IDs appear as
		// separate entries.
		int requestCode = msgPush.getID();
		RemoteViews remoteView = new RemoteViews(this.getPackageName(),
				R.layout.pushnotify);
		remoteView.setTextViewText(R.id.tv_title_notify,
				msgPush.getPushTitle());
		remoteView
				.setTextViewText(R.id.tv_content_notify, msgPush.getPushContent());
		// bitmap holds this push's image. A push without one, or whose image failed, shows the app
		// icon.
		if (bitmap != null) {
			remoteView.setImageViewBitmap(R.id.ig_notify, bitmap);
		} else {
			remoteView.setImageViewResource(R.id.ig_notify, R.drawable.icon);
		}
		
		PendingIntent pendingIntent = null;
		// A push with a link opens PushUrlContentActivity with its ID and link as extras; without
		// one, a tap opens WelcomeActivity.
		if(!TextUtils.isEmpty(msgPush.getPushLink())){
			Intent intent1 = new Intent(this, PushUrlContentActivity.class);
			intent1.putExtra("PushId", msgPush.getID());
			intent1.putExtra("PushUrl", msgPush.getPushLink());
			pendingIntent = PendingIntent.getActivity(this, requestCode, intent1, 0);
		}else{
			Intent intent1 = new Intent(this, WelcomeActivity.class);
			pendingIntent = PendingIntent.getActivity(this, requestCode, intent1, 0);
		}

		// The builder supplies only tap action, time, ticker and small icon; the visible layout is
		// the remoteView assigned below.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis())
				.setTicker(msgPush.getPushTitle()).setSmallIcon(R.drawable.icon);
		Notification notification = builder.build();
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// From API 16 the same custom layout is also used as the expanded view; earlier platforms
		// have only contentView.
		if (Build.VERSION.SDK_INT >= 16) {
			notification.bigContentView = remoteView;
			notification.contentView = remoteView;
		} else {
			notification.contentView = remoteView;
		}
		notificationManager.notify(msgPush.getID(), notification);
	}

	/**
	 * 接收推送
	 * */
	private void loadData() {
		// Sign is computed from the three fields present at this point, in insertion order, and
		// appended afterwards, so it is not part of its own input; the same map then becomes the
		// POST body.
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("AppSource", UrlContant.AppSource);
		map.put("Mac", UrlContant.initMac(this));
		map.put("Token", Token);
		String Sign = UrlContant.getSignUrl(map);
		map.put("Sign", Sign);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				UrlContant.pushMessage, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							Log.d(TAG, response);
							// Only a result of 1 is handled; any other value, or a reply that is
							// not valid JSON, produces no notification.
							if (1 == object.getInt("result")) {
								JSONArray array = object.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj_push = array.getJSONObject(i);
									// Final so the image callbacks can hand this push to
									// initNotify after the download finishes.
									final MsgPush msgPush = new MsgPush();
									msgPush.parseMsgPush(obj_push);
									// An empty image field or the literal text "null" skips the
									// download and uses the icon.
									if (!TextUtils.isEmpty(msgPush.getPushImg())
											&& !"null".equals(msgPush.getPushImg())) {
										// Width and height 0 ask Volley for the image without
										// downscaling; RGB_565 stores two bytes per pixel instead
										// of four.
										ImageRequest imageRequest = new ImageRequest(
												msgPush.getPushImg(),
												new Response.Listener<Bitmap>() {

													@Override
													public void onResponse(Bitmap image) {
														// The image is stored right before this push's own
														// initNotify call, which reads it.
														bitmap = image;
														initNotify(msgPush);
													}
												}, 0, 0, ImageView.ScaleType.FIT_XY,
												Bitmap.Config.RGB_565,
												new Response.ErrorListener() {

													@Override
													public void onErrorResponse(
															VolleyError arg0) {
														// A failed image download still shows the
														// notification, with the app icon.
														bitmap = null;
														initNotify(msgPush);
													}
												});
										requestQueue.add(imageRequest);
									} else {
										bitmap = null;
										initNotify(msgPush);
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					// A failed poll is dropped; the next tick simply tries again.
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}) {
			// Volley sends this map form-encoded as the POST body.
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		requestQueue.add(stringRequest);

	}

	@Override
	public void onDestroy() {
		// Clearing the flag and removing pending message 0 together stop the loop; a tick already
		// running would otherwise repost itself after the service is gone.
		super.onDestroy();
		isMsgPush = false;
		handler.removeMessages(0);
	}
	private boolean isLand(){
		// A logged-in user's token comes from the Land file; otherwise the one saved in the mac
		// file is used.
		SharedPreferences spf = getSharedPreferences("Land", MODE_PRIVATE);
		boolean land = spf.getBoolean("isLand", false);
		if (land) {
			this.Token = spf.getString("Token", null);
		}else{
			this.Token = getSharedPreferences("mac", MODE_PRIVATE).getString("Token", null);
		}
		return land;
	}
}
