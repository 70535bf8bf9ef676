/*
 * Robolectric tests of app launch. They cover WelcomeActivity's device login against the ApiServer
 * from Api.start, the hand-off to MainActivity, and the Retry dialog shown when that login is
 * refused or fails. Each test starts its own server in setUp and stops it in tearDown, so the call
 * lists from server.calls begin empty in every test. The login result is read back from the "mac"
 * preferences (MacLand, Token, UserID), and one test fills them beforehand. Answers arrive
 * asynchronously, so every check on them goes through Api.waitFor.
 */
package com.yd.azraelcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yd.azraelcoming.apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Created in setUp, used by the test body and stopped in tearDown.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
	}

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed, so each server started in setUp is
		// stopped.
		server.stop();
	}

	@Test
	public void firstStartLogsTheDeviceInAndShowsTheFollowedTabsAndArticles() {
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		final SharedPreferences mac = welcome.getSharedPreferences("mac", Context.MODE_PRIVATE);
		// MacLand is the flag this test waits on; once it is true, Token and UserID are expected
		// to be stored too.
		Api.waitFor(() -> mac.getBoolean("MacLand", false));
		// Exactly one login request on a first start.
		assertEquals(1, server.calls("API_User_Account_Login_Mac").size());
		assertTrue(mac.getString("Token", "").length() > 0);
		assertTrue(mac.getString("UserID", "").length() > 0);
		// peek leaves the intent queued, so getNextStartedActivity on the next line can still take
		// it.
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// MainActivity is started with the very intent WelcomeActivity sent, so it gets whatever
		// extras that intent carries.
		MainActivity main = Api.setup(MainActivity.class, next).get();
		final LinearLayout titles = (LinearLayout) main.findViewById(R.id.root);
		// Six titles are the followed groups the seeded server returns; only the first and last
		// are checked by text.
		Api.waitFor(() -> titles.getChildCount() == 6);
		assertEquals("死神来了", ((TextView) titles.getChildAt(0)).getText().toString());
		assertEquals("灵域", ((TextView) titles.getChildAt(5)).getText().toString());
		// The first tab starts out selected.
		assertTrue(titles.getChildAt(0).isSelected());
		final ListView list = (ListView) main.findViewById(R.id.lv_azraelcomef);
		// More than ten entries means the first page of articles has been loaded into the list.
		Api.waitFor(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 10);
		assertEquals("电梯惊魂", title(list, 0));
	}

	@Test
	public void startWithADeviceLoginSkipsIt() {
		// Stores a finished login before launch; commit writes synchronously, so the values are in
		// place before WelcomeActivity reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("mac", Context.MODE_PRIVATE).edit()
				.putBoolean("MacLand", true).putString("Token", "T").commit();
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// With no login call at all, the stored login was taken as it is.
		assertEquals(0, server.calls("API_User_Account_Login_Mac").size());
	}

	@Test
	public void aRefusedOrFailedDeviceLoginAsksToRetryAndRetrySendsItAgain() {
		// The test expects only the first login request to be refused.
		server.refuse("API_User_Account_Login_Mac", 1);
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		// Round 1: wait for the refused answer and tap Retry, which sends request 2. That request
		// is made to fail, and Retry is tapped again, so request 3 succeeds and the total is the 3
		// checked below.
		retry(1);
		server.fail("API_User_Account_Login_Mac", 1);
		retry(2);
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(3, server.calls("API_User_Account_Login_Mac").size());
		assertTrue(welcome.getSharedPreferences("mac", Context.MODE_PRIVATE).getBoolean("MacLand", false));
	}

	/** Waits for the answer to the given device login and taps Retry on the dialog it shows. */
	private void retry(int calls) {
		// Both parts are needed: the count alone can be reached before the answer has been
		// handled, and only a dialog that is showing can be the one for this round.
		Api.waitFor(() -> server.calls("API_User_Account_Login_Mac").size() == calls
				&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Mac登陆失败", shadowOf(dialog).getTitle().toString());
		// The positive button is Retry, the button that sends the login again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Builds a new row view from the list's adapter instead of reading a laid-out child, so rows
	 * that are off screen work too; StartApp uses it as well.
	 */
	static String title(ListView list, int position) {
		android.view.View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_title_azrael)).getText().toString();
	}
}
