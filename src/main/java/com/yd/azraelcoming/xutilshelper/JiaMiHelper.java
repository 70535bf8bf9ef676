/*
 * Static helpers that turn a string into a lowercase MD5 hex digest and URL-encode text as UTF-8.
 */
package com.yd.azraelcoming.xutilshelper;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密类
 */
public class JiaMiHelper {

	public static String MD5Encode(String origin) {
		String resultString = null;
		// Null or empty input skips hashing and returns null; a digest or encoding failure also
		// leaves null.
		if (!TextUtils.isEmpty(origin)) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// 防止中文乱码
				byte[] bytes = md.digest(origin.getBytes("UTF-8"));
				StringBuilder buffer = new StringBuilder();
				for (byte b : bytes) {
					buffer.append(String.format("%2h", b & 0xff));
				}
				resultString = buffer.toString().replace(' ', '0');
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}
	
	public static String encodeUrlString(String str) {
		 String encodedString = null;
		 try {
			// Form encoding turns spaces into '+'; a null str throws NullPointerException rather
			// than returning null.
			encodedString = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		 return encodedString;
	}
	
	

}
