/*
 * Runs the app once against the test API server and prints what the screen shows after launch: the
 * tab titles and the first tab's article titles. It follows the same start-up path as the tests.
 * It waits for WelcomeActivity to start MainActivity, then for the tabs and the article list to
 * fill, and it asserts nothing.
 */
package com.yd.azraelcoming;

import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yd.azraelcoming.apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test -Pstart): the app against the API replacement, from WelcomeActivity to
 * MainActivity, printing the tabs and the first tab's article titles that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ApiServer server = Api.start();
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity main = Api.setup(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).get();
		LinearLayout titles = (LinearLayout) main.findViewById(R.id.root);
		// Any tab is enough here; the tests, by contrast, wait for all six.
		Api.waitFor(() -> titles.getChildCount() > 0);
		ListView list = (ListView) main.findViewById(R.id.lv_azraelcomef);
		Api.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		StringBuilder out = new StringBuilder("Tabs:");
		for (int i = 0; i < titles.getChildCount(); i++) {
			out.append(' ').append(((TextView) titles.getChildAt(i)).getText());
		}
		out.append("\nArticles of ").append(((TextView) titles.getChildAt(0)).getText()).append(':');
		// The wrapped adapter's count leaves out the list's header and footer views, so only
		// article rows are printed.
		int rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
		for (int i = 0; i < rows; i++) {
			// Reuses LaunchTest's row reader, which builds each row view from the list's adapter.
			out.append("\n  ").append(LaunchTest.title(list, i));
		}
		System.out.println(out);
		server.stop();
	}
}
