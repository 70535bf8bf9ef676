/* Stand-in for xUtils' ResponseInfo, written for this project: the result of a successful HttpUtils call. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** The body text for send, the written File for download. */
	public T result;
	public int statusCode;
}
