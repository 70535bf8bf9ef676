/*
 * A dialog that shows the progress layout when showDialog is called.
 */
package com.yd.azraelcoming.myview;

import android.app.Dialog;
import android.content.Context;

import com.yd.azraelcoming.R;

/**
 * The loading dialog shown while a screen waits for the network.
 */
public class MyDialog extends Dialog {
	/**
	 * @param type the kind of dialog; 1, the loading one, is the only kind
	 */
	public MyDialog(Context context, int type) {
		super(context);
	}

	public void showDialog() {
		// The layout is set on each call; touches outside do not close it, while Back still
		// cancels by Dialog's default.
		setContentView(R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
		show();
	}
}
