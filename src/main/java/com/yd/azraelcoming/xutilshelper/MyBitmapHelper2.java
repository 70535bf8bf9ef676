/*
 * Sets up the BitmapUtils from AllBitmapHelper for large, full-colour images: placeholders, a
 * 1200×1200 cap, a cache expiry, ARGB_8888 decoding and network timeouts.
 */
package com.yd.azraelcoming.xutilshelper;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.yd.azraelcoming.R;

/**
 * xutil工具类 图片 加载器
 */
public class MyBitmapHelper2 {
	private static BitmapUtils utils;

	public static void initUtils(Context context) {
		utils = AllBitmapHelper.getUtils();
		utils.configDefaultLoadingImage(R.drawable.onloading);// 设置图片资源加载中的默认图片
		utils.configDefaultLoadFailedImage(R.drawable.picdefault);// 设置图片资源获取失败默认图片
		// Decoded images are capped at 1200×1200 pixels.
		utils.configDefaultBitmapMaxSize(1200, 1200);
		// 240000000 ms is about 66.7 hours.
		utils.configDefaultCacheExpiry(240000000L);// 设置缓存的时间
		// ARGB_8888 keeps alpha at 4 bytes per pixel.
		utils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);// 设置图片加载类型（色彩模型）
		utils.configDefaultConnectTimeout(5000);// 配置连接最大时长
		utils.configDefaultReadTimeout(10000);// 配置获取数据最大时长

	}

	public static BitmapUtils getUtils() {

		return utils;
	}

}
