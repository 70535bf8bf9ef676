/*
 * Callback that receives the position of a ViewPager page when it is selected.
 */
package com.yd.azraelcoming.callback;

public interface MyCallBack1 {
	void viewPagerSelected(int position);
}
