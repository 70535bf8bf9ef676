/*
 * Drives the account screens end to end under Robolectric against the local API server that
 * Api.start() routes the app to. Each test enters MainActivity through the welcome screen's own
 * start intent, waits for its first list to fill, then works LandActivity, MineActivity and the
 * age, city, push and quit screens by clicking views and handing results back with receiveResult.
 * The private helpers cover the recurring steps: fill types into the login form, open clicks a
 * view and returns the Intent it started, text waits for a TextView to show a value, and prefs
 * reads the preferences the app writes. Requests are checked through server.calls, which gives
 * each recorded call's parameters by API name.
 */
package com.yd.azraelcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yd.azraelcoming.apiserver.ApiServer;
import com.yd.azraelcoming.essence.VideoDetailActivity;
import com.yd.azraelcoming.mine.GetAgeActivity;
import com.yd.azraelcoming.mine.GetCityActivity;
import com.yd.azraelcoming.mine.LandActivity;
import com.yd.azraelcoming.mine.MineActivity;
import com.yd.azraelcoming.mine.QuitActivity;
import com.yd.azraelcoming.mine.SetPushActivity;
import com.yd.azraelcoming.mine.UpdateActivity;
import com.yd.azraelcoming.service.GetPushService;
import com.yd.azraelcoming.utils.MyDateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A fresh server for each test, stopped in tearDown; its recorded calls are what the
	 * assertions read.
	 */
	private ApiServer server;
	/**
	 * Built from the intent WelcomeActivity started, so it runs as the app launches it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		// The welcome screen may start its next activity only later on the looper; peek leaves the
		// intent queued so getNextStartedActivity below can take it.
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		main = Api.setup(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).get();
		// Waiting for the first tab's list means every test begins after the first page has been
		// answered.
		Api.waitFor(() -> rows(R.id.lv_azraelcomef) > 10);
	}

	@After
	public void tearDown() {
		// The proxy properties set by Api.start are not reset here; the next test's start points
		// them at its own server.
		server.stop();
	}

	@Test
	public void loginSendsTheHashedPasswordStoresTheAccountAndReturnsOk() {
		LandActivity land = Api.setup(LandActivity.class, null).get();
		// An empty password is refused on the client, so the toast is there at once and no wait is
		// needed.
		fill(land, "13800000001", "");
		assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(land.isFinishing());
		// A wrong password does go to the server, so the error toast appears only after the looper
		// has handled the reply.
		fill(land, "13800000001", "bad");
		Api.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("账号或密码错误"));
		assertFalse(land.isFinishing());
		fill(land, "13800000001", "123456");
		Api.waitFor(land::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(land).getResultCode());
		// Index 1 is the third attempt: the empty password never reached the server, so index 0 is
		// the "bad" attempt and index 1 the correct one.
		Map<String, String> sent = server.calls("API_User_Account_Login_Phone").get(1);
		// The server receives a fixed hex digest rather than the typed text.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", sent.get("Password"));
		// A successful login leaves the whole account in the "Land" preferences: the flag, the
		// server's user ID, the phone number and a token starting with T.
		SharedPreferences spf = prefs("Land");
		assertTrue(spf.getBoolean("isLand", false));
		assertEquals("1", spf.getString("UserID", null));
		assertEquals("13800000001", spf.getString("PhoneNum", null));
		assertTrue(spf.getString("Token", "").startsWith("T"));
	}

	@Test
	public void mineShowsTheUserAndOpensItsRowsOrLoginWhenLoggedOut() {
		MineActivity mine = mine();
		// Logged out, the name row shows the login prompt and the icon starts LandActivity.
		text(mine, R.id.tv_userName, "点击登录");
		Intent request = open(mine, R.id.ll_userIcon);
		LandActivity land = Api.setup(LandActivity.class, request).get();
		fill(land, "13800000001", "123456");
		Api.waitFor(land::isFinishing);
		// Robolectric does not carry a result between separately built activities, so
		// LandActivity's result code is handed to Mine by hand.
		shadowOf(mine).receiveResult(request, shadowOf(land).getResultCode(), null);
		text(mine, R.id.tv_userName, "13800000001");
		// The expected age is the current year minus the seed birth year 1990, followed by the
		// unit suffix, so it follows the clock.
		text(mine, R.id.tv_age, (year() - 1990) + "岁");
		text(mine, R.id.tv_city, "上海");
		// The age and city rows pass their current labels as extras, so the picker screens open on
		// the values shown.
		Intent age = open(mine, R.id.ll_age);
		assertEquals(GetAgeActivity.class.getName(), age.getComponent().getClassName());
		assertEquals((year() - 1990) + "岁", age.getStringExtra("Age"));
		Intent city = open(mine, R.id.ll_city);
		assertEquals(GetCityActivity.class.getName(), city.getComponent().getClassName());
		assertEquals("上海", city.getStringExtra("Address"));
		// The other rows are only checked for the screen they start.
		assertEquals(SetPushActivity.class.getName(), open(mine, R.id.rl_xiaoxishezhi).getComponent().getClassName());
		assertEquals(UpdateActivity.class.getName(), open(mine, R.id.rl_banbengenxin).getComponent().getClassName());
		assertEquals(QuitActivity.class.getName(), open(mine, R.id.rl_tuichudenglu).getComponent().getClassName());
	}

	@Test
	public void ageRejectsAFutureDateAndIsSavedAndShownByMine() {
		login();
		MineActivity mine = mine();
		text(mine, R.id.tv_age, (year() - 1990) + "岁");
		Intent request = open(mine, R.id.ll_age);
		GetAgeActivity age = Api.setup(GetAgeActivity.class, request).get();
		text(age, R.id.tv_age, (year() - 1990) + "岁");
		// Tapping the label opens a popup holding a DatePicker; the application shadow's latest
		// popup window is that one.
		age.findViewById(R.id.tv_age).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		DatePicker picker = (DatePicker) popup.getContentView().findViewById(R.id.dp);
		// A date a year ahead is refused with a toast, and the popup stays open for another pick.
		picker.updateDate(year() + 1, 0, 1);
		popup.getContentView().findViewById(R.id.tv_finish).performClick();
		assertEquals("请选择正确的出生日期", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		// Completing now returns no birthday, which Mine does not save.
		age.findViewById(R.id.tv_complete).performClick();
		assertEquals("", shadowOf(age).getResultIntent().getStringExtra("Birthday"));
		shadowOf(mine).receiveResult(request, Activity.RESULT_OK, shadowOf(age).getResultIntent());
		assertEquals(0, server.calls("API_User_BaseInfo_Update").size());
		// DatePicker months are zero-based, so month 2, day 7 comes out as 2001-03-07.
		picker.updateDate(2001, 2, 7);
		popup.getContentView().findViewById(R.id.tv_finish).performClick();
		// A valid date closes the popup and updates the label at once.
		assertFalse(popup.isShowing());
		String years = (year() - 2001) + "岁";
		text(age, R.id.tv_age, years);
		age.findViewById(R.id.tv_complete).performClick();
		Intent result = shadowOf(age).getResultIntent();
		assertEquals("2001-03-07", result.getStringExtra("Birthday"));
		shadowOf(mine).receiveResult(request, Activity.RESULT_OK, result);
		text(mine, R.id.tv_age, years);
		// Mine sends the birthday after receiving the result; the success toast marks the server's
		// reply.
		Api.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2001-03-07", server.calls("API_User_BaseInfo_Update").get(0).get("Birthday"));
		// A newly built MineActivity shows the same age, so the value outlives the screen that set
		// it.
		text(mine(), R.id.tv_age, years);
		// A birthday still to come this year counts one year less.
		picker.updateDate(year() - 20, 11, 31);
		popup.getContentView().findViewById(R.id.tv_finish).performClick();
		// The pick is 31 December of year() - 20: only on that very day has the birthday come,
		// giving 20; on any other day it is still ahead, giving 19.
		boolean birthday = new MyDateUtils().getCurrntTime("MMdd").equals("1231");
		text(age, R.id.tv_age, (birthday ? 20 : 19) + "岁");
	}

	@Test
	public void cityStoresThePickedIdsAndIsSavedAndShownByMine() {
		login();
		MineActivity mine = mine();
		text(mine, R.id.tv_city, "上海");
		Intent request = open(mine, R.id.ll_city);
		GetCityActivity city = Api.setup(GetCityActivity.class, request).get();
		text(city, R.id.tv_province, "上海");
		// Tapping the province label opens the popup with the province and city NumberPickers.
		city.findViewById(R.id.tv_province).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		NumberPicker province = (NumberPicker) popup.getContentView().findViewById(R.id.province);
		// setValue alone does not call the OnValueChangeListener, so the test calls the listener
		// the app registered, as a user's scroll would.
		province.setValue(2);
		((ShadowNumberPicker) Shadow.extract(province)).getOnValueChangeListener()
				.onValueChange(province, 0, 2);
		((NumberPicker) popup.getContentView().findViewById(R.id.city)).setValue(1);
		popup.getContentView().findViewById(R.id.tv_finish).performClick();
		assertFalse(popup.isShowing());
		text(city, R.id.tv_province, "深圳");
		// The choice is kept as picker indexes in the "city" preferences, 2 and 1 here, not as
		// names.
		assertEquals(2, prefs("city").getInt("province", -1));
		assertEquals(1, prefs("city").getInt("city", -1));
		city.findViewById(R.id.tv_complete).performClick();
		// The city screen's result goes to Mine by hand, which then saves it to the server.
		shadowOf(mine).receiveResult(request, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		text(mine, R.id.tv_city, "深圳");
		Api.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		text(mine(), R.id.tv_city, "深圳");
		// Opening the city screen again builds a new popup; both pickers come back on the stored
		// indexes.
		Api.setup(GetCityActivity.class, open(mine, R.id.ll_city));
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(2, ((NumberPicker) again.getContentView().findViewById(R.id.province)).getValue());
		assertEquals(1, ((NumberPicker) again.getContentView().findViewById(R.id.city)).getValue());
	}

	@Test
	public void pushBoxStartsAndStopsTheServiceAndKeepsTheChoice() {
		Intent intent = open(mine(), R.id.rl_xiaoxishezhi);
		SetPushActivity push = Api.setup(SetPushActivity.class, intent).get();
		CheckBox box = (CheckBox) push.findViewById(R.id.cb_isSend);
		// With nothing stored under "Push" the box starts unchecked.
		assertFalse(box.isChecked());
		box.performClick();
		// Checking starts GetPushService and stores true under isPush.
		assertEquals(GetPushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs("Push").getBoolean("isPush", false));
		// A freshly built screen reads the stored choice, so the box comes up checked.
		push = Api.setup(SetPushActivity.class, intent).get();
		box = (CheckBox) push.findViewById(R.id.cb_isSend);
		assertTrue(box.isChecked());
		box.performClick();
		// Unchecking stops the service and removes the entry rather than writing false: the "Push"
		// file ends empty.
		assertEquals(GetPushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(prefs("Push").getAll().isEmpty());
	}

	@Test
	public void quitShowsTheAccountClearsItAndMineShowsLoggedOut() {
		login();
		MineActivity mine = mine();
		text(mine, R.id.tv_userName, "13800000001");
		Intent request = open(mine, R.id.rl_tuichudenglu);
		QuitActivity quit = Api.setup(QuitActivity.class, request).get();
		// The quit screen shows the phone number and user ID stored by the login.
		text(quit, R.id.tv_phoneNum, "当前账号：13800000001");
		text(quit, R.id.tv_userId, "用户ID：1");
		// Quitting clears the whole "Land" file and returns OK.
		quit.findViewById(R.id.bt_quit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(quit).getResultCode());
		assertTrue(prefs("Land").getAll().isEmpty());
		shadowOf(mine).receiveResult(request, Activity.RESULT_OK, null);
		text(mine, R.id.tv_userName, "点击登录");
		// After Mine gets the result it shows the login prompt again, and even the age row now
		// leads to login instead of the age picker.
		assertEquals(LandActivity.class.getName(), open(mine, R.id.ll_age).getComponent().getClassName());
	}

	@Test
	public void followedTabShowsTheArticlesFollowedInTheEssenceList() {
		// Before login the second tab only starts LandActivity.
		main.findViewById(R.id.rb02_main).performClick();
		assertEquals(LandActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login();
		ListView essence = (ListView) main.findViewById(R.id.lv_azraelcomef);
		// getView builds a fresh row for the first article; its follow count in the seed is 8.
		TextView care = (TextView) essence.getAdapter().getView(0, null, essence).findViewById(R.id.tv_guanzhudu);
		assertEquals("8", care.getText().toString());
		// Following goes through the server; the label reaches 9 once the reply is handled.
		care.performClick();
		Api.waitFor(() -> care.getText().toString().equals("9"));
		main.findViewById(R.id.rb02_main).performClick();
		// The followed tab then lists that single article, and a tap opens its detail with ID 112.
		Api.waitFor(() -> rows(R.id.lv_fousevideo) == 1);
		ListView list = (ListView) main.findViewById(R.id.lv_fousevideo);
		assertEquals("电梯惊魂", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_vedio_title)).getText().toString());
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(112, detail.getIntExtra("ArticleID", 0));
		// The next followed-list request fails once; leaving the tab and coming back asks again,
		// and the list still holds its one row, so a failed reload keeps what is shown.
		server.fail("API_SS_Article_List_MyCare", 1);
		main.findViewById(R.id.rb01_main).performClick();
		main.findViewById(R.id.rb02_main).performClick();
		Api.waitFor(() -> server.calls("API_SS_Article_List_MyCare").size() == 2);
		assertEquals(1, rows(R.id.lv_fousevideo));
	}

	/** Rows of a list of MainActivity's tabs, -1 before it shows. */
	private int rows(int id) {
		ListView list = (ListView) main.findViewById(id);
		// getCount includes the list's header and footer views, so it is higher than the article
		// count once a footer is added.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Logs the seed account in through LandActivity, as a user does. */
	private void login() {
		LandActivity land = Api.setup(LandActivity.class, null).get();
		fill(land, "13800000001", "123456");
		// Waiting for the finish means the reply has been handled and the account stored before
		// the caller goes on.
		Api.waitFor(land::isFinishing);
	}

	/**
	 * Only fills and presses; callers wait themselves, as the outcome is either a toast or a
	 * finish.
	 */
	private static void fill(LandActivity land, String phone, String password) {
		((EditText) land.findViewById(R.id.et_nameNum)).setText(phone);
		((EditText) land.findViewById(R.id.et_pw)).setText(password);
		land.findViewById(R.id.bt_land).performClick();
	}

	private MineActivity mine() {
		// Each call builds a new MineActivity, so repeated calls show what was stored rather than
		// what one screen still holds.
		main.findViewById(R.id.tv_minebutton).performClick();
		return Api.setup(MineActivity.class, shadowOf(main).getNextStartedActivity()).get();
	}

	/**
	 * getNextStartedActivity also takes the intent off the queue, so each started intent is read
	 * once; it is null when the click started nothing.
	 */
	private static Intent open(Activity activity, int row) {
		activity.findViewById(row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void text(Activity activity, int id, String expected) {
		TextView view = (TextView) activity.findViewById(id);
		try {
			// On timeout the assertion below replaces the bare timeout error with one naming the
			// expected and actual text.
			Api.waitFor(() -> expected.equals(view.getText().toString()));
		} catch (AssertionError e) {
			assertEquals(expected, view.getText().toString());
		}
	}

	private static int year() {
		// Uses the app's own date helper, so expected ages come from the same clock the screens
		// use.
		return Integer.parseInt(new MyDateUtils().getCurrntTime("yyyy"));
	}

	private static SharedPreferences prefs(String name) {
		// Opens the private preferences file the app writes under that name.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
