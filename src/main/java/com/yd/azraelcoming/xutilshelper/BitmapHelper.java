/*
 * Sets up the BitmapUtils from AllBitmapHelper for small images: loading and failure placeholders,
 * a 100×100 size cap, a one-day cache and network timeouts.
 */
package com.yd.azraelcoming.xutilshelper;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.yd.azraelcoming.R;

/**
 * xutil工具类 图片 加载器
 */
public class BitmapHelper {
	private static BitmapUtils utils;

	/**
	 * Must run before getUtils, which otherwise returns null; the context is unused.
	 */
	public static void initUtils(Context context) {
		utils = AllBitmapHelper.getUtils();
		utils.configDefaultLoadingImage(R.drawable.onloading);// 设置图片资源加载中的默认图片
		utils.configDefaultLoadFailedImage(R.drawable.picdefault);// 设置图片资源获取失败默认图片
		utils.configDefaultBitmapMaxSize(100, 100);// 配置最大图片大小
		// 86400000 ms × 1 = 24 hours.
		utils.configDefaultCacheExpiry(86400000L * 1);// 配置缓存时间
		utils.configDefaultConnectTimeout(5000);// 连接超时时长设置
		utils.configDefaultReadTimeout(10000);// 配置读取图片资源超时时长
	}

	public static BitmapUtils getUtils() {

		return utils;
	}

}
