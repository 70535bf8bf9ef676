/*
 * Sets up the BitmapUtils from AllBitmapHelper with loading and failure placeholders, RGB_565
 * decoding and network timeouts. No size cap or cache expiry is set here.
 */
package com.yd.azraelcoming.xutilshelper;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.yd.azraelcoming.R;

/**
 * xutil工具类 图片 加载器
 */
public class MyBitmapHelper {
	private static BitmapUtils utils;

	public static void initUtils(Context context) {
		utils = AllBitmapHelper.getUtils();
		utils.configDefaultLoadingImage(R.drawable.onloading);// 设置图片资源加载中的默认图片
		utils.configDefaultLoadFailedImage(R.drawable.picdefault);// 设置图片资源获取失败默认图片
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
		utils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 设置图片加载类型（色彩模型）
		utils.configDefaultConnectTimeout(5000);// 配置连接最大时长
		utils.configDefaultReadTimeout(10000);// 配置获取数据最大时长

	}

	/**
	 * Returns null until initUtils has run.
	 */
	public static BitmapUtils getUtils() {

		return utils;
	}

}
