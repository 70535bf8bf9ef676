/*
 * Platform date picker, unchanged, that can only be created from code.
 */
package com.yd.azraelcoming.myview;

import android.content.Context;
import android.widget.DatePicker;

public class MyDatePicker extends DatePicker {

	public MyDatePicker(Context context) {
		super(context);
	}

}
