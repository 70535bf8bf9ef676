/*
 * Downloads a URL body into memory over HttpURLConnection.
 */
package com.yd.azraelcoming.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking downloads; call them off the main thread.
 */
public class HttpURLConnHelper {
	/**
	 * Returns the body of a 200 answer, or null for any other answer or error.
	 */
	public static byte[] loadByteFromURL(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take 5 s and each read 10 s; a timeout raises an IOException and so
			// returns null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB chunks until end of stream, holding the whole body in memory.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// conn is still null if the URL could not be opened; otherwise the connection is
			// released on every path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
