/* Stand-in for xUtils' HttpRequest, written for this project: only the HttpMethod enum that HttpUtils.send takes. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
