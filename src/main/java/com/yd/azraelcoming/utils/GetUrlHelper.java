/*
 * Builds request signatures by joining parameter pairs as name=value text separated by &,
 * appending the shared secret, URL-encoding and uppercasing the whole string, then returning the
 * uppercase MD5 hex of it. getSign also leaves the unsigned parameter string in urlGet for the
 * caller's query. getSign2 leaves urlGet alone and writes encoded spaces as %20. The MAC lookup
 * caches its result in Mac.
 */
package com.yd.azraelcoming.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class GetUrlHelper {

	public static String ApiSecret = "YOUR_API_SECRET";
	public static String AppSource = "1";
	/**
	 * Set only by intMac, so it stays null until that has run.
	 */
	public static String Mac;

	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	public static boolean isGetToken = false;
	/**
	 * Every getSign call overwrites this, so it reflects only the most recent call's parameters.
	 */
	public static String urlGet;

	public static void inintIsGetToken(boolean isgetToken) {
		isGetToken = isgetToken;
	}

	/**
	 * 计算请求参数的签名，参数串保存在 urlGet 中
	 * 
	 * @param nameValuePairs
	 *            要请求的参数集合
	 * 
	 * @return 大写的 MD5 签名
	 */
	public static String getSign(List<NameValuePair> nameValuePairs) {
		String myString = "";
		for (int i = 0; i < nameValuePairs.size(); i++) {
			NameValuePair nameValuePair = nameValuePairs.get(i);
			if (i == 0) {
				myString = myString + (nameValuePair.getName() + "="
						+ nameValuePair.getValue());
			} else {
				myString = myString + "&" + nameValuePair.getName() + "="
						+ nameValuePair.getValue();
			}
		}
		// This is saved before the secret is appended, so the stored string never contains
		// ApiSecret. For example, pairs a=1 and b=2 store a=1&b=2.
		urlGet = myString;
		Log.i("GetUrlHelper", "1---" + urlGet);
		myString = myString + "&ApiSecret=" + ApiSecret;
		try {
			myString = URLEncoder.encode(myString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Uppercasing runs on the percent-encoded text, where = and & are already %3D and %26, so
		// letter case in names and values does not change the signature.
		String data = getMD5(myString.toUpperCase());
		data = data.toUpperCase();
		return data;
	}

	public static String getMD5(String info) {
		if (!TextUtils.isEmpty(info)) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] encryption = md5.digest(info.getBytes("UTF-8"));
				StringBuilder strBuf = new StringBuilder();
				for (byte c : encryption) {
					// %2h prints the byte in hex, padded to width two with a space, and the
					// replace below turns that space into 0. For example, byte 0x0A gives " a",
					// then 0a.
					strBuf.append(String.format("%2h", c & 0xff));
				}
				return strBuf.toString().replace(' ', '0');
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String intMac(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		Mac = info.getMacAddress();
		return Mac;
	}

	public static String getSign2(List<NameValuePair> nameValuePairs) {
		String myString = "";
		for (int i = 0; i < nameValuePairs.size(); i++) {
			NameValuePair nameValuePair = nameValuePairs.get(i);
			if (i == 0) {
				myString = myString + (nameValuePair.getName() + "="
						+ nameValuePair.getValue());
			} else {
				myString = myString + "&" + nameValuePair.getName() + "="
						+ nameValuePair.getValue();
			}
		}
		myString = myString + "&ApiSecret=" + ApiSecret;
		try {
			myString = URLEncoder.encode(myString, "UTF-8");
			// URLEncoder writes spaces as + and a literal plus as %2B, so this replacement changes
			// only spaces.
			myString = myString.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String data = getMD5(myString.toUpperCase()).toUpperCase();
		return data;
	}
}
