/*
 * Common base for the app's screens. It records the display width in pixels when a screen is
 * created and gives one-call helpers to open another screen and to show a two-button alert dialog.
 * Subclasses supply initViews and initEvents, and each screen shown calls them itself from
 * onCreate after setContentView.
 */
package com.yd.azraelcoming;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: keeps the screen width and gives the shared helpers.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected int mScreenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showAlertDialog(String title, String message, String posStr,
			DialogInterface.OnClickListener posClick, String negaStr,
			DialogInterface.OnClickListener negaClick) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(posStr, posClick)
				.setNegativeButton(negaStr, negaClick).show();
	}
}
