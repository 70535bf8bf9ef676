/* Stand-in for xUtils' BitmapLoadFrom, written for this project: where a loaded bitmap came from (this stand-in always reports URI). */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
