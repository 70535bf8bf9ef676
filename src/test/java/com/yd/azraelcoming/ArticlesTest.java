/*
 * Exercises the first tab's article list and what its rows do, against the local API server:
 * paging by dragging to the end, cached rows shown while the server fails, pull-to-refresh,
 * picture, gallery, GIF and video rows, pray and follow counts, the detail screen's comments and
 * WeChat sharing. startMain reuses the intent the welcome screen produced on first use, so later
 * starts in one test skip it. Rows are read through row(), which scrolls and lays the list out at
 * once, and requests are checked with calls and arg over the recorded API_SS_ calls.
 */
package com.yd.azraelcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lidroid.xutils.db.sqlite.Selector;
import com.tencent.mm.sdk.openapi.*;
import com.yd.azraelcoming.apiserver.ApiServer;
import com.yd.azraelcoming.essence.*;
import com.yd.azraelcoming.mine.LandActivity;
import com.yd.azraelcoming.myentity.NewsEntity;
import com.yd.azraelcoming.myview.MyDialog;
import com.yd.azraelcoming.wxapi.WXEntryActivity;
import com.yd.azraelcoming.xutilshelper.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.concurrent.CountDownLatch;

import pl.droidsonroids.gif.GifDrawable;

/** The main screen's article list (seed group 1, newest first) and its row actions. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
	/**
	 * Base of the seed's media links; expected URLs join file names to it.
	 */
	private static final String FILES = "http://ydapp.example/YDSS/files/";
	private ApiServer server;
	/**
	 * Set by the first startMain of a test; JUnit builds a new instance for each test.
	 */
	private Intent mainIntent;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<MainActivity> startMain() {
		if (mainIntent == null) {
			WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
			Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
			// peek leaves the intent queued and get takes it, so the welcome screen is built only
			// once per test.
			mainIntent = shadowOf(welcome).getNextStartedActivity();
		}
		// Returns the controller so a test can pause and resume the activity.
		return Api.setup(MainActivity.class, mainIntent);
	}

	/** The first tab's list once page 1 has come. */
	private ListView listOf(MainActivity main) {
		Api.waitFor(() -> main.findViewById(R.id.lv_azraelcomef) != null);
		ListView list = (ListView) main.findViewById(R.id.lv_azraelcomef);
		// rows() leaves out the footer, so 10 is page 1's ten articles; the call count makes sure
		// a request has gone out, not only that cached rows are showing.
		Api.waitFor(() -> rows(list) == 10 && calls("Article_List") > 0);
		return list;
	}

	private int calls(String api) {
		return server.calls("API_SS_" + api).size();
	}

	private String arg(String api, int call, String key) {
		return server.calls("API_SS_" + api).get(call).get(key);
	}

	private static int rows(ListView l) {
		// No adapter counts as no rows; footers are subtracted so only articles are counted.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Brings row pos to the top of the list and lays the list out at once. */
	private static View row(ListView l, int pos) {
		// setSelection only requests a layout; measuring and laying out at the list's own size
		// creates the child views now, so the child index is pos minus the first visible position.
		l.setSelection(pos);
		l.measure(MeasureSpec.makeMeasureSpec(l.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(l.getHeight(), MeasureSpec.EXACTLY));
		l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	private static void drag(View v, float fromY, float toY) {
		// Event times are spaced 100 ms apart, giving a slow, even drag; upward from the bottom
		// scrolls to the end, downward from the top pulls the refresh header.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// From 790 to 10, for example, move 5 is at 790 + (10 - 790) * 5 / 10 = 400.
			float y = fromY + (toY - fromY) * i / 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, toY, 0));
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Api.setup(type, intent).get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in through LandActivity (as the app started it, or directly). */
	private static void logIn(Intent landIntent) {
		// A null intent builds LandActivity directly; otherwise it is the intent the app started.
		LandActivity land = open(LandActivity.class, landIntent);
		type(land, R.id.et_nameNum, "13800000001");
		type(land, R.id.et_pw, "123456");
		land.findViewById(R.id.bt_land).performClick();
		Api.waitFor(land::isFinishing);
	}

	@Test
	public void listShowsCachedRowsThenLoadsPagesAndRefreshes() throws Exception {
		ListView list = listOf(startMain().get());
		assertEquals(1, list.getFooterViewsCount());
		// Each drag to the end asks for the next page; the loop stops once all 12 rows show, or
		// after 10 tries.
		for (int i = 0; i < 10 && rows(list) < 12; i++) {
			drag(list, list.getHeight() - 10, 10);
			Api.pause(2500);
		}
		// Call 1 is the request that followed the first: page 2.
		assertEquals("2", arg("Article_List", 1, "PageIndex"));
		// Row 11 is the last of the group's 12 articles, and still only one footer is present.
		assertEquals("山路落石", text(row(list, 11), R.id.tv_title_azrael));
		assertEquals(1, list.getFooterViewsCount());

		// A new start shows 10 of the 12 cached rows while the server fails (the app closes the
		// progress bar and asks again 2 s later), until page 1 replaces them.
		server.seed().getJSONArray("articles").getJSONObject(11).put("Title", "电梯停运");
		// Integer.MAX_VALUE makes every list request fail until fail(..., 0) lifts it.
		server.fail("API_SS_Article_List", Integer.MAX_VALUE);
		int asked = calls("Article_List");
		MainActivity main = startMain().get();
		Api.waitFor(() -> main.findViewById(R.id.lv_azraelcomef) != null);
		ListView cached = (ListView) main.findViewById(R.id.lv_azraelcomef);
		Api.waitFor(() -> rows(cached) > 0 && calls("Article_List") > asked);
		assertEquals(10, rows(cached));
		assertEquals("电梯惊魂", text(cached.getChildAt(0), R.id.tv_title_azrael));
		// The progress dialog closing shows the failure has been handled.
		Api.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyDialog && d.isShowing()));
		Api.pause(1000);
		// asked + 2 allows the first failed request and one retry within the second.
		assertTrue(calls("Article_List") <= asked + 2);
		server.fail("API_SS_Article_List", 0);
		Api.waitFor(() -> "电梯停运".equals(text(cached.getChildAt(0), R.id.tv_title_azrael)));
		assertEquals(1, cached.getFooterViewsCount());
		// The database for group 1 now holds 10 rows, not the 12 stored before: page 1 replaced
		// the cache as well.
		assertEquals(10, DBHelper.getUtils().findAll(Selector.from(NewsEntity.class).where("fragmentID", "=", 1)).size());

		// The frame must be at rest first, or the pull may not start a new refresh.
		Api.waitForRest((PtrFrameLayout) cached.getParent());
		int n = calls("Article_List");
		drag((View) cached.getParent(), 10, cached.getHeight() - 10);
		Api.waitFor(() -> calls("Article_List") == n + 1);
		// The pull-to-refresh request is recorded at index n and asks for page 1.
		assertEquals("1", arg("Article_List", n, "PageIndex"));
		Api.waitFor(() -> cached.getFooterViewsCount() > 0); // the answer has come
		assertEquals(10, rows(cached));
		assertEquals(1, cached.getFooterViewsCount());
	}

	@Test
	public void aRefusedFirstPageKeepsTheRowsAndTheirCache() throws Exception {
		ListView list = listOf(startMain().get());
		PtrFrameLayout frame = (PtrFrameLayout) list.getParent();
		Api.waitForRest(frame);
		server.refuse("API_SS_Article_List", 1);
		int n = calls("Article_List");
		drag(frame, 10, list.getHeight() - 10);
		Api.waitFor(() -> calls("Article_List") == n + 1 && list.getFooterViewsCount() > 0);
		// After a refused page-1 refresh the list still has its 10 rows and the database its 10
		// entries: the refusal cleared neither.
		assertEquals(10, rows(list));
		assertEquals(10, DBHelper.getUtils().findAll(Selector.from(NewsEntity.class).where("fragmentID", "=", 1)).size());
	}

	@Test
	public void rowsShowTheirMediaAndOpenTheirScreens() throws Exception {
		MainActivity main = startMain().get();
		ListView list = listOf(main);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_layout).getVisibility());

		// A single picture opens SeeBigPictureActivity with the image link in the ImgeList extra;
		// its pager holds that one page and starts at 0.
		row(list, 1).findViewById(R.id.iv_top).performClick();
		Intent big = shadowOf(main).getNextStartedActivity();
		assertEquals(FILES + "red.png", big.getStringArrayListExtra("ImgeList").get(0));
		ViewPager pages = (ViewPager) open(SeeBigPictureActivity.class, big).findViewById(R.id.vp);
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals(0, pages.getCurrentItem());

		row(list, 2).findViewById(R.id.iv_top).performClick();
		// A multi-picture row opens ImagesActivity, whose caption is position/total followed by
		// the picture's text and changes with the page.
		ImagesActivity images = open(ImagesActivity.class, shadowOf(main).getNextStartedActivity());
		TextView caption = (TextView) images.findViewById(R.id.tv_news);
		assertEquals("1/3 旧楼的正门", caption.getText().toString());
		((ViewPager) images.findViewById(R.id.vp)).setCurrentItem(1);
		assertEquals("2/3 昏暗的楼梯间", caption.getText().toString());

		ImageView gif = (ImageView) row(list, 3).findViewById(R.id.gif);
		// The GIF loads in the background, so the test waits for a GifDrawable.
		Api.waitFor(() -> gif.getDrawable() instanceof GifDrawable);

		WebView web = (WebView) row(list, 4).findViewById(R.id.vebview_item);
		// A video row loads the page into its own WebView.
		assertEquals(FILES + "video.html", shadowOf(web).getLastLoadedUrl());

		// Below API 19 the row's thumbnail starts PlayWebViewActivity with the page instead.
		Intent play = new Intent(main, PlayWebViewActivity.class).putExtra("url", FILES + "video.html");
		web = (WebView) open(PlayWebViewActivity.class, play).findViewById(R.id.webview);
		assertEquals(FILES + "video.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aGifThatDoesNotDecodeLeavesItsViewEmpty() throws Exception {
		// With invalid image data refused, decoding the HTML page as a GIF fails.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		server.seed().getJSONArray("articles").getJSONObject(8).put("TitleGIF", FILES + "video.html");
		ImageView gif = (ImageView) row(listOf(startMain().get()), 3).findViewById(R.id.gif);
		// A placeholder is set first, so seeing null shows the failed load cleared the view rather
		// than leaving it as it was.
		gif.setImageDrawable(new ColorDrawable());
		Api.waitFor(() -> gif.getDrawable() == null);
	}

	@Test
	public void aRowDrawnAgainShowsOnlyTheGifOfItsNewArticle() throws Exception {
		// The newest article becomes a GIF row whose file is red.png, and it is drawn as row 0.
		server.seed().getJSONArray("articles").getJSONObject(11).put("MediaType", 4).put("TitleGIF", FILES + "red.png");
		ListView list = listOf(startMain().get());
		View row = row(list, 3);
		ImageView gif = (ImageView) row.findViewById(R.id.gif);
		Api.waitFor(() -> width(gif) == 32); // ghost.gif
		// The server holds back its ghost.gif answer until the latch counts down.
		CountDownLatch held = server.hold("ghost.gif");
		// The same view is bound to article 3 again, starting a ghost.gif load that is held, then
		// bound to article 0.
		list.getAdapter().getView(3, row, list);
		list.getAdapter().getView(0, row, list);
		Api.waitFor(() -> width(gif) == 64); // red.png, while ghost.gif is held back
		held.countDown();
		// Two seconds after the held answer is released the view still shows red.png: the late
		// ghost.gif did not overwrite the row's new article.
		Api.pause(2000);
		assertEquals(64, width(gif));
	}

	private static int width(ImageView view) {
		// 0 for anything that is not a GifDrawable, otherwise the width of its frame bitmap, 32 or
		// 64 for the two seed files.
		return view.getDrawable() instanceof GifDrawable ? ((GifDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void prayingSendsItOnceAndShowsTheServersCount() {
		TextView pray = (TextView) row(listOf(startMain().get()), 0).findViewById(R.id.tv_qifu);
		assertEquals("12", pray.getText().toString());
		pray.performClick();
		// The label takes the server's count, 12 to 13, then stays selected.
		Api.waitFor(() -> "13".equals(pray.getText().toString()));
		assertTrue(pray.isSelected());
		// 112 is the ID of the row 0 article.
		assertEquals("112", arg("Article_Pray_Insert", 0, "ArticleID"));
		pray.performClick();
		// A second click on a selected label sends nothing: after 500 ms there is still one call.
		Api.pause(500);
		assertEquals(1, calls("Article_Pray_Insert"));
	}

	@Test
	public void followNeedsALoginThenTogglesWithTheServer() {
		MainActivity main = startMain().get();
		TextView follow = (TextView) row(listOf(main), 0).findViewById(R.id.tv_guanzhudu);
		// Logged out, a click only starts LandActivity.
		follow.performClick();
		Intent land = shadowOf(main).getNextStartedActivity();
		assertEquals(LandActivity.class.getName(), land.getComponent().getClassName());

		logIn(land);
		follow.performClick();
		// After login the same view toggles through the server: insert takes 8 to 9 and selects
		// it, delete takes it back and unselects it.
		Api.waitFor(() -> "9".equals(follow.getText().toString()));
		assertTrue(follow.isSelected());
		follow.performClick();
		Api.waitFor(() -> "8".equals(follow.getText().toString()));
		assertFalse(follow.isSelected());
		assertEquals("112", arg("Article_Care_Delete", 0, "ArticleID"));
		assertEquals(1, calls("Article_Care_Insert"));
	}

	@Test
	public void detailShowsTheArticleTakesACommentAndUpdatesTheRow() {
		MainActivity main = startMain().get();
		View row = row(listOf(main), 1);
		row.findViewById(R.id.tv_title_azrael).performClick();
		// The title opens VideoDetailActivity for a result, carrying the article's ID and its
		// group.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(111, request.getIntExtra("ArticleID", 0));
		assertEquals(1, request.getIntExtra("fragmentID", 0));
		VideoDetailActivity detail = open(VideoDetailActivity.class, request);
		ListView comments = (ListView) detail.findViewById(R.id.lv_videodetail);
		// The list holds 3 entries; the first view with the title id carries the article's title,
		// and opening the screen records a view for it.
		Api.waitFor(() -> comments.getAdapter().getCount() == 3);
		assertEquals("午夜公路", text(comments, R.id.tv_title_azrael));
		assertEquals("111", arg("Article_View_Insert", 0, "ArticleID"));

		// Logging in directly leaves the detail screen in place, so its next send goes out as the
		// logged-in user.
		logIn(null);
		type(detail, R.id.et_sendmessage, "晚上别一个人开车");
		detail.findViewById(R.id.btn_send).performClick();
		// The new comment becomes a fourth entry.
		Api.waitFor(() -> comments.getAdapter().getCount() == 4);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Api.pause(500);
		detail.onBackPressed();
		// The result reaches the list through a Parcel, as the system hands it over.
		Parcel parcel = Parcel.obtain();
		shadowOf(detail).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
		// The result sets the row's comment count to 3 without reloading the list.
		assertEquals("3", text(row, R.id.tv_pinglun));
		// Drawn again, the row still has its picture.
		ListView list = listOf(main);
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		row(list, 1).findViewById(R.id.iv_top).performClick();
		assertEquals(FILES + "red.png",
				shadowOf(main).getNextStartedActivity().getStringArrayListExtra("ImgeList").get(0));
	}

	@Test
	public void aCommentNeedsALoginAndText() {
		MainActivity main = startMain().get();
		row(listOf(main), 0).findViewById(R.id.tv_pinglun).performClick();
		VideoDetailActivity detail = open(VideoDetailActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent);
		type(detail, R.id.et_sendmessage, "有人吗");
		detail.findViewById(R.id.btn_send).performClick();
		// Logged out, send starts LandActivity and no request.
		Intent land = shadowOf(detail).getNextStartedActivity();
		assertEquals(LandActivity.class.getName(), land.getComponent().getClassName());
		logIn(land);
		type(detail, R.id.et_sendmessage, "");
		detail.findViewById(R.id.btn_send).performClick();
		// Empty text is refused with a toast; after 500 ms no comment request has gone out at all.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		Api.pause(500);
		assertEquals(0, calls("Article_Comment_Insert"));
	}

	@Test
	public void shareDimsTheListSendsToWeChatAndCountsWhatWeChatConfirms() {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		ListView list = listOf(main);
		View row = row(list, 1);
		TextView shares = (TextView) row.findViewById(R.id.tv_fenxiang);
		assertEquals("3", shares.getText().toString());
		shares.performClick();
		// Opening the share screen dims the main window to 0.7 until it resumes.
		assertEquals(0.7f, main.getWindow().getAttributes().alpha, 0.001f);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// The row's picture is passed as the share image.
		assertEquals(FILES + "red.png", request.getStringExtra("image"));
		ShareActivity share = open(ShareActivity.class, request);
		share.findViewById(R.id.wx_share).performClick();
		// lastRequest holds the request the app sent through the WeChat API.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals("午夜公路", req.message.title);
		assertTrue(req.message.mediaObject.webpageUrl.endsWith("ArticleID=111"));
		assertTrue(share.isFinishing());
		// Pausing and resuming through idling brings the alpha back to 1, as when the user returns
		// from the share screen.
		Api.idling(() -> controller.pause().resume());
		assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001f);

		// Cancel, refusal, then OK: only the OK answer counts, so the label stays 3 through the
		// first two and becomes 4 after the third.
		int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_OK};
		String[] toasts = {"取消分享", "分享失败", "分享成功"};
		for (int i = 0; i < codes.length; i++) {
			assertEquals("3", shares.getText().toString()); // nothing counted for a cancelled or refused share
			Intent answer = new Intent(main, WXEntryActivity.class).putExtra(BaseResp.EXTRA_ERR_CODE, codes[i]);
			// WXEntryActivity shows the toast for the code and finishes at once.
			assertTrue(open(WXEntryActivity.class, answer).isFinishing());
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		Api.waitFor(() -> "4".equals(shares.getText().toString()));
		Api.pause(500);
		// Exactly one share insert goes out, for article 111.
		assertEquals(1, calls("Article_Share_Insert"));
		assertEquals("111", arg("Article_Share_Insert", 0, "ArticleID"));

		// Shared again, WeChat answers after the row has been drawn for another article: that one
		// keeps its count, and the shared one has the new count when drawn again.
		shares.performClick();
		open(ShareActivity.class, shadowOf(main).getNextStartedActivityForResult().intent)
				.findViewById(R.id.wx_share).performClick();
		// The view is bound to article 2 before WeChat answers and shows that article's own count,
		// 2.
		list.getAdapter().getView(2, row, list);
		assertEquals("2", shares.getText().toString());
		open(WXEntryActivity.class, new Intent(main, WXEntryActivity.class).putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK));
		// A fresh view for position 1 shows 5 while the reused view keeps article 2's count: the
		// reply updated the shared article, not whichever view was last clicked.
		Api.waitFor(() -> "5".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_fenxiang)));
		assertEquals("2", shares.getText().toString());
	}
}
