/*
 * A LinearLayout that hands each touch event to an optional observer before the usual dispatch.
 */
package com.yd.azraelcoming.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows every touch event to its MyDispatch before dispatching it.
 */
public class MyLinearLayout extends LinearLayout {
	public interface MyDispatch {
		void dipatch(MotionEvent ev);
	}

	private MyDispatch dispatch;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDispatch(MyDispatch dispatch) {
		this.dispatch = dispatch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dispatch != null) {
			// The observer cannot consume the event: dispatch always continues, so the children
			// still receive it.
			dispatch.dipatch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
