/* Stand-in for xUtils' BitmapDisplayConfig, written for this project: per-call options for BitmapUtils.display (only the bitmap config). */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig;

	/** Null means the BitmapUtils default. */
	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}
}
