/* Stand-in for xUtils' RequestParams, written for this project: ordered multipart body parameters (text or file) for HttpUtils.send. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	// Each entry is {name, String or File}, in the order added; names may repeat. Read by HttpUtils
	// through reflection, so that the stand-in has no public API beyond what the app calls.
	private final List<Object[]> parts = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		parts.add(new Object[] {name, value});
	}

	public void addBodyParameter(String name, File file) {
		parts.add(new Object[] {name, file});
	}
}
