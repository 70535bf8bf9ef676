/*
 * Tests of MainActivity's tabs, one page per followed group, and of TagActivity, where groups are
 * followed or unfollowed. A change made there reloads MainActivity's tabs. startMain fills the
 * fields main, titles and pager, which the helpers then read. TagActivity is reached by clicking
 * the right button, taking the intent started for a result and running it through Api.setup. Its
 * result is handed back to MainActivity by hand with receiveResult, because nothing delivers it
 * between the separately set-up activities.
 */
package com.yd.azraelcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yd.azraelcoming.apiserver.ApiServer;
import com.yd.azraelcoming.essence.AzraelNoComeFragment;
import com.yd.azraelcoming.essence.SafeFragment;
import com.yd.azraelcoming.essence.ScareFragment;
import com.yd.azraelcoming.myview.Group;
import com.yd.azraelcoming.myview.MyDialog;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {
	private ApiServer server;
	private MainActivity main;
	private LinearLayout titles;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void tabsMakeOnePagePerFollowedGroupAndTitlesFollowThePage() {
		startMain();
		// The page type depends on the group, so positions 0 and 5 are both AzraelNoComeFragment.
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
		assertEquals(6, pages.getCount());
		assertTrue(pages.getItem(0) instanceof AzraelNoComeFragment);
		assertTrue(pages.getItem(1) instanceof ScareFragment);
		assertTrue(pages.getItem(2) instanceof SafeFragment);
		assertTrue(pages.getItem(5) instanceof AzraelNoComeFragment);
		// Selection works in both directions: clicking a title moves the pager, and moving the
		// pager selects the title.
		titles.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertSelectedTitle(3);
		pager.setCurrentItem(1);
		assertSelectedTitle(1);
	}

	@Test
	public void aRefusedTabListShowsTheErrorBackgroundAndAsksAgain() {
		// One refusal; startMain still reaches six tabs because the app asks again.
		server.refuse("API_SS_Group_List_Care", 1);
		startMain();
		// Exactly two calls: the refused one and the retry.
		assertEquals(2, server.calls("API_SS_Group_List_Care").size());
		// The error background set on the refusal is still in place after the retry succeeded.
		assertEquals(R.drawable.error,
				shadowOf(main.findViewById(R.id.allview).getBackground()).getCreatedFromResId());
	}

	@Test
	public void noFollowedGroupShowsNoTabs() throws Exception {
		// With no default groups, the followed-group list comes back empty.
		server.seed().put("defaultGroups", new JSONArray());
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		main = Api.setup(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).get();
		Api.waitFor(() -> server.calls("API_SS_Group_List_Care").size() == 1);
		// An empty list leaves no condition to wait on, so the test pauses instead.
		Api.pause(1000); // the empty list has come
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.root)).getChildCount());
		// The adapter exists but has no pages.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_myessencefragment2)).getAdapter().getCount());
	}

	@Test
	public void aClosedMainScreenShowsNoProgressAnyMoreAndLeavesNoRequestThreads() {
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		// The number of request threads before MainActivity opens, kept as the baseline.
		long threads = Api.requestThreads();
		ActivityController<MainActivity> controller = Api.setup(MainActivity.class, shadowOf(welcome).getNextStartedActivity());
		main = controller.get();
		titles = (LinearLayout) main.findViewById(R.id.root);
		Api.waitFor(() -> titles.getChildCount() == 6 && server.calls("API_SS_Article_List").size() > 0);
		// A reload of the tabs that fails leaves a retry due when the screen closes.
		server.fail("API_SS_Group_List_Care", Integer.MAX_VALUE);
		// Fakes a RESULT_OK return from TagActivity, which makes MainActivity reload the tabs;
		// that reload fails because of the line above.
		shadowOf(main).receiveResult(openTags().intent, Activity.RESULT_OK, null);
		View all = main.findViewById(R.id.allview);
		Api.waitFor(() -> all.getBackground() != null
				&& shadowOf(all.getBackground()).getCreatedFromResId() == R.drawable.error);
		// Runs the screen through pause, stop and destroy while the retry is still due.
		Api.idling(() -> controller.pause().stop().destroy());
		Api.pause(3000); // the retry that was due
		// After the due retry, no MyDialog progress dialog may be showing.
		Api.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyDialog && d.isShowing()));
		// Every request thread the screen started must be gone, bringing the count back to the
		// baseline or below.
		Api.waitFor(() -> Api.requestThreads() <= threads);
	}

	@Test
	public void followThenUnfollowShowsInTheGridsAndInTheTabsAfterReturn() throws Exception {
		startMain();
		titles.getChildAt(3).performClick();
		IntentForResult request = openTags();
		TagActivity tags = tags(request);
		GridView top = (GridView) tags.findViewById(R.id.changetag);
		GridView bottom = (GridView) tags.findViewById(R.id.addtag);
		// The top grid holds the followed groups in tab order, and the bottom grid holds the
		// others.
		assertEquals("[死神来了, 说说, 小死讲堂, 奇闻, 鬼事, 灵域]", names(top));
		assertEquals("[都市传说, 校园怪谈, 探险笔记]", names(bottom));
		// Following the first bottom group sends its ID 7, moves it into the top grid (6 to 7) and
		// takes it out of the bottom grid.
		tap(bottom, 0);
		Api.waitFor(() -> top.getCount() == 7);
		assertEquals("7", server.calls("API_SS_Group_Join").get(0).get("GroupIDs"));
		assertEquals("[校园怪谈, 探险笔记]", names(bottom));
		tags.findViewById(R.id.back).performClick();
		// Back after a change finishes with RESULT_OK, and the tabs reload to seven.
		returnTo(request, tags, 7);
		assertEquals(1, pageListeners()); // the reloaded tabs listen to the pager once
		assertEquals("都市传说", ((TextView) titles.getChildAt(6)).getText().toString());
		// The pager is back on page 0 after the reload, although page 3 was selected before.
		assertEquals(0, pager.getCurrentItem());
		assertSelectedTitle(0);

		request = openTags();
		TagActivity tags2 = tags(request);
		GridView top2 = (GridView) tags2.findViewById(R.id.changetag);
		// A long press on position 1 offers no delete button.
		longPress(top2, 1);
		assertNull(deleteButton(tags2));
		// Position 6 is the group followed above, and its long press does offer delete.
		longPress(top2, 6);
		deleteButton(tags2).performClick();
		Api.waitFor(() -> top2.getCount() == 6);
		// Unfollowing sends ID 7 again, and the group moves to the end of the bottom grid.
		assertEquals("7", server.calls("API_SS_Group_UnJoin").get(0).get("GroupIDs"));
		assertEquals("[校园怪谈, 探险笔记, 都市传说]", names((GridView) tags2.findViewById(R.id.addtag)));
		// A tap after a change still returns RESULT_OK; the tabs drop back to six and the pager
		// lands on the tapped page 4.
		tap(top2, 4);
		returnTo(request, tags2, 6);
		assertEquals("灵域", ((TextView) titles.getChildAt(5)).getText().toString());
		assertEquals(4, pager.getCurrentItem());
		assertSelectedTitle(4);
	}

	@Test
	public void tappingAFollowedTagSelectsItsPageAndTitle() {
		startMain();
		IntentForResult request = openTags();
		TagActivity tags = tags(request);
		tap((GridView) tags.findViewById(R.id.changetag), 4);
		assertTrue(tags.isFinishing());
		// Without any change the result is RESULT_CANCELED, yet MainActivity, given that result
		// and its intent, still moves to page 4.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tags).getResultCode());
		shadowOf(main).receiveResult(request.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertEquals(4, pager.getCurrentItem());
		assertSelectedTitle(4);
	}

	@Test
	public void aRefusedFollowLeavesBothGridsAndShowsTheFailureToast() {
		startMain();
		TagActivity tags = tags(openTags());
		GridView top = (GridView) tags.findViewById(R.id.changetag);
		GridView bottom = (GridView) tags.findViewById(R.id.addtag);
		// Only the join sent by the next tap is refused.
		server.refuse("API_SS_Group_Join", 1);
		tap(bottom, 0);
		Api.waitFor(() -> "操作失败，请检查网络配置！".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, both grids keep their earlier contents.
		assertEquals(6, top.getCount());
		assertEquals("[都市传说, 校园怪谈, 探险笔记]", names(bottom));
	}

	private void startMain() {
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		main = Api.setup(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).get();
		titles = (LinearLayout) main.findViewById(R.id.root);
		pager = (ViewPager) main.findViewById(R.id.vp_myessencefragment2);
		Api.waitFor(() -> titles.getChildCount() == 6);
	}

	private int pageListeners() throws Exception {
		// Reads the pager's private listener list by reflection; the field name belongs to the
		// support library's ViewPager.
		Field listeners = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
		listeners.setAccessible(true);
		return ((List<?>) listeners.get(pager)).size();
	}

	private void assertSelectedTitle(int index) {
		for (int i = 0; i < titles.getChildCount(); i++) {
			// The message names the failing title, and every title other than index must be
			// unselected.
			assertEquals("title " + i, i == index, titles.getChildAt(i).isSelected());
		}
	}

	private IntentForResult openTags() {
		main.findViewById(R.id.right).performClick();
		// Started for a result, so the same request intent is used when the result is handed back.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TagActivity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	private TagActivity tags(IntentForResult request) {
		TagActivity tags = Api.setup(TagActivity.class, request.intent).get();
		GridView bottom = (GridView) tags.findViewById(R.id.addtag);
		// Waits until the bottom grid has a laid-out child for every item, so later taps and long
		// presses find the views.
		Api.waitFor(() -> bottom.getCount() > 0 && bottom.getChildCount() == bottom.getCount());
		return tags;
	}

	/** TagActivity closed after a change: its result handed to MainActivity, which reloads the tabs. */
	private void returnTo(IntentForResult request, TagActivity tags, int tabs) {
		assertTrue(tags.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
		// The reload is finished when the title count reaches the expected number of tabs.
		Api.waitFor(() -> titles.getChildCount() == tabs);
	}

	private static void tap(GridView grid, int position) {
		// The position is passed as the id too, with a new row view built from the adapter.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static void longPress(GridView grid, int position) {
		// showContextMenuForChild needs the laid-out child, so it waits until every item has one.
		Api.waitFor(() -> grid.getChildCount() == grid.getCount());
		grid.showContextMenuForChild(grid.getChildAt(position));
	}

	private static View deleteButton(Activity activity) {
		// Searches every root view in the activity's window manager, popups included, for a shown
		// delete view. Returns null when there is none.
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			View delete = root.findViewById(R.id.delete);
			if (delete != null && delete.isShown()) {
				return delete;
			}
		}
		return null;
	}

	private static String names(GridView grid) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < grid.getCount(); i++) {
			// Items are Group objects; their names are joined in the same format as List.toString.
			sb.append(i == 0 ? "" : ", ").append(((Group) grid.getItemAtPosition(i)).getName());
		}
		return sb.append(']').toString();
	}
}
