/*
 * Callback that adds or removes a fragment's tag and adds radio buttons when a ViewPager adapter's
 * contents change.
 */
package com.yd.azraelcoming.callback;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

public interface viewPagerAdapterChangeCallBack {
	void AddTag(Fragment fragment);

	void RemoveTag(Fragment fragment);

	void AddRadioButton(RadioButton btn);
}
