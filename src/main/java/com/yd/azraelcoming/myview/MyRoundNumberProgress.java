/*
 * A ProgressBar subclass with only the inflation constructor; it adds no behaviour of its own.
 */
package com.yd.azraelcoming.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress shown while a row's GIF loads.
 */
public class MyRoundNumberProgress extends ProgressBar {
	public MyRoundNumberProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
