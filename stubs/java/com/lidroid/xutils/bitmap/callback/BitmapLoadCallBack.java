/* Stand-in for xUtils' BitmapLoadCallBack, written for this project: receives the result of BitmapUtils.display instead of the view. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

	/** The drawable is the configured load-failed image, or null when there is none. */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
