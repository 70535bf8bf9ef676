/*
 * Single-method callback whose implementer dismisses a progress dialog when it is invoked.
 */
package com.yd.azraelcoming.callback;

public interface MyDoAnimCallBack {
	void dimissProgressDialog();
}
