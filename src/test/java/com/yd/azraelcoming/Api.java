package com.yd.azraelcoming;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.yd.azraelcoming.apiserver.ApiServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the API replacement and points the app's HTTP at it through the proxy
 * setting, and waits on the main looper for what a screen should show.
 */
public final class Api {
	public static ApiServer start() throws IOException {
		ApiServer server = ApiServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/**
	 * Runs the main looper until the condition holds (10 s at most), moving the app's clock 20 ms a
	 * step and running what is due, at most 100 tasks a step: the pull-to-refresh header animates by
	 * posting itself again at once, which a plain idle() would run for ever.
	 */
	public static void waitFor(BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 20);
			for (int i = 0; i < 100; i++) {
				Duration next = looper.getNextScheduledTaskTime();
				if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
					break;
				}
				looper.runOneTask();
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
