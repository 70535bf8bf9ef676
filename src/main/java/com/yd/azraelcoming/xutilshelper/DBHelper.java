/*
 * Opens the database file azraelcoming.db through DbUtils, with debug output and transactions
 * enabled.
 */
package com.yd.azraelcoming.xutilshelper;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * xutil 数据库 工具类
 */
public class DBHelper {
	
	private static DbUtils utils;

	public static void initUtils(Context context) {
		utils = DbUtils.create(context, "azraelcoming.db");//创建数据库对象
		utils.configDebug(true);
		utils.configAllowTransaction(true);// 开启事务
	}

	/**
	 * Returns null until initUtils has run.
	 */
	public static DbUtils getUtils() {
		return utils;
	}

}
