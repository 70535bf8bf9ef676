package com.yd.azraelcoming.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	/** 手指按下点 */
	private float			downX;

	private float			downY;

	private GestureDetector	mGestureDetector;
	
	private MyViewPager vp = this;

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new MyGestureDetector());
	}

	/**
	 * Returning true takes every gesture away from child views, so touches inside pages never
	 * reach them and the pager handles all of them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 始终拦截触摸事件，交由自身处理
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// True is returned whatever super reports, so this view keeps receiving the rest of each
		// gesture. The gesture detector sees every event, so a fling reaches MyGestureDetector.
		mGestureDetector.onTouchEvent(ev);
		super.onTouchEvent(ev);
		return true;
	}
	/**
	 * 手势滑动
	 * */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		final int	FLING_MIN_DISTANCE	= 50;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// 水平移动距离 > FLING_MIN_DISTANCE && 上下速度 < 左右速度
			if (Math.abs(x) > FLING_MIN_DISTANCE
					&& Math.abs(velocityY) < Math.abs(velocityX)) {
				vp.getParent().requestDisallowInterceptTouchEvent(true);// 让父窗口不要拦截触摸事件
			}
			return true;
		}

	}
}
