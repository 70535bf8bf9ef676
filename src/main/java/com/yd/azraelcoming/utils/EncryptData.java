/*
 * URL-encodes the whole string as UTF-8, uppercases it and returns the uppercased MD5 from
 * UrlContant.getMD5.
 */
package com.yd.azraelcoming.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Signs an already joined parameter string ("k=v&...&ApiSecret=...") the way UrlContant.getSignUrl
 * signs its map.
 */
public class EncryptData {
	public static String SignString(String s) {
		try {
			// URLEncoder turns spaces into "+", so they are rewritten as %20; if encoding fails,
			// the raw string is hashed.
			s = URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return UrlContant.getMD5(s.toUpperCase()).toUpperCase();
	}
}
