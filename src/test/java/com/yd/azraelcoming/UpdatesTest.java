/*
 * Robolectric tests that drive the app end to end against a local API server that is started
 * before each test and stopped after it: the version check and its dialog, the update screen, the
 * APK download and install in UpdateService, push notifications and the push page, app-state
 * logging, and back-press handling. Most tests start the real path with startMain, from
 * WelcomeActivity through to MainActivity. Any server seed they need, such as setVersion, is set
 * before that start, because the app reads it while starting. The app's work finishes off the test
 * thread, so every check that depends on it polls through Api.waitFor rather than asserting at
 * once. Download tests call reportArchive before running UpdateService, so that its signature
 * check sees the signatures the test chose.
 */
package com.yd.azraelcoming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yd.azraelcoming.apiserver.ApiServer;
import com.yd.azraelcoming.mine.UpdateActivity;
import com.yd.azraelcoming.service.GetPushService;
import com.yd.azraelcoming.service.UpdateService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
	/**
	 * The URL the update intent must carry. The served bytes are also compared with the test
	 * resource /files/azraelComing.apk.
	 */
	private static final String APK = "http://ydapp.example/YDSS/files/azraelComing.apk";
	/**
	 * Signatures reported as the installed app's own. An archive that reports the same set passes
	 * the check, and one reporting another Signature fails it.
	 */
	private static final Signature[] OURS = {new Signature("0a0b0c")};
	private ApiServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The app started as it starts, up to MainActivity with its tabs. */
	private MainActivity startMain() {
		// WelcomeActivity starts MainActivity later, so the test polls for that intent and then
		// builds MainActivity from it, keeping whatever extras Welcome put on it.
		WelcomeActivity welcome = Api.setup(WelcomeActivity.class, null).get();
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity main = Api.setup(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).get();
		LinearLayout titles = (LinearLayout) main.findViewById(R.id.root);
		// Children in R.id.root mean MainActivity has finished building its tabs, so its start-up
		// requests have gone out.
		Api.waitFor(() -> titles.getChildCount() > 0);
		return main;
	}

	private void setVersion(int code, boolean must) throws Exception {
		// This has an effect only before startMain, since the check runs as MainActivity starts.
		// The tests treat 1 as the installed code: setVersion(1, false) gives no dialog, while the
		// default seed is expected to offer an update.
		server.seed().getJSONObject("version").put("VersionCode", code).put("UpdateIsMust", must);
	}

	private AlertDialog waitForUpdateDialog() {
		Api.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title check makes sure the latest dialog is the update dialog and not another one.
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private Intent nextService() {
		Api.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void aHigherVersionOffersTheUpdateWhichDownloadsAndInstallsIt() throws Exception {
		startMain();
		AlertDialog dialog = waitForUpdateDialog();
		// An optional update keeps its cancel button, unlike the must-update case below.
		assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent service = nextService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(APK, service.getStringExtra("URL"));
		// This must run before download, because the service asks the package parser about the
		// file once the download ends.
		File apk = reportArchive(OURS);
		download(service);
		// No wait is needed here, because download already waited for the service to stop itself,
		// and it starts the install before that.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A byte-for-byte match with the served resource shows the whole file was written, not
		// just a part of it.
		try (InputStream served = getClass().getResourceAsStream("/files/azraelComing.apk")) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void aMustUpdateOffersOnlyUpdateAndBackClosesTheApp() throws Exception {
		setVersion(2, true);
		MainActivity main = startMain();
		AlertDialog dialog = waitForUpdateDialog();
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		// Back on a mandatory dialog must both dismiss it and finish MainActivity, so the app
		// cannot be used without updating.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void anEqualVersionShowsNoDialog() throws Exception {
		setVersion(1, false);
		MainActivity main = startMain();
		// The null check means something only after the version request was made. Waiting for the
		// list to fill as well gives the response time to be handled first.
		Api.waitFor(() -> server.calls("API_SS_Model_Version_Check").size() == 1);
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.lv_azraelcomef);
		Api.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private UpdateActivity startUpdateScreen() {
		startMain();
		UpdateActivity update = Api.setup(UpdateActivity.class, null).get();
		TextView newName = (TextView) update.findViewById(R.id.tv_newVersionName);
		// The new version name arrives from the server, so its non-empty text shows the screen has
		// been filled.
		Api.waitFor(() -> newName.getText().length() > 0);
		return update;
	}

	@Test
	public void updateScreenShowsBothVersionsAndAsksBeforeTheDownload() {
		UpdateActivity update = startUpdateScreen();
		// Installed 1.0 against seeded 1.1; the size and detail strings also come from the seed.
		assertEquals("1.0", text(update, R.id.tv_versionName));
		assertEquals("1.1", text(update, R.id.tv_newVersionName));
		assertEquals("6M", text(update, R.id.tv_apkSize));
		assertEquals("修复了一些问题", text(update, R.id.tv_updateDetail));
		// This drops services started during startMain, so nextService returns the one this click
		// starts.
		shadowOf(app).clearStartedServices();
		update.findViewById(R.id.bt_genxin).performClick();
		// The confirmation dialog is shown at once on the click, so it is read without polling.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("即将下载最新版本", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(APK, nextService().getStringExtra("URL"));
	}

	@Test
	public void updateScreenSaysUpToDateForAnEqualVersion() throws Exception {
		setVersion(1, false);
		UpdateActivity update = startUpdateScreen();
		update.findViewById(R.id.bt_genxin).performClick();
		// For an equal version the button shows a toast instead of the confirmation dialog.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The download notification as it shows. */
	private View downloadNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download progress is read from notification id 0.
		Notification notification = shadowOf(nm).getNotification(0);
		// The notification's RemoteViews are applied to a real view, so its progress bar and text
		// can be checked.
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	/**
	 * Sets what the system's parser reports for the downloaded file (Robolectric reads no archive):
	 * this package with the given signatures; and this app's own signatures. Returns the file.
	 */
	private File reportArchive(Signature... signatures) {
		PackageManager pm = app.getPackageManager();
		// This app's own entry gets OURS, while the archive at the download path reports the given
		// signatures. For example, Signature("0d0e0f") makes the two differ.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = OURS;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		// The path the service is expected to write to, under external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "app/download/azraelComing.apk");
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		return apk;
	}

	private UpdateService download(Intent intent) {
		// Storage must read as mounted, or the service fails at once, as
		// noStorageOrAFailedDownloadShowsDownloadFailed checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateService service = Api.idling(() -> Robolectric.buildService(UpdateService.class, intent).create()
				.startCommand(0, 1).get());
		// The download runs in the background, and stopSelf marks its end, whether it succeeds or
		// fails.
		Api.waitFor(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	@Test
	public void aDownloadSignedByAnotherIsDeletedAndFails() {
		UpdateActivity update = startUpdateScreen();
		update.findViewById(R.id.bt_genxin).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = reportArchive(new Signature("0d0e0f"));
		download(nextService());
		View shown = downloadNotification();
		// Progress reaches 100 yet the text says failed: the file arrived whole and only the
		// signature check rejected it.
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.content_view_progress)).getProgress());
		assertEquals("下载失败", ((TextView) shown.findViewById(R.id.content_view_text)).getText().toString());
		assertFalse(apk.exists());
	}

	@Test
	public void noStorageOrAFailedDownloadShowsDownloadFailed() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Intent update = new Intent(app, UpdateService.class).putExtra("URL", APK);
		UpdateService service = Api.idling(() -> Robolectric.buildService(UpdateService.class, update).create()
				.startCommand(0, 1).get());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals("下载失败", ((TextView) downloadNotification().findViewById(R.id.content_view_text))
				.getText().toString());
		// The second case is a URL the server does not have, with storage mounted again by
		// download().
		download(new Intent(app, UpdateService.class).putExtra("URL", "http://ydapp.example/YDSS/files/missing.apk"));
		assertEquals("下载失败", ((TextView) downloadNotification().findViewById(R.id.content_view_text))
				.getText().toString());
	}

	@Test
	public void pushServicePostsEachNewPushOnceAndItsTapOpensTheLinkOrTheApp() throws Exception {
		startMain();
		// The push flag must be set before the second WelcomeActivity start, which is what starts
		// the push service.
		app.getSharedPreferences("Push", Context.MODE_PRIVATE).edit().putBoolean("isPush", true).commit();
		shadowOf(app).clearStartedServices();
		Api.setup(WelcomeActivity.class, null).get();
		// Welcome first stops any running GetPushService and then starts it again, in that order.
		assertEquals(GetPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent start = nextService();
		assertEquals(GetPushService.class.getName(), start.getComponent().getClassName());
		Api.idling(() -> Robolectric.buildService(GetPushService.class, start).create().startCommand(0, 1));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The two seeded pushes give two notifications. Waiting for at least three list calls and
		// then still finding two shows that later polls repost nothing.
		Api.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
		Api.waitFor(() -> server.calls("API_SS_Model_Push_List").size() >= 3);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());

		// Notifications are read by id. Id 1 is expected to come from the first seeded push, the
		// one with a link.
		Notification withLink = shadowOf(nm).getNotification(1);
		Intent tap = shadowOf(withLink.contentIntent).getSavedIntent();
		assertEquals(PushUrlContentActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(server.seed().getJSONArray("pushes").getJSONObject(0).getString("PushLink"),
				tap.getStringExtra("PushUrl"));
		ImageView picture = (ImageView) withLink.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.ig_notify);
		// -1 means the drawable was not created from a resource, so the push's own picture was
		// loaded.
		assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());

		Notification plain = shadowOf(nm).getNotification(2);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
		ImageView icon = (ImageView) plain.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.ig_notify);
		// A push without a link opens WelcomeActivity and shows the app icon resource.
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pushPageLoadsTheLinkAndBackOpensTheApp() {
		Intent intent = new Intent(app, PushUrlContentActivity.class).putExtra("PushUrl",
				"http://ydapp.example/YDSS/files/push.html");
		PushUrlContentActivity page = Api.setup(PushUrlContentActivity.class, intent).get();
		assertEquals("http://ydapp.example/YDSS/files/push.html",
				shadowOf((WebView) page.findViewById(R.id.wv_pushweb)).getLastLoadedUrl());
		// Back on the push page returns to the app through MainActivity and finishes the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void appStateIsLoggedWhenTheAppGoesToTheBackAndComesToTheFront() {
		ActivityController<WelcomeActivity> first = Api.setup(WelcomeActivity.class, null);
		// The first start is logged before the device login, with no Token yet.
		Api.waitFor(() -> server.calls("API_Log_Remain").size() == 1);
		assertEquals("", server.calls("API_Log_Remain").get(0).get("Token"));
		Api.waitFor(() -> shadowOf(first.get()).peekNextStartedActivity() != null);
		// The request thread count is taken before going to the background, so the check at 285
		// can see whether the log call added one.
		long threads = Api.requestThreads();
		Api.idling(() -> first.pause().stop());
		Api.waitFor(() -> server.calls("API_Log_Remain").size() == 2);
		assertTrue(Api.requestThreads() <= threads); // the log goes out on the app's own queue
		Api.setup(WelcomeActivity.class, null);
		Api.waitFor(() -> server.calls("API_Log_Remain").size() == 3);
		List<Map<String, String>> calls = server.calls("API_Log_Remain");
		// IsClose is "2" for each start or return to the front and "1" for going to the back, in
		// call order.
		assertEquals("2", calls.get(0).get("IsClose"));
		assertEquals("1", calls.get(1).get("IsClose"));
		assertEquals("2", calls.get(2).get("IsClose"));
	}

	@Test
	public void mainShowsTheNetworkToastAndClosesOnlyOnASecondBackPress() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes MainActivity show the no-connection toast as it starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = startMain();
		assertTrue(ShadowToast.showedToast("当前网络无连接，请检查网络连接状态"));
		// The first back press only warns with a toast, and only the second finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
