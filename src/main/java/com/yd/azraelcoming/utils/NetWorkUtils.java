/*
 * Reports connectivity in two ways. A static check, through the application context, says whether
 * any active network is available with background data allowed. An instance check maps the wifi
 * and mobile states to WIFI, MOBILE or NONE. getConnectState stores both raw states in public
 * fields as a side effect, so those fields only hold values after it has run.
 */
package com.yd.azraelcoming.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yd.azraelcoming.MyApplication;

/**
 * 基本的网络工具类，检测网络状态
 */
public class NetWorkUtils {

	private Context mContext;

	public static enum NetWorkState {
		WIFI, MOBILE, NONE;
	}

	public static Boolean isNetActive() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication
				.getContext().getSystemService(
						MyApplication.getContext().CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		// All three conditions must hold, and a null active network counts as no connection.
		if (info != null && info.isAvailable() && cm.getBackgroundDataSetting()) {
			return true;
		} else {
			return false;
		}
	}

	public NetworkInfo.State wifiState = null;

	public NetworkInfo.State mobileState = null;

	public NetWorkUtils(Context context) {
		this.mContext = context;
	}

	public NetWorkState getConnectState() {
		ConnectivityManager cm = (ConnectivityManager) this.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();

		// A device without a radio of a kind has no info for it, and its state stays null.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiState = wifi == null ? null : wifi.getState();
		mobileState = mobile == null ? null : mobile.getState();
		// Connected wifi takes priority: wifi CONNECTED returns WIFI whatever mobile reports.
		// MOBILE is returned only when both infos exist, so with no wifi info and mobile CONNECTED
		// the result falls through to NONE.
		if ((wifiState != null) && (mobileState != null)
				&& (NetworkInfo.State.CONNECTED != wifiState)
				&& (NetworkInfo.State.CONNECTED == mobileState)) {
			return NetWorkState.MOBILE;
		} else if ((wifiState != null) && (mobileState != null)
				&& (NetworkInfo.State.CONNECTED != wifiState)
				&& (NetworkInfo.State.CONNECTED != mobileState)) {
			return NetWorkState.NONE;
		} else if ((wifiState != null)
				&& (NetworkInfo.State.CONNECTED == wifiState)) {
			return NetWorkState.WIFI;
		} else {
			return NetWorkState.NONE;
		}
	}
}
