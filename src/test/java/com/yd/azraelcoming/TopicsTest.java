/*
 * Tests of the topic tab and its screens: the paged topic list and its cache, writing a topic with
 * up to three uploaded pictures, the emoji panel, and a topic's comments and replies. Every test
 * begins with main(), which runs WelcomeActivity's start-up and opens MainActivity. Actions that
 * need a user first open LandActivity. login() fills it in, submits it and waits for the isLand
 * flag in the "Land" preferences. Activities started for a result are set up directly, and their
 * results go back through receiveResult. Seed changes are made before main(), so the app's first
 * request already sees them.
 */
package com.yd.azraelcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yd.azraelcoming.apiserver.ApiServer;
import com.yd.azraelcoming.essence.ScareContentActivity;
import com.yd.azraelcoming.essence.SubmitThemeActivity;
import com.yd.azraelcoming.mine.LandActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = Api.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theTopicTabListsTopicsNewestFirstPagesAndCachesThem() throws Exception {
		JSONArray topics = server.seed().getJSONArray("topics");
		// Adds topics 10 to 21; since the newest come first, 21 heads the list.
		for (int i = 10; i < 22; i++) {
			topics.put(new JSONObject().put("ID", i).put("Title", "话题" + i).put("TitleContent", "内容" + i));
		}
		MainActivity main = main();
		ListView list = topics(main);
		// Page one holds ten topics.
		Api.waitFor(() -> list.getCount() == 10);
		assertEquals("话题21", text(list.getAdapter().getView(0, null, list), R.id.tv_theme_time));
		assertEquals("1", server.calls("API_SS_Topic_List_New").get(0).get("PageIndex"));
		scrollToBottom(list);
		// Worked numbers: the 12 added topics plus the 3 seeded ones make 15, so ten show on page
		// 1 and five on page 2. The last row is the oldest seeded topic.
		Api.waitFor(() -> list.getCount() == 15);
		assertEquals("2", last(server.calls("API_SS_Topic_List_New")).get("PageIndex"));
		assertEquals("宿舍半夜的脚步声", text(list.getAdapter().getView(14, null, list), R.id.tv_theme_time));

		// Every list call now fails, so a new MainActivity can show only what was cached.
		server.fail("API_SS_Topic_List_New", 1000);
		ListView cached = topics(main());
		// Ten rows, newest first, the same as page one.
		assertEquals(10, cached.getCount());
		assertEquals("话题21", text(cached.getAdapter().getView(0, null, cached), R.id.tv_theme_time));
	}

	@Test
	public void writingATopicWithPicturesSendsItAndItHeadsTheList() throws Exception {
		MainActivity main = main();
		ListView list = topics(main);
		// While logged out, the write button opens LandActivity instead of the write screen.
		main.findViewById(R.id.iv_scare_edit).performClick();
		assertEquals(LandActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login(main);
		main.findViewById(R.id.iv_scare_edit).performClick();
		// Once logged in, the same button starts the write screen for a result.
		IntentForResult write = shadowOf(main).getNextStartedActivityForResult();
		SubmitThemeActivity submit = open(SubmitThemeActivity.class, write.intent);
		submit.findViewById(R.id.tv_submit).performClick();
		// A submit with empty fields is refused with a toast.
		assertEquals("发表内容不能为空", ShadowToast.getTextOfLatestToast());

		pickThree(submit);
		((EditText) submit.findViewById(R.id.et_theme)).setText("新话题");
		((EditText) submit.findViewById(R.id.et_content)).setText("新内容");
		submit.findViewById(R.id.tv_submit).performClick();
		Api.waitFor(submit::isFinishing);
		Map<String, String> sent = server.calls("API_SS_Topic_Insert").get(0);
		assertEquals("新话题", sent.get("Title"));
		// The names returned by the uploads, in the order the pictures were picked and joined by
		// commas.
		assertEquals("up1.jpg,up2.jpg,up3.jpg", sent.get("TitleImage"));

		// Handing the result back reloads the list with the new topic first: 3 seeded plus 1 makes
		// 4.
		shadowOf(main).receiveResult(write.intent, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
		Api.waitFor(() -> "新话题".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_theme_time)));
		assertEquals(4, list.getCount());
	}

	@Test
	public void aRefusedTopicSaysSoAndKeepsItsPictures() throws Exception {
		SubmitThemeActivity submit = write(main());
		pickThree(submit);
		((EditText) submit.findViewById(R.id.et_content)).setText("内容");
		// Only the first insert is refused.
		server.refuse("API_SS_Topic_Insert", 1);
		submit.findViewById(R.id.tv_submit).performClick();
		Api.waitFor(() -> "主题上传失败，请点击发表重试".equals(ShadowToast.getTextOfLatestToast()));
		// The three pictures are kept, so the picture button still starts nothing.
		submit.findViewById(R.id.pic).performClick();
		assertNull(shadowOf(submit).getNextStartedActivityForResult());
		submit.findViewById(R.id.tv_submit).performClick();
		Api.waitFor(submit::isFinishing);
		assertEquals("up1.jpg,up2.jpg,up3.jpg", server.calls("API_SS_Topic_Insert").get(1).get("TitleImage"));
	}

	@Test
	public void aPictureWithoutAFileChangesNothingAndASquareOneIsScaledDown() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file, no bitmap
		SubmitThemeActivity submit = write(main());
		submit.findViewById(R.id.pic).performClick();
		IntentForResult request = shadowOf(submit).getNextStartedActivityForResult();
		// A content URI with no file behind it adds no picture slot.
		shadowOf(submit).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(View.GONE, submit.findViewById(R.id.rl01).getVisibility());
		File square = new File(submit.getFilesDir(), "square.png");
		// A 1200 by 1200 PNG in the app's files folder.
		ImageIO.write(new BufferedImage(1200, 1200, BufferedImage.TYPE_INT_RGB), "png", square);
		pick(submit, square);
		Api.waitFor(() -> submit.findViewById(R.id.progressBar01).getVisibility() == View.GONE);
		// One upload call, and the picture shown is 300 px wide, scaled down from 1200.
		assertEquals(1, server.calls("API_SS_User_FilePost").size());
		assertEquals(300, ((BitmapDrawable) ((ImageView) submit.findViewById(R.id.iv01)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aSubmitWaitsForARunningUploadAndAFailedUploadAddsNoPicture() throws Exception {
		// The first upload fails.
		server.fail("API_SS_User_FilePost", 1);
		SubmitThemeActivity submit = write(main());
		pick(submit);
		((EditText) submit.findViewById(R.id.et_content)).setText("内容");
		// A submit while the upload is still running only shows a toast, and no insert is sent.
		submit.findViewById(R.id.tv_submit).performClick();
		assertEquals("还有图片正在上传中，请稍后", ShadowToast.getTextOfLatestToast());
		Api.waitFor(() -> submit.findViewById(R.id.progressBar01).getVisibility() == View.GONE);
		// The failure toast gives the picture's position.
		assertEquals("第1张图片上传失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.calls("API_SS_Topic_Insert").size());
		submit.findViewById(R.id.tv_submit).performClick();
		Api.waitFor(submit::isFinishing);
		// The next submit goes through with no picture names.
		assertEquals("", server.calls("API_SS_Topic_Insert").get(0).get("TitleImage"));
	}

	@Test
	public void theEmojiPanelInsertsIntoTheFocusedFieldAndHidesOnATap() throws Exception {
		SubmitThemeActivity submit = write(main());
		EditText content = (EditText) submit.findViewById(R.id.et_content);
		// Focus is on the content field, so the emoji goes there and not into the title.
		content.requestFocus();
		submit.findViewById(R.id.xiaolian2).performClick();
		View panel = submit.findViewById(R.id.ll_facechoose);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ViewPager pages = (ViewPager) submit.findViewById(R.id.vp_contains);
		Api.waitFor(() -> pages.getChildCount() > 0);
		GridView grid = (GridView) pages.getChildAt(0);
		// The second emoji on the first page becomes the five characters "[表情2]", with one
		// ImageSpan over them.
		grid.performItemClick(null, 1, 1);
		assertEquals("[表情2]", content.getText().toString());
		assertEquals(1, content.getText().getSpans(0, 5, ImageSpan.class).length);
		assertEquals("", ((EditText) submit.findViewById(R.id.et_theme)).getText().toString());
		// Tapping the field hides the panel.
		content.performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void aTopicShowsItsCommentsAndTakesCommentsAndReplies() throws Exception {
		MainActivity main = main();
		ListView topics = topics(main);
		// Position 2 is the oldest seeded topic.
		topics.performItemClick(null, 2, 2);
		Intent open = shadowOf(main).getNextStartedActivity();
		ScareContentActivity topic = open(ScareContentActivity.class, open);
		ListView list = (ListView) topic.findViewById(R.id.listView_scarecontent);
		// Row 0 is the topic itself, with its title and content; the comments follow.
		assertEquals("宿舍半夜的脚步声", text(list.getAdapter().getView(0, null, list), R.id.tv_theme_time));
		assertEquals("每天凌晨两点，走廊里都有人来回走动。", text(list.getAdapter().getView(0, null, list), R.id.tv_themetitle));
		// The topic row plus three comments.
		Api.waitFor(() -> list.getCount() == 4);
		CharSequence reply = word(list, 3);
		// A reply shows its own words, then " //", the parent's nickname, a colon and the parent's
		// words.
		assertEquals("宿管说他那个时间早就睡了。 //老王:可能是宿管在巡查吧。", reply.toString());
		ForegroundColorSpan nick = ((Spanned) reply).getSpans(0, reply.length(), ForegroundColorSpan.class)[0];
		// Worked example: the reply's own text is 13 characters and " //" adds 3, so the nickname
		// spans 16 to 18.
		assertEquals(16, ((Spanned) reply).getSpanStart(nick));
		assertEquals(18, ((Spanned) reply).getSpanEnd(nick));
		assertEquals(topic.getResources().getColor(R.color.nameColor), nick.getForegroundColor());

		EditText box = (EditText) topic.findViewById(R.id.et_sendmessage);
		topic.findViewById(R.id.btn_send).performClick();
		// While logged out, sending opens LandActivity with a plain start, not for a result.
		Intent land = shadowOf(topic).getNextStartedActivity();
		assertEquals(LandActivity.class.getName(), land.getComponent().getClassName());
		login(open(LandActivity.class, land));
		topic.findViewById(R.id.btn_send).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("[表情1]顶");
		topic.findViewById(R.id.btn_send).performClick();
		Api.waitFor(() -> list.getCount() == 5);
		// A top-level comment is sent with parent 0.
		assertEquals("0", server.calls("API_SS_Topic_Comment_Insert").get(0).get("DirectParentCommentID"));
		// The emoji text in the new comment is shown as an image span.
		assertEquals(1, ((Spanned) word(list, 4)).getSpans(0, 5, ImageSpan.class).length);

		// The reply icon on row 2 opens the reply bar; the reply is then sent with parent 2.
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_pinlun).performClick();
		assertEquals(View.VISIBLE, topic.findViewById(R.id.rl_pinTopin).getVisibility());
		box.setText("是猫吗");
		topic.findViewById(R.id.btn_send).performClick();
		Api.waitFor(() -> list.getCount() == 6);
		assertEquals("2", server.calls("API_SS_Topic_Comment_Insert").get(1).get("DirectParentCommentID"));
		assertEquals("是猫吗 //小李:我们楼也有，后来发现是猫。", word(list, 5).toString());
		// Sending the reply hides the reply bar.
		assertEquals(View.GONE, topic.findViewById(R.id.rl_pinTopin).getVisibility());
	}

	@Test
	public void aTopicShowsAllItsCommentsPastTheFirstPage() throws Exception {
		// Adds ten top-level comments, IDs 100 to 109, to topic 3.
		for (int i = 0; i < 10; i++) {
			server.seed().getJSONArray("topicComments").put(new org.json.JSONObject().put("ID", 100 + i)
					.put("TopicID", 3).put("UserID", "1").put("NickName", "老王").put("HeadImage", "")
					.put("PhoneNum", "").put("CommentContent", "第" + i + "条").put("CommentDateTime", "")
					.put("DirectParentCommentID", 0));
		}
		MainActivity main = main();
		topics(main).performItemClick(null, 0, 0);
		ScareContentActivity topic = open(ScareContentActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) topic.findViewById(R.id.listView_scarecontent);
		// The topic row plus twelve comments, ten of them added here; all of them show, not just
		// the first page.
		Api.waitFor(() -> list.getCount() == 1 + 12);
		assertEquals("第9条", word(list, 12).toString());
	}

	private MainActivity main() {
		WelcomeActivity welcome = open(WelcomeActivity.class, null);
		Api.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return open(MainActivity.class, shadowOf(welcome).getNextStartedActivity());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Api.setup(type, intent).get();
	}

	private static ListView topics(MainActivity main) {
		// Waits first for the tab's list to exist, then for rows in it.
		Api.waitFor(() -> main.findViewById(R.id.lv_scarefragment) != null);
		ListView list = (ListView) main.findViewById(R.id.lv_scarefragment);
		Api.waitFor(() -> list.getCount() > 0);
		return list;
	}

	/** Logs in through the LandActivity the write button opens while logged out, then opens the write screen. */
	private SubmitThemeActivity write(MainActivity main) {
		topics(main);
		main.findViewById(R.id.iv_scare_edit).performClick();
		login(main);
		main.findViewById(R.id.iv_scare_edit).performClick();
		return open(SubmitThemeActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
	}

	private void login(MainActivity main) {
		login(open(LandActivity.class, shadowOf(main).getNextStartedActivityForResult().intent));
	}

	private static void login(LandActivity land) {
		((EditText) land.findViewById(R.id.et_nameNum)).setText("13800000001");
		((EditText) land.findViewById(R.id.et_pw)).setText("123456");
		land.findViewById(R.id.bt_land).performClick();
		// The login is done once the isLand flag is true.
		Api.waitFor(() -> land.getSharedPreferences("Land", Context.MODE_PRIVATE).getBoolean("isLand", false));
	}

	/** Picks a real image file through the ACTION_PICK request the picture button makes. */
	private void pick(SubmitThemeActivity submit) throws Exception {
		File image = new File(submit.getFilesDir(), "pick.png");
		// Copies a real PNG from the test resources so the picked file decodes into a bitmap.
		Files.copy(getClass().getResourceAsStream("/files/green.png"), image.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		pick(submit, image);
	}

	private static void pick(SubmitThemeActivity submit, File image) {
		submit.findViewById(R.id.pic).performClick();
		IntentForResult request = shadowOf(submit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// Returns the file's URI as if it had been picked.
		shadowOf(submit).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	/** Picks three pictures, each uploaded before the next; then the picture button opens nothing. */
	private void pickThree(SubmitThemeActivity submit) throws Exception {
		int[] bars = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03};
		for (int bar : bars) {
			pick(submit);
			// Each pick waits for its slot's progress bar to hide, so uploads run one at a time.
			Api.waitFor(() -> submit.findViewById(bar).getVisibility() == View.GONE);
		}
		assertEquals(View.VISIBLE, submit.findViewById(R.id.rl03).getVisibility());
		submit.findViewById(R.id.pic).performClick();
		IntentForResult none = shadowOf(submit).getNextStartedActivityForResult();
		// Passes both when nothing was started and when something other than a pick was started.
		assertNotEquals(Intent.ACTION_PICK, none == null ? null : none.intent.getAction());
	}

	private static void scrollToBottom(ListView list) throws Exception {
		// The scroll listener is read from AbsListView's private field by reflection.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
		// First visible item 5, five visible, ten in all: the last item is on screen.
		listener.onScroll(list, 5, 5, 10);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static CharSequence word(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_userWord)).getText();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static <T> T last(List<T> items) {
		return items.get(items.size() - 1);
	}
}
