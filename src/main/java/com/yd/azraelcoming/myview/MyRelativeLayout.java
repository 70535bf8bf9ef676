/*
 * A RelativeLayout whose registered listener sees every touch event first and may consume it.
 */
package com.yd.azraelcoming.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows every touch event to its listener first; the listener returns true to
 * consume it.
 */
public class MyRelativeLayout extends RelativeLayout {
	public interface MyOnTouchListener {
		boolean dispatchTouchEvent(MotionEvent ev);
	}

	private MyOnTouchListener listener;

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerMyOnTouchListener(MyOnTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the listener returns true, neither this layout nor its children see the event; with
		// no listener, or a false result, dispatch goes on as usual.
		if (listener != null && listener.dispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
