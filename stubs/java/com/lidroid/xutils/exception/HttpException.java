/* Stand-in for xUtils' HttpException, written for this project: handed to RequestCallBack.onFailure when a request fails. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
