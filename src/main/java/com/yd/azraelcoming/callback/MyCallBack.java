/*
 * Single-method callback whose implementer supplies an action to run when invoked.
 */
package com.yd.azraelcoming.callback;

public interface MyCallBack {
	void doSometing();
}
