/* Stand-in for xUtils' BitmapUtils, written for this project: loads images into views through a Volley request queue. */
package com.lidroid.xutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.WeakHashMap;

/**
 * Meant for the main thread: display() is called there and Volley delivers its results there, which
 * is also the only thread that touches lastUris.
 */
public class BitmapUtils {
	private final Context context;
	private final RequestQueue queue;
	// The last URI asked for per view. A result for any other URI is dropped, so a recycled view
	// never shows a stale bitmap.
	private final WeakHashMap<View, String> lastUris = new WeakHashMap<View, String>();
	private int loadingImage;
	private int loadFailedImage;
	private int maxWidth;
	private int maxHeight;
	// Only kept: Volley's disk cache follows the HTTP cache headers of each answer instead.
	private long cacheExpiry;
	private int connectTimeout;
	private int readTimeout;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		queue = Volley.newRequestQueue(this.context);
	}

	/** 0 means no loading image. */
	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** 0 means no failed image. */
	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	/** 0, 0 means no limit. */
	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public void configDefaultCacheExpiry(long cacheExpiry) {
		this.cacheExpiry = cacheExpiry;
	}

	public void configDefaultConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void configDefaultReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public <T extends View> void display(T container, String uri) {
		load(container, uri, null, null);
	}

	/**
	 * Here a passed config supplies only its bitmap config. Its own loading and failed drawables
	 * are never shown, unlike xUtils, which displays the config's drawables; the class-wide images
	 * are used instead.
	 */
	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		load(container, uri, config, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		load(container, uri, null, callBack);
	}

	private <T extends View> void load(final T container, final String uri, BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		// Requests are tagged with their view, so an older one for the same view is dropped here.
		queue.cancelAll(container);
		if (uri == null || uri.length() == 0) {
			lastUris.remove(container);
			fail(container, uri, callBack);
			return;
		}
		lastUris.put(container, uri);
		final BitmapDisplayConfig used;
		if (config != null) {
			used = config;
		} else {
			used = new BitmapDisplayConfig();
			used.setBitmapConfig(bitmapConfig);
		}
		Bitmap.Config decodeConfig = used.getBitmapConfig() != null ? used.getBitmapConfig() : bitmapConfig;
		showResource(container, loadingImage);
		ImageRequest request = new ImageRequest(uri, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (!uri.equals(lastUris.get(container))) {
					return;
				}
				if (bitmap == null) {
					fail(container, uri, callBack);
				} else if (callBack != null) {
					callBack.onLoadCompleted(container, uri, bitmap, used, BitmapLoadFrom.URI);
				} else if (container instanceof ImageView) {
					((ImageView) container).setImageBitmap(bitmap);
				} else {
					container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
				}
			}
		}, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, decodeConfig, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (uri.equals(lastUris.get(container))) {
					fail(container, uri, callBack);
				}
			}
		});
		// Both timeouts are summed into one Volley timeout with no retry. xUtils applies them
		// separately as the connect and read timeouts of its connection.
		int timeout = connectTimeout + readTimeout;
		request.setRetryPolicy(new DefaultRetryPolicy(timeout > 0 ? timeout : DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f));
		request.setTag(container);
		queue.add(request);
	}

	private <T extends View> void fail(T container, String uri, BitmapLoadCallBack<T> callBack) {
		if (callBack == null) {
			showResource(container, loadFailedImage);
			return;
		}
		Drawable drawable = null;
		if (loadFailedImage != 0) {
			try {
				drawable = context.getResources().getDrawable(loadFailedImage);
			} catch (Resources.NotFoundException e) {
				drawable = null;
			}
		}
		callBack.onLoadFailed(container, uri, drawable);
	}

	private static void showResource(View container, int resId) {
		if (resId == 0) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageResource(resId);
		} else {
			container.setBackgroundResource(resId);
		}
	}
}
