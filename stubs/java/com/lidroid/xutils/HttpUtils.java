/* Stand-in for xUtils' HttpUtils, written for this project: multipart requests and file downloads on HttpURLConnection, one background thread per call. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Every callback runs on the main looper. */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sends params as multipart/form-data (POST and PUT only; GET and DELETE send no body). The body of
	 * a 2xx answer is read as UTF-8 text and handed to onSuccess as the result.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// xUtils' send and download return an HttpHandler that can cancel the request; here
		// nothing is returned, so a started call always runs on to onSuccess or onFailure.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = open(url);
					connection.setRequestMethod(method.name());
					if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
						// Unlike xUtils, which reports upload progress through onLoading with
						// isUploading true, this writes the body with no progress calls.
						writeMultipart(connection, params);
					}
					int status = connection.getResponseCode();
					if (status / 100 != 2) {
						fail(callBack, "HTTP " + status + " " + connection.getResponseMessage(), null);
						return;
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = connection.getInputStream();
					try {
						copy(in, body);
					} finally {
						in.close();
					}
					final ResponseInfo<T> info = new ResponseInfo<T>();
					info.statusCode = status;
					info.result = (T) new String(body.toByteArray(), UTF_8);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (Exception e) {
					fail(callBack, message(e), e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}, "HttpUtils-send").start();
	}

	/**
	 * GETs url into the file target (parent directories are created). autoResume and autoRename are
	 * ignored: the file is always written from the start under the given name.
	 */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		final File file = new File(target);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = open(url);
					int status = connection.getResponseCode();
					if (status / 100 != 2) {
						file.delete();
						fail(callBack, "HTTP " + status + " " + connection.getResponseMessage(), null);
						return;
					}
					long total = connection.getContentLengthLong();
					File parent = file.getAbsoluteFile().getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					InputStream in = connection.getInputStream();
					OutputStream out = null;
					try {
						out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						long current = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							// Reports the bytes written so far; the last count is reported once after the loop.
							if (current > 0) {
								progress(callBack, total, current);
							}
							out.write(buffer, 0, n);
							current += n;
						}
						progress(callBack, total, current);
					} finally {
						in.close();
						if (out != null) {
							out.close();
						}
					}
					final ResponseInfo<File> info = new ResponseInfo<File>();
					info.statusCode = status;
					info.result = file;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (Exception e) {
					file.delete();
					fail(callBack, message(e), e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}, "HttpUtils-download").start();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}

	/** Text parts carry the UTF-8 value; file parts the file name and application/octet-stream. */
	private static void writeMultipart(HttpURLConnection connection, RequestParams params) throws IOException {
		String boundary = "----StandIn" + UUID.randomUUID().toString().replace("-", "");
		List<byte[]> heads = new ArrayList<byte[]>();
		List<Object> values = new ArrayList<Object>();
		long length = 0;
		for (Object[] part : parts(params)) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + escape((String) part[0]) + "\"";
			Object value = part[1];
			if (value instanceof File) {
				head += "; filename=\"" + escape(((File) value).getName()) + "\"\r\nContent-Type: application/octet-stream";
				length += ((File) value).length();
			} else {
				value = (value == null ? "" : (String) value).getBytes(UTF_8);
				length += ((byte[]) value).length;
			}
			byte[] headBytes = (head + "\r\n\r\n").getBytes(UTF_8);
			heads.add(headBytes);
			values.add(value);
			length += headBytes.length + 2;
		}
		byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF_8);
		length += end.length;

		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setFixedLengthStreamingMode((int) length);
		OutputStream out = connection.getOutputStream();
		try {
			for (int i = 0; i < heads.size(); i++) {
				out.write(heads.get(i));
				Object value = values.get(i);
				if (value instanceof File) {
					InputStream in = new FileInputStream((File) value);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				} else {
					out.write((byte[]) value);
				}
				out.write('\r');
				out.write('\n');
			}
			out.write(end);
		} finally {
			out.close();
		}
	}

	/** RequestParams keeps its parts private; they are read here so that it needs no extra public API. */
	@SuppressWarnings("unchecked")
	private static List<Object[]> parts(RequestParams params) throws IOException {
		if (params == null) {
			return new ArrayList<Object[]>();
		}
		try {
			Field field = RequestParams.class.getDeclaredField("parts");
			field.setAccessible(true);
			return (List<Object[]>) field.get(params);
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot read the request parameters", e);
		}
	}

	private static String escape(String name) {
		return String.valueOf(name).replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private void progress(final RequestCallBack<File> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final String msg, Throwable cause) {
		final HttpException error = new HttpException(msg, cause);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static String message(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
