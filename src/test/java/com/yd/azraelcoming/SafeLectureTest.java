/*
 * Tests of the safe-lecture tab and the screens it opens. The tab shows a header manual, paged
 * rows, a cache held by DBHelper and spaced retries after failures. The tests also cover the
 * tip-page detail screen, SafeManualActivity's logged answer and the big-picture viewer. Each test
 * starts its own ApiServer, and main is filled lazily by startMain, so all the helpers in one test
 * share a single MainActivity. The header sits at adapter position 0; rows() and rowTitle() skip
 * the header views, so their counts and indexes refer only to the ordinary rows. Two tests first
 * save old manuals with IDs 101 to 111 in the database, to watch them get replaced or kept.
 */
package com.yd.azraelcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.yd.azraelcoming.apiserver.ApiServer;
import com.yd.azraelcoming.essence.ImageNewsDetailActivity;
import com.yd.azraelcoming.essence.SafeManualActivity;
import com.yd.azraelcoming.essence.SeeBigPictureActivity;
import com.yd.azraelcoming.myentity.SafeManaulItem;
import com.yd.azraelcoming.xutilshelper.DBHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SafeLectureTest {
	/**
	 * Prefix of the two picture addresses handed to SeeBigPictureActivity; the test server is
	 * expected to serve red.png and green.png under it.
	 */
	private static final String FILES = "http://ydapp.example/YDSS/files/";
	private ApiServer server;
	/**
	 * Null until startMain runs; after that it is reused for the rest of the test.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void safeTabShowsHeaderAndRowsLoadsTheNextPageAndRefreshesPageOne() {
		ListView list = openSafeTab();
		Api.waitFor(() -> rows(list) == 9);
		assertEquals("燃气安全须知", headTitle(list));
		Api.waitFor(() -> shows((ImageView) head(list).findViewById(R.id.ig_toutiao)));
		assertEquals("防溺水指南", rowTitle(list, 0));
		// Reports positions 5 onward, up to the last one, as visible and then an idle state. The
		// list takes this as reaching the end and asks for page 2.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 5, list.getCount() - 5, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 adds two rows, going from 9 to 11.
		Api.waitFor(() -> rows(list) == 11);
		// A refresh is started only after the pull-to-refresh frame has settled from the previous
		// load.
		Api.waitForRest((PtrFrameLayout) list.getParent());
		((PtrFrameLayout) list.getParent()).autoRefresh();
		// The refresh loads page one again, so the rows drop back to 9, and a third call proves a
		// new request was made.
		Api.waitFor(() -> rows(list) == 9 && server.calls("API_SS_SafeManual_List").size() == 3);
		// PageIndex of each call in order: the first load, the next page, then the refresh.
		assertEquals("[1, 2, 1]", pages());
	}

	@Test
	public void cachedItemsShowBeforeTheAnswerWhichReplacesThem() throws Exception {
		// The old items are saved before the tab opens, so the first display comes from the cache.
		startMainWithOldItemsCached();
		ListView list = openSafeTab();
		// There is no wait here: the cached rows are already shown when the tab opens.
		assertEquals(9, rows(list));
		assertTrue(headTitle(list).startsWith("旧"));
		// The served page then takes the place of the cached rows.
		Api.waitFor(() -> "防溺水指南".equals(rowTitle(list, 0)));
		// Only ten items remain, and the last one in this order is ID 12, the header manual's ID.
		// The old 101 to 111 items are gone.
		List<SafeManaulItem> cached = DBHelper.getUtils().findAll(Selector.from(SafeManaulItem.class).orderBy("ID", false));
		assertEquals(10, cached.size());
		assertEquals(12, cached.get(9).getID());
	}

	@Test
	public void withNoTokenStoredPageOneIsStillAskedAndItsRefusalKeepsTheCachedList() throws Exception {
		startMainWithOldItemsCached();
		// Only the token is removed, and only after start-up has finished.
		main.getSharedPreferences("mac", Context.MODE_PRIVATE).edit().remove("Token").commit();
		ListView list = openSafeTab();
		Api.waitFor(() -> server.calls("API_SS_SafeManual_List").size() == 1);
		// A missing token is still sent, as an empty value.
		assertEquals("", server.calls("API_SS_SafeManual_List").get(0).get("Token"));
		Api.waitForRest((PtrFrameLayout) list.getParent()); // the refusal has come
		// Worked example: with 11 cached items the header takes 111 and the nine rows are 110 down
		// to 102. The refusal changes none of this, and all 11 items stay in the database.
		assertEquals(9, rows(list));
		assertEquals("旧110", rowTitle(list, 0));
		assertEquals(11, DBHelper.getUtils().findAll(Selector.from(SafeManaulItem.class)).size());
	}

	@Test
	public void aFailedPageIsAskedAgainOnlyAfterAWhile() {
		// Every call fails for the rest of the test.
		server.fail("API_SS_SafeManual_List", Integer.MAX_VALUE);
		openSafeTab();
		Api.waitFor(() -> server.calls("API_SS_SafeManual_List").size() == 1);
		// Within a second there is at most one more call, yet a second call does come later. So
		// retries are spaced out rather than made at once.
		Api.pause(1000);
		assertTrue(server.calls("API_SS_SafeManual_List").size() <= 2);
		Api.waitFor(() -> server.calls("API_SS_SafeManual_List").size() >= 2);
	}

	@Test
	public void rowAndHeaderOpenTheTipsWhichPageTapAndClose() {
		ListView list = openSafeTab();
		Api.waitFor(() -> rows(list) == 9);
		// Position 1 is the first ordinary row, because position 0 is the header; that row's
		// manual has ID 11.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		assertEquals(11, shadowOf(main).getNextStartedActivity().getIntExtra("SMID", 0));
		// Clicking the header row itself starts nothing; only its picture opens the detail screen,
		// as the next lines show.
		list.performItemClick(head(list), 0, list.getAdapter().getItemId(0)); // beside the header's picture
		assertNull(shadowOf(main).getNextStartedActivity());
		head(list).findViewById(R.id.ig_toutiao).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageNewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra("SMID", 0));

		ImageNewsDetailActivity detail = Api.setup(ImageNewsDetailActivity.class, intent).get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp);
		TextView caption = (TextView) detail.findViewById(R.id.tv_news);
		// Three tips make three pages.
		Api.waitFor(() -> pager.getAdapter().getCount() == 3);
		// The caption is "index/total" followed by the tip text, and it follows the page: moving
		// to item 1 shows 2/3.
		assertEquals("1/3 立即关闭燃气总阀", caption.getText().toString());
		Api.waitFor(() -> pager.getChildCount() > 0 && shows((ImageView) pager.getChildAt(0)));
		pager.setCurrentItem(1);
		assertEquals("2/3 打开门窗通风，不要开关电器", caption.getText().toString());
		View root = detail.findViewById(R.id.myrelative);
		// The first tap on the root hides the caption scroll and the top bar; the second tap shows
		// them again.
		tap(root);
		assertEquals(View.GONE, detail.findViewById(R.id.scrollview).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.rl_top).getVisibility());
		tap(root);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.scrollview).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_top).getVisibility());
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aManualWithoutTipsShowsNoPages() throws Exception {
		// Empties the Tips of the first seeded manual before anything starts; the test then opens
		// that manual as SMID 12.
		server.seed().getJSONArray("safeManuals").getJSONObject(0).put("Tips", new org.json.JSONArray());
		// Only start-up is run; this screen is opened directly, not through the list.
		welcome();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageNewsDetailActivity.class).putExtra("SMID", 12);
		ImageNewsDetailActivity detail = Api.setup(ImageNewsDetailActivity.class, intent).get();
		Api.waitFor(() -> server.calls("API_SS_SafeManual").size() == 1);
		Api.pause(1000); // the answer has come
		// Nothing changes when the answer arrives, so the test pauses instead of waiting on a
		// condition. It then finds an empty pager and an empty caption.
		assertEquals(0, ((ViewPager) detail.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals("", ((TextView) detail.findViewById(R.id.tv_news)).getText().toString());
	}

	@Test
	public void safeManualActivityRequestsManualOneAndLogsTheAnswer() {
		welcome();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, SafeManualActivity.class);
		// Checks that the manifest declares the activity, since it is started here by a bare
		// intent with no extras.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		Api.setup(SafeManualActivity.class, intent);
		Api.waitFor(() -> ShadowLog.getLogsForTag("SafeManualActivity").size() > 0);
		// The intent carries no ID, yet the request asks for manual 1.
		assertEquals("1", server.calls("API_SS_SafeManual").get(0).get("SMID"));
		assertTrue(ShadowLog.getLogsForTag("SafeManualActivity").get(0).msg.contains("走灯光明亮的大路"));
	}

	@Test
	public void bigPictureShowsTheListFromTheCurrentPageAndWarnsWithoutNetwork() {
		welcome();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, SeeBigPictureActivity.class)
				.putStringArrayListExtra("ImgeList", new ArrayList<String>(Arrays.asList(FILES + "red.png", FILES + "green.png")))
				.putExtra("currentPage", 1);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setBackgroundDataSetting(true); // what the platform answers since API 14
		// Clears earlier toasts, so the null check below only sees this launch.
		ShadowToast.reset();
		SeeBigPictureActivity big = Api.setup(SeeBigPictureActivity.class, intent).get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.vp);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Both pictures must show the served bitmap, not a placeholder, before the checks go on.
		Api.waitFor(() -> pager.getChildCount() == 2 && shows((ImageView) pager.getChildAt(0))
				&& shows((ImageView) pager.getChildAt(1)));
		assertNull(ShadowToast.getTextOfLatestToast());

		// With no active network, a second launch of the same intent shows the warning toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		Api.setup(SeeBigPictureActivity.class, intent);
		assertEquals("当前网络无连接,请检查网络连接状态!", ShadowToast.getTextOfLatestToast());
	}

	/** The start up to MainActivity's intent: the device login and the app's helpers. */
	private Intent welcome() {
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return shadowOf(welcome).getNextStartedActivity();
	}

	private void startMain() {
		if (main != null) {
			return;
		}
		main = Api.setup(MainActivity.class, welcome()).get();
		LinearLayout titles = (LinearLayout) main.findViewById(R.id.root);
		// Six titles mean the group list has arrived, so the tab titles exist to be clicked.
		Api.waitFor(() -> titles.getChildCount() == 6);
	}

	/** Starts the app up to MainActivity, then caches 11 old safe manuals, IDs 101 to 111. */
	private void startMainWithOldItemsCached() throws Exception {
		startMain();
		// Worked numbers: IDs 101 to 111 make 11 items, titled by ID after the fixed prefix.
		for (int i = 101; i <= 111; i++) {
			SafeManaulItem old = new SafeManaulItem();
			old.setID(i);
			old.setTitle("旧" + i);
			DBHelper.getUtils().save(old);
		}
	}

	/** Taps the title named like R.string.xiaosjiangtang and returns the safe lecture's list. */
	private ListView openSafeTab() {
		startMain();
		LinearLayout titles = (LinearLayout) main.findViewById(R.id.root);
		String name = main.getString(R.string.xiaosjiangtang);
		// Matches by text rather than a fixed index, so the tab is found wherever it sits among
		// the titles.
		for (int i = 0; i < titles.getChildCount(); i++) {
			if (((TextView) titles.getChildAt(i)).getText().toString().equals(name)) {
				titles.getChildAt(i).performClick();
			}
		}
		return (ListView) main.findViewById(R.id.lv_safefragment);
	}

	private String pages() {
		List<String> pages = new ArrayList<String>();
		// Gives one entry per call in call order; a call with no PageIndex adds "null".
		for (java.util.Map<String, String> call : server.calls("API_SS_SafeManual_List")) {
			pages.add(call.get("PageIndex"));
		}
		return pages.toString();
	}

	private static View head(ListView list) {
		// Builds a new view for position 0 each time, instead of reading the laid-out child.
		return list.getAdapter().getView(0, null, list);
	}

	private static String headTitle(ListView list) {
		return ((TextView) head(list).findViewById(R.id.tv_topnews_title)).getText().toString();
	}

	private static int rows(ListView list) {
		// Header views are counted in the adapter's count, so they are taken off.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String rowTitle(ListView list, int row) {
		// Shifts the row index past the headers, so row 0 is the first ordinary row.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(R.id.textView1)).getText().toString();
	}

	/** True once the view shows a picture the server served (64 px wide), not a placeholder. */
	private static boolean shows(ImageView view) {
		Drawable d = view.getDrawable();
		// Any other drawable type, or a bitmap of another width, counts as not loaded yet.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point (10, 300), 50 ms apart: short and still, so it counts as a
		// tap, not a long press or a drag.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 300, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}
}
