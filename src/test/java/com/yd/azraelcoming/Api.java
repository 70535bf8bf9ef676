/*
 * Harness the Robolectric tests share. start() must run before any screen sends a request, since
 * it sets the JVM-wide HTTP proxy properties to the new server's port. waitFor, pause and
 * waitForRest all step the main looper under a moving app clock and share one real-time limit,
 * while setup and idling run Robolectric's blocking steps with a clock thread beside them.
 */
package com.yd.azraelcoming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.NetworkDispatcher;
import com.yd.azraelcoming.apiserver.ApiServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test helper: starts the API replacement and points the app's HTTP at it through the proxy
 * setting, waits on the main looper for what a screen should show and counts the request threads
 * that run. Every step that idles the main looper (an activity's setup(), a controller's pause()
 * or a service's create()...) goes through {@link #idling}.
 */
public final class Api {
	public static ApiServer start() throws IOException {
		ApiServer server = ApiServer.start();
		// HttpURLConnection reads these JVM properties, so requests for any host go to the local
		// server.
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
		// The limit is in real time, not app time, so a condition that never holds fails after
		// about 10 s however far the clock has moved.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 20);
			for (int i = 0; i < 100; i++) {
				Duration next = looper.getNextScheduledTaskTime();
				// A zero time means nothing is queued, and a later time means the next task is not
				// due yet; either way the step ends and the clock moves on.
				if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
					break;
				}
				looper.runOneTask();
			}
			try {
				// The short real sleep gives the request threads time to post their replies to the
				// looper between steps.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper, as {@link #waitFor} does, while the app's clock moves on by ms. */
	public static void pause(long ms) {
		// The end is on the app clock: pause(2500) takes about 125 steps of 20 ms, each with its 2
		// ms real sleep.
		long end = SystemClock.uptimeMillis() + ms;
		waitFor(() -> SystemClock.uptimeMillis() >= end);
	}

	/** Builds and sets up an activity, see {@link #idling}. */
	public static <T extends Activity> ActivityController<T> setup(Class<T> type, Intent intent) {
		return idling(() -> Robolectric.buildActivity(type, intent).setup());
	}

	/**
	 * Runs a Robolectric step that idles the main looper while the app's clock goes on at the real
	 * pace, as on a device, for 5 s at most. A pull-to-refresh header moves by posting itself again
	 * at once until its Scroller's time is up, so an idle with a still clock would run it for ever.
	 */
	public static <T> T idling(Supplier<T> step) {
		// Moves time 1 ms per real millisecond while step.get() blocks this thread; the 5000
		// iterations cap the advance at 5 s.
		Thread clock = new Thread(() -> {
			try {
				for (int ms = 0; ms < 5000; ms++) {
					Thread.sleep(1);
					ShadowSystemClock.advanceBy(Duration.ofMillis(1));
				}
			} catch (InterruptedException e) {
				// the step has ended
			}
		});
		clock.start();
		try {
			return step.get();
		} finally {
			// Interrupting ends the sleep loop early, and join makes sure no tick lands after the
			// step has returned.
			clock.interrupt();
			try {
				clock.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The network threads of all Volley request queues now running. */
	public static long requestThreads() {
		// Counts by thread type across the whole JVM, so queues from earlier screens count for as
		// long as their threads live.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** Waits until a pull-to-refresh frame rests closed, where a pull or autoRefresh() starts a refresh. */
	public static void waitForRest(PtrFrameLayout frame) {
		// At rest means no refresh is running and the content is back at the frame's top padding.
		waitFor(() -> !frame.isRefreshing() && frame.getContentView().getTop() == frame.getPaddingTop());
	}
}
