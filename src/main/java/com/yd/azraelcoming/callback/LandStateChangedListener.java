/*
 * Single-method callback that is invoked after the land state has changed.
 */
package com.yd.azraelcoming.callback;

public interface LandStateChangedListener {
	void landStateChanged();
}
