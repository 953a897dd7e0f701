package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;
import com.wk.teacher.selecttime.WheelView;
import com.wk.teacher.util.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

/** Parent notices from the message tab's "家长通知" row: list, new, delete, forward; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GuardianJobsTest {

	static MainActivity main;

	@Before
	public void clearStaticState() {
		// Bimp.drr is static and outlives a test. Left over pictures would break the isEmpty
		// checks and the picture counts.
		Bimp.drr.clear();
		// a static SharedPre made in an earlier test would write into that test's application
		BaseActivity.sp = null;
	}

	// ---- how a user drives the screens (shared with TeacherMessageJobsTest) ----

	/** Logs in and opens the list behind the message tab's row with that title, once it shows rows. */
	static <T extends Activity> T openRow(String account, String title, Class<T> type) {
		main = Jobs.login(account, "123456");
		ListView news = ((PullToRefreshListView) main.findViewById(R.id.lv_news)).getRefreshableView();
		// The message tab fills asynchronously, so the wait is for the titled row first.
		Jobs.until(() -> position(news, t -> t.contains(title)) >= 0);
		view(news, position(news, t -> t.contains(title))).performClick();
		T list = Jobs.next(main, type);
		// The opened list is returned only once its first rows show.
		Jobs.until(() -> !rows(list).isEmpty());
		return list;
	}

	static View view(ListView lv, int position) {
		// A null convertView gives a fresh row, built with the listeners getView sets, so
		// performClick on it runs the row's own handler.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The adapter position of the first row whose texts match, or -1. */
	static int position(ListView lv, Predicate<List<String>> match) {
		ListAdapter a = lv.getAdapter();
		// Adapter positions count the pull header, so scanning starts after it. The result can go
		// straight to getView or performItemClick.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount(); i++)
			if (match.test(Jobs.texts(view(lv, i))))
				return i;
		return -1;
	}

	static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.lv_commonList);
	}

	/** The texts of each data row (the pull header left out). */
	static List<List<String>> rows(Activity a) {
		ListView lv = list(a).getRefreshableView();
		List<List<String>> out = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			out.add(Jobs.texts(view(lv, i)));
		return out;
	}

	static long count(Activity a, String text) {
		return rows(a).stream().filter(r -> r.contains(text)).count();
	}

	static View rowWith(Activity a, String text) {
		ListView lv = list(a).getRefreshableView();
		// When no row matches, position is -1 and getView fails, ending the test here.
		return view(lv, position(lv, t -> t.contains(text)));
	}

	/** Long-presses the row showing the text and taps "删除" or "转发" in the menu that pops up. */
	static void longPress(Activity a, String text, boolean delete) {
		ListView lv = list(a).getRefreshableView();
		int p = position(lv, t -> t.contains(text));
		// Calls the long-click listener directly with the adapter position, header included, as
		// both position and id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, view(lv, p), p, p);
		// This menu uses the picture popup's layout: the camera entry is 删除 and the Photo entry is
		// 转发.
		popup().findViewById(delete ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
	}

	static View popup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.getContentView();
	}

	static void pull(Activity a, boolean down) {
		if (down)
			list(a).pullDown();
		else
			list(a).pullUp();
		// Waits for the refresh to finish, in either direction.
		Jobs.until(() -> !list(a).isRefreshing());
	}

	static void waitToast(String text) {
		Jobs.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The title bar's right button (new, send, select all). */
	static void right(Activity a) {
		a.findViewById(R.id.title_bar).findViewById(R.id.title_bar_view_right).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Starts the screen the given one started for a result; the intent is kept to hand the result back. */
	static <T extends Activity> T open(Activity from, Class<T> type, Intent[] started) {
		// Peeked before Jobs.next starts the screen, so the request intent is still at hand for
		// giveBack.
		started[0] = shadowOf(from).peekNextStartedActivity();
		return Jobs.next(from, type);
	}

	/** Hands the finished screen's result to the one that started it, as Android does. */
	static void giveBack(Activity parent, Intent started, Activity child) {
		// A result exists only once the child has finished.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** In a tree picker: taps the row to open it, or ticks its box. */
	static void tree(Activity picker, String name, boolean tick) {
		ListView tree = (ListView) picker.findViewById(R.id.treeview);
		// Tree rows load asynchronously, and only the start of the row's first text must match.
		Jobs.until(() -> position(tree, t -> t.get(0).startsWith(name)) >= 0);
		int p = position(tree, t -> t.get(0).startsWith(name));
		View row = view(tree, p);
		if (tick)
			((CheckBox) row.findViewById(R.id.tree_checkbox)).performClick();
		else
			tree.performItemClick(row, p, p);
	}

	/** Opens the receiver picker of a compose screen, ticks the names under their opened groups, confirms. */
	static void pick(Activity compose, Class<? extends Activity> picker, String... path) {
		Intent[] started = new Intent[1];
		compose.findViewById(R.id.tv_receiverIcon).performClick();
		Activity p = open(compose, picker, started);
		// Every name but the last opens a group, and the last one is ticked.
		for (int i = 0; i < path.length; i++)
			tree(p, path[i], i == path.length - 1);
		p.findViewById(R.id.buton_OK).performClick();
		giveBack(compose, started[0], p);
	}

	/** The camera: a photo is taken into the path the screen asked for. */
	static void takePhoto(Activity compose) throws Exception {
		compose.findViewById(R.id.add_image).performClick();
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(compose).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo goes to the EXTRA_OUTPUT path the screen chose: a 40 × 30 JPEG at quality 90.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// getNextStartedActivity takes the camera intent off the queue, so the result is paired
		// with it. The file is written first so the screen finds it.
		shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK, null);
	}

	/** The album: pictures named as users' are, ticked in their folder and confirmed. */
	static void albumPictures(Activity compose, String... names) throws Exception {
		HomeWorkJobsTest.galleryOf(names);
		compose.findViewById(R.id.add_image).performClick();
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		PhotoGroupActivity group = Jobs.next(compose, PhotoGroupActivity.class);
		GridView folders = (GridView) group.findViewById(R.id.photo_grid);
		// Waits until the album has loaded its single folder.
		Jobs.until(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
		folders.performItemClick(null, 0, 0);
		ShowImageActivity images = Jobs.next(group, ShowImageActivity.class);
		GridView grid = (GridView) images.findViewById(R.id.child_grid);
		// Ticks the first names.length pictures in the folder.
		for (int i = 0; i < names.length; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
		images.findViewById(R.id.child_cuont).performClick();
	}

	/** The row shows that many pictures, each one the server hands out at its address. */
	static void picturesServed(View row, int n) throws Exception {
		ListAdapter pictures = ((GridView) row.findViewById(R.id.gv_photo)).getAdapter();
		assertEquals(n, pictures.getCount());
		for (int i = 0; i < n; i++)
			try (InputStream in = new URL(String.valueOf(pictures.getItem(i))).openStream()) {
				assertTrue(in.readAllBytes().length > 0);
			}
	}

	/** A fresh install: the app's picture folder is not there yet. */
	static void freshInstall() {
		File folder = new File(Cons.SDPATH);
		// File.delete refuses a non-empty folder, so its files go first (one level only).
		for (File f : folder.exists() ? folder.listFiles() : new File[0])
			f.delete();
		folder.delete();
	}

	/** The send-time row: the wheel dialog, moved by some years, confirmed. */
	static void pickYear(Activity compose, int years) {
		compose.findViewById(R.id.linerlayout3).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = (WheelView) d.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + years);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.until(() -> !d.isShowing());
	}

	/** Taps send on a compose screen and, once it has finished, hands its result to the list and waits for the row. */
	static void send(Activity list, Activity compose, Intent started, String content) {
		right(compose);
		// The success toast and result are checked only after the screen has finished.
		Jobs.until(compose::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		// The result makes the list reload, and then the new row is awaited.
		giveBack(list, started, compose);
		Jobs.until(() -> count(list, content) > 0);
	}

	static String tag(String what) {
		// The nanoTime suffix keeps each notice's content unique on the shared stub server, so
		// count and rowWith find only this test's notice.
		return what + System.nanoTime();
	}

	/** Pulls up for older pages until a row shows the text (other tests add newer notices). */
	static void reveal(Activity list, String text) {
		// At most 10 older pages are pulled. If the text is still absent, the next rowWith fails.
		for (int i = 0; i < 10 && count(list, text) == 0; i++)
			pull(list, false);
	}

	static final String SEEDED = "本周五下午三点召开家长会，请准时参加。";

	static GuardianActicity openList() {
		return openRow("10001", "家长通知", GuardianActicity.class);
	}

	/** Forwards the notice showing the source text, with new content: a notice to the same students. */
	static void forward(GuardianActicity list, String source, String content) {
		Intent[] started = new Intent[1];
		reveal(list, source);
		longPress(list, source, false);
		GuardianNewActivity compose = open(list, GuardianNewActivity.class, started);
		type(compose, R.id.tv_context, content);
		send(list, compose, started[0], content);
	}

	// ---- one test per job ----

	@Test
	public void listShowsTheParentNoticesTheTeacherSent() {
		GuardianActicity list = openList();
		reveal(list, SEEDED);
		List<String> row = Jobs.texts(rowWith(list, SEEDED));
		assertTrue(row.toString(), row.containsAll(List.of("陈老师", "09月30日  通知", "(3人):", "王小明,李小红,张小华")));
	}

	@Test
	public void newNoticeGoesToTheChosenStudentWithSignTimeAndPictures() throws Exception {
		GuardianActicity list = openList();
		Intent[] started = new Intent[1];
		right(list);
		GuardianNewActivity compose = open(list, GuardianNewActivity.class, started);
		pick(compose, StudentListActivity.class, "一年级", "一年级1班", "王小明");
		assertEquals("王小明", text(compose, R.id.tv_receiverStr));
		compose.findViewById(R.id.linerlayout2).performClick();
		popup().findViewById(R.id.sender_sign1).performClick();
		String sign = text(compose, R.id.tv_senderSignStr);
		pickYear(compose, 1);
		// A year moved forward by one shows in the send time.
		assertTrue(text(compose, R.id.tv_senderTimeStr).startsWith("" + (Calendar.getInstance().get(Calendar.YEAR) + 1)));
		takePhoto(compose);
		albumPictures(compose, "sports_day.jpg", "timetable.png");
		String content = tag("带图片的家长通知");
		type(compose, R.id.tv_context, content);
		send(list, compose, started[0], content);

		View row = rowWith(list, content);
		List<String> texts = Jobs.texts(row);
		assertTrue(texts.toString(), texts.contains("(1人):") && texts.contains("王小明") && texts.contains(sign));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("(定时发送)")));
		// Three pictures: one photo and two from the album.
		picturesServed(row, 3);
		// A sent notice leaves no picked pictures behind.
		assertTrue(Bimp.drr.isEmpty());
	}

	@Test
	public void deleteRemovesTheTeachersOwnNotice() {
		GuardianActicity list = openList();
		String content = tag("要删除的家长通知");
		// A fresh forward is deleted, not SEEDED, so the seeded notice stays for the other tests.
		forward(list, SEEDED, content);
		longPress(list, content, true);
		waitToast("删除成功！");
		assertEquals(0, count(list, content));
		// A pull-down reloads from the server, so the notice must be gone there too, not only from
		// the list.
		pull(list, true);
		assertEquals(0, count(list, content));
	}

	@Test
	public void forwardCopiesReceiversSignContentAndPictures() throws Exception {
		// With no picture folder, the forward must still load the source's two pictures.
		freshInstall();
		GuardianActicity list = openList();
		Intent[] started = new Intent[1];
		reveal(list, SEEDED);
		longPress(list, SEEDED, false);
		GuardianNewActivity compose = open(list, GuardianNewActivity.class, started);
		assertEquals("王小明,李小红,张小华", text(compose, R.id.tv_receiverStr));
		assertEquals("陈老师", text(compose, R.id.tv_senderSignStr));
		assertEquals(SEEDED, text(compose, R.id.tv_context));
		// The forward loads the source notice's two pictures.
		Jobs.until(() -> ((LinearLayout) compose.findViewById(R.id.image_Layout)).getChildCount() == 2);
		String content = tag("转发：家长会");
		type(compose, R.id.tv_context, content);
		send(list, compose, started[0], content);
		assertTrue(Jobs.texts(rowWith(list, content)).contains("(3人):"));
		picturesServed(rowWith(list, content), 2);
	}

	// ---- the rules these jobs rest on ----

	@Test
	public void composeRefusesMissingTitleReceiverContentAndPastTime() {
		GuardianActicity list = openList();
		right(list);
		GuardianNewActivity compose = Jobs.next(list, GuardianNewActivity.class);
		String now = text(compose, R.id.tv_senderTimeStr);
		// A year in the past is refused and the shown time stays as it was.
		pickYear(compose, -1);
		waitToast("时间选择错误，选择时间必须大于等于当前时间！");
		assertEquals(now, text(compose, R.id.tv_senderTimeStr));

		type(compose, R.id.tv_context, "内容");
		// A title of only whitespace counts as empty.
		type(compose, R.id.tv_title, " ");
		right(compose);
		waitToast("标题不能为空");
		type(compose, R.id.tv_title, "通知");
		right(compose);
		waitToast("请选择接收人！");
		pick(compose, StudentListActivity.class, "一年级", "一年级1班", "李小红");
		// Content is cleared after a receiver is picked, reaching the third rule. The checks come
		// in the order title, receiver, content.
		type(compose, R.id.tv_context, "");
		right(compose);
		waitToast("请选输入内容！");
		assertFalse(compose.isFinishing());
	}

	@Test
	public void listPagesByTheLastIdAndReloadsTheFirstPageAfterASend() {
		GuardianActicity list = openList();
		String batch = tag("分页");
		for (int i = 0; i < 11; i++)
			forward(list, i == 0 ? SEEDED : batch + "-" + (i - 1), batch + "-" + i);
		// A page holds 10 rows. Of 11 sends the oldest, batch-0, falls off the first page.
		assertEquals(10, rows(list).size());
		assertEquals(0, count(list, batch + "-0"));
		// Pulling up fetches the next page after the last shown row, which brings back batch-0.
		pull(list, false);
		assertTrue(rows(list).size() > 10);
		for (int i = 0; i < 11; i++)
			assertEquals(1, count(list, batch + "-" + i));
		// Keeps pulling until the server has no older page, so the first page is reached again
		// from a fully paged list.
		while (!"没有更多数据！".equals(ShadowToast.getTextOfLatestToast()))
			pull(list, false);

		String last = batch + "-11";
		forward(list, batch + "-10", last);
		// After a send the list reloads its first page: -11 down to -2. That is 10 rows, with -1
		// left on the next page.
		assertEquals(10, rows(list).size());
		assertEquals(1, count(list, last));
		assertEquals(0, count(list, batch + "-1"));
	}

	// ---- the compose screens' edge paths (shared with HomeWorkJobsTest and TeacherMessageJobsTest) ----

	/** Some dialog of the app (a spinner) is still showing. */
	static boolean spinning() {
		return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(android.app.Dialog::isShowing);
	}

	/** The camera opened from the picture button, then cancelled. */
	static void cancelPhoto(Activity compose) {
		compose.findViewById(R.id.add_image).performClick();
		popup().findViewById(R.id.item_popupwindows_camera).performClick();
		// A cancelled camera returns no data and adds no picture.
		shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
	}

	/** A picked album picture that is then deleted from the phone, before the send. */
	static void pictureGone(Activity compose) throws Exception {
		freshInstall();
		albumPictures(compose, "gone.jpg");
		// Deleting the picked file makes the upload fail at send time.
		new File(Bimp.drr.get(0)).delete();
	}

	/** A saved text over the content's 320-character limit, which a forward sets in code with the cursor at 0, is kept whole. */
	static void longSavedText(Activity compose) {
		String saved = "长".repeat(330);
		type(compose, R.id.tv_context, saved);
		assertEquals(saved, text(compose, R.id.tv_context));
	}

	@Test
	public void composeKeepsALongSavedTextSkipsACancelledPhotoAndEndsTheSpinnerOnFailures() throws Exception {
		GuardianActicity list = openList();
		right(list);
		GuardianNewActivity compose = Jobs.next(list, GuardianNewActivity.class);
		longSavedText(compose);
		cancelPhoto(compose);
		assertTrue(Bimp.drr.isEmpty());
		pick(compose, StudentListActivity.class, "一年级", "一年级1班", "王小明");
		pictureGone(compose);
		right(compose);
		waitToast("图片上传失败，请重新上传");
		assertFalse(spinning());
		// the session has lapsed on the server: the upload token is refused
		compose.getSharedPreferences("teacher_info", 0).edit().putString("sessionKey", "lapsed").commit();
		right(compose);
		waitToast("获取令牌失败！");
		assertFalse(spinning());
	}

	@Test
	public void forwardWithPicturesWhileOfflineEndsTheSpinner() {
		GuardianActicity list = openList();
		reveal(list, SEEDED);
		// Offline before the long press, so the forward's loading of the source pictures fails.
		Jobs.offline();
		longPress(list, SEEDED, false);
		Jobs.next(list, GuardianNewActivity.class);
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(spinning());
	}
}
