/*
 * Keeps one BitmapUtils in a static field for the whole app.
 */
package com.yd.azraelcoming.xutilshelper;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * Holds the one BitmapUtils of the app; BitmapHelper, MyBitmapHelper and MyBitmapHelper2 each set its
 * defaults before use.
 */
public class AllBitmapHelper {
	private static BitmapUtils utils;

	public static void initUtils(Context context) {
		// Built on the application context so the static field keeps no activity alive; each call
		// replaces the previous instance.
		utils = new BitmapUtils(context.getApplicationContext());
	}

	/**
	 * Returns null until initUtils has run.
	 */
	public static BitmapUtils getUtils() {
		return utils;
	}
}
