/*
 * Drives the teacher app's homework screens under Robolectric the way a user would, against the
 * stub server reached through Jobs: logging in, opening the list, paging, long-press delete and
 * forward, composing with receivers, signature, send time and pictures. Static helpers find rows
 * by their visible texts, press popups and start each screen from the intent the previous one
 * issued. They also hand results back by hand, because Robolectric does not chain activities on
 * its own. The Gallery provider plus galleryOf stand in for the device's media store, so the album
 * screens see real image files on external storage.
 */
package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.selecttime.WheelView;
import com.wk.teacher.util.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The homework jobs, from the message tab's homework row, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkJobsTest {

	/**
	 * Runs before every test to clear static state that would otherwise outlive one test and leak
	 * into the next within the same JVM.
	 */
	@Before
	public void fresh() {
		// Bimp.drr is a static list of picked pictures; without clearing it, pictures picked in
		// one test would appear in the next test's compose screen.
		Bimp.drr.clear();
		// the app keeps one SharedPre for the process; each test has a new application
		BaseActivity.sp = null;
	}

	// ---- helpers (screens driven as a user does) ----

	/** Logs in and opens the homework list through the message tab's "学生作业" row. */
	static HomeWorkActivity openList(String account) {
		// Every helper below assumes the main screen reached after this login, with its news list
		// holding the "学生作业" row.
		MainActivity main = Jobs.login(account, "123456");
		ListView news = ((PullToRefreshListView) main.findViewById(R.id.lv_news)).getRefreshableView();
		// The news list fills after login, so the row may not exist yet; clicking before it
		// appears would fail with a null view.
		Jobs.until(() -> row(news, "学生作业") != null);
		row(news, "学生作业").performClick();
		HomeWorkActivity list = Jobs.next(main, HomeWorkActivity.class);
		// The list is ready once the refresh has ended and either some data row or the "暂无数据"
		// placeholder shows, so an empty account does not wait forever.
		Jobs.until(() -> !ptr(list).isRefreshing() && (rows(list).size() > 0 || loading(list).contains("暂无数据")));
		return list;
	}

	/**
	 * Builds each adapter row fresh with getView(i, null, list) and returns the first whose texts
	 * contain the given text, or null when there is no adapter or no row matches.
	 */
	static View row(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (v != null && Jobs.texts(v).contains(text))
				return v;
		}
		return null;
	}

	static PullToRefreshListView ptr(HomeWorkActivity a) {
		return (PullToRefreshListView) a.findViewById(R.id.lv_commonList);
	}

	static List<String> loading(HomeWorkActivity a) {
		return Jobs.texts(a.findViewById(R.id.loading));
	}

	/** The texts of each data row the list shows (the header row left out). */
	static List<List<String>> rows(HomeWorkActivity a) {
		ListView lv = ptr(a).getRefreshableView();
		List<List<String>> out = new ArrayList<>();
		ListAdapter ad = lv.getAdapter();
		// Starts at the header count because the ListView's adapter includes header positions;
		// with one header the first data row is adapter index 1.
		for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount(); i++)
			out.add(Jobs.texts(ad.getView(i, null, lv)));
		return out;
	}

	/** The list position (header counted) of the first row showing the text. */
	static int position(HomeWorkActivity a, String text) {
		List<List<String>> rows = rows(a);
		// Adds one to turn an index in rows() into a list position, which assumes exactly one
		// header view; for example, the first data row gives 1.
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text))
				return i + 1;
		// Failing here, with the rows listed, makes a missing row show up plainly instead of as a
		// wrong position.
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	static void pull(HomeWorkActivity a, boolean down) {
		if (down)
			ptr(a).pullDown();
		else
			ptr(a).pullUp();
		// Returns only after the pull's refresh has ended, so callers can read rows() straight
		// away.
		Jobs.until(() -> !ptr(a).isRefreshing());
	}

	/** A long press on a row, then the popup's button with the text. */
	static void longPress(HomeWorkActivity a, String rowText, String button) {
		ListView lv = ptr(a).getRefreshableView();
		int pos = position(a, rowText);
		// Calls the long-click listener directly with a null view and the position as the id,
		// because the screen only needs the position to open its popup.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
		// The popup opened by the long press is the latest one the application shadow saw, so it
		// is read right after the call.
		click(popup(), button);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void click(PopupWindow pw, String text) {
		clickText(pw.getContentView(), text);
	}

	/**
	 * Searches the view tree depth first for a TextView whose text equals the given text exactly,
	 * clicks the first match and stops there; it returns false when nothing matches.
	 */
	static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (clickText(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Starts the activity the screen started, keeping its controller (for pause/resume). */
	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started screen can be taken only
		// once, and the class check catches a screen that opened something else.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the activity through create, start and resume with the real intent, so the
		// screen reads the same extras it would on a device.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Hands the finished screen's result back to the one that started it, as Android does. */
	static void result(Activity to, Activity from) {
		// The result is only valid once the screen has finished, so a screen still open fails here
		// instead of passing back an empty result.
		assertTrue(from.isFinishing());
		// The started screen's own intent is passed back so Robolectric can match it to the
		// request that started it and deliver onActivityResult with the right request code.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Picks students in StudentListActivity (grade and class opened, then each name ticked) and returns there. */
	static void pickStudents(HomeWorkNewActivity compose, String... names) {
		compose.findViewById(R.id.linerlayout1).performClick();
		StudentListActivity picker = start(compose, StudentListActivity.class).get();
		ListView tree = picker.findViewById(R.id.treeview);
		Jobs.until(() -> tree.getAdapter().getCount() > 0);
		tree.performItemClick(null, 0, 0); // the first grade opens
		tree.performItemClick(null, 1, 1); // its first class opens
		// row() returns null for a name not shown in the opened class, so an unknown name fails
		// with a NullPointerException here.
		for (String name : names)
			row(tree, name).findViewById(R.id.tree_checkbox).performClick();
		picker.findViewById(R.id.buton_OK).performClick();
		// Without this hand-back the compose screen would never see the picked students.
		result(compose, picker);
	}

	/** Sends and waits until the compose screen has closed with its result. */
	static void send(HomeWorkNewActivity compose) {
		((com.wk.teacher.view.TitleBarView) compose.findViewById(R.id.title_bar)).getRightBtn().performClick();
		// Waits on either the screen finishing or the failure toast, so a failed send ends the
		// wait instead of hanging; callers check which toast appeared.
		Jobs.until(() -> compose.isFinishing() || "发送失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The phone's gallery: image files in one folder that MediaStore lists. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so galleryOf can fill it before the provider is built; it is shared by every test
		 * and reset on each galleryOf call.
		 */
		static final List<String> PATHS = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			for (String path : PATHS)
				c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static void galleryOf(String... names) throws Exception {
		// The files go into one camera folder, which the album test expects to show as exactly one
		// folder.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Gallery.PATHS.clear();
		for (String name : names) {
			File f = new File(dir, name);
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Every file gets the same 40x30 JPEG content, including a name ending in .png
				// such as p2.png.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			Gallery.PATHS.add(f.getPath());
		}
		// Registers the provider under the "media" authority so the app's MediaStore queries reach
		// Gallery.
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// Marks external storage as mounted; code that checks the storage state before reading it
		// would otherwise find no pictures.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// ---- one test per job ----

	@Test
	public void listShowsTheSentHomeworkWithImagesAndReceivers() {
		HomeWorkActivity a = openList("10002");
		List<String> top = rows(a).get(0);
		// Either homework may be newest depending on whether an earlier test already deleted one,
		// so both texts are accepted as the top row.
		assertTrue(top.toString(), top.contains("请删除这条作业。") || top.contains("口算练习第11页。"));
		// the row with images: its grid holds the attachments
		ListView lv = ptr(a).getRefreshableView();
		// position() already counts the header, so it can be used directly as the adapter index
		// here.
		View withImages = lv.getAdapter().getView(position(a, "口算练习第11页。"), null, lv);
		GridView pictures = (GridView) withImages.findViewById(R.id.gv_photo);
		assertEquals(2, pictures.getAdapter().getCount());
		Jobs.untilPicture((ImageView) pictures.getAdapter().getView(0, null, pictures), 0x41d890);
		// "(2人):" is the receiver-count label for the two receivers of this item.
		assertTrue(Jobs.texts(withImages).contains("(2人):"));
		assertTrue(Jobs.texts(withImages).contains("周老师"));
		// the receivers row opens the read-only receiver tree, also at the first tap after a long press there
		withImages.findViewById(R.id.tv_info).performLongClick();
		withImages.findViewById(R.id.tv_info).performClick();
		ReceiverActivity receivers = Jobs.next(a, ReceiverActivity.class);
		List<String> shown = new ArrayList<>();
		ListView tree = receivers.findViewById(R.id.treeview);
		for (int i = 0; i < tree.getAdapter().getCount(); i++)
			shown.addAll(Jobs.texts(tree.getAdapter().getView(i, null, tree)));
		// The receiver tree shows a header with the count, then each receiver's name, in the order
		// the server returned them.
		assertEquals(List.of("学生列表(2)", "王小明", "李小红"), shown);
	}

	@Test
	public void longPressDeleteRemovesTheHomework() {
		HomeWorkActivity a = openList("10002");
		longPress(a, "请删除这条作业。", "删除");
		// Waits for any toast, then checks that it was the success message rather than a failure.
		Jobs.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// The row must disappear at once from the loaded list, before any reload.
		assertFalse(rows(a).toString().contains("请删除这条作业。"));
		// A pull-down reloads from the server, confirming the deletion is gone there too and not
		// just hidden on screen.
		pull(a, true);
		assertTrue(rows(a).size() > 0);
		assertFalse(rows(a).toString().contains("请删除这条作业。"));
	}

	@Test
	public void longPressForwardSendsTheItemAgainWithItsPictures() throws Exception {
		GuardianJobsTest.freshInstall();
		HomeWorkActivity a = openList("10002");
		longPress(a, "口算练习第11页。", "转发");
		HomeWorkNewActivity compose = Jobs.next(a, HomeWorkNewActivity.class);
		assertEquals("口算练习第11页。", text(compose, R.id.tv_context));
		// Forwarding copies the item's receivers, joined with commas, and its signature into the
		// compose screen.
		assertEquals("王小明,李小红", text(compose, R.id.tv_receiverStr));
		assertEquals("周老师", text(compose, R.id.tv_senderSignStr));
		LinearLayout thumbs = compose.findViewById(R.id.image_Layout);
		// The two attached pictures load asynchronously, so the test waits for both thumbnails
		// before editing.
		Jobs.until(() -> thumbs.getChildCount() == 2);
		// The nanoTime suffix makes the content unique, so the new row can be told apart from
		// earlier runs' rows.
		String content = "转发：口算练习第11页。" + System.nanoTime();
		((EditText) compose.findViewById(R.id.tv_context)).setText(content);
		send(compose);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		result(a, compose);
		// Handing the compose result back makes the list reload, and the forwarded item then shows
		// as the newest row.
		Jobs.until(() -> rows(a).get(0).contains(content));
		assertTrue(rows(a).get(0).contains("(2人):"));
		GuardianJobsTest.picturesServed(row(ptr(a).getRefreshableView(), content), 2);
	}

	@Test
	public void newHomeworkGoesOutWithReceiversImagesSignAndSendTime() throws Exception {
		// Three pictures are stored in one folder, so the album shows a single folder holding
		// three images.
		galleryOf("p1.jpg", "p2.png", "p3.jpg");
		HomeWorkActivity a = openList("10001");
		((com.wk.teacher.view.TitleBarView) a.findViewById(R.id.title_bar)).getRightBtn().performClick();
		// The controller is kept so the compose screen can later be paused and resumed after
		// returning from the picture screens.
		ActivityController<HomeWorkNewActivity> c = start(a, HomeWorkNewActivity.class);
		HomeWorkNewActivity compose = c.get();

		// The picked names reach the receiver field in the order they were ticked, comma
		// separated.
		pickStudents(compose, "王小明", "张小华");
		assertEquals("王小明,张小华", text(compose, R.id.tv_receiverStr));

		String content = "新作业 " + System.nanoTime();
		((EditText) compose.findViewById(R.id.tv_context)).setText(content);

		compose.findViewById(R.id.linerlayout2).performClick(); // the signature choices
		// sender_sign3 is the third signature choice in the popup, which the screen shows as
		// "陈老师".
		popup().getContentView().findViewById(R.id.sender_sign3)
				.performClick();
		assertEquals("陈老师", text(compose, R.id.tv_senderSignStr));

		compose.findViewById(R.id.linerlayout3).performClick(); // the wheel picker: a year on
		AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		WheelView year = wheel.findViewById(R.id.year);
		// Moving the year wheel one step forward from its starting year Y gives a time in year
		// Y+1, which the check below expects as the "Y+1-" prefix.
		year.setCurrentItem(year.getCurrentItem() + 1);
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the dialog button, so the send-time text has
		// been updated before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String chosen = text(compose, R.id.tv_senderTimeStr);
		assertTrue(chosen, chosen.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));

		// images: album -> folder -> tick three -> browse the picks -> confirm
		compose.findViewById(R.id.add_image).performClick();
		click(popup(), compose.getString(R.string.popu_Photo_text));
		PhotoGroupActivity group = start(compose, PhotoGroupActivity.class).get();
		GridView folders = group.findViewById(R.id.photo_grid);
		Jobs.until(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
		folders.performItemClick(null, 0, 0);
		ShowImageActivity images = start(group, ShowImageActivity.class).get();
		GridView grid = images.findViewById(R.id.child_grid);
		for (int i = 0; i < 3; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
		// The confirm label counts the ticked pictures: three ticks give "确定(3)".
		assertEquals("确定(3)", text(images, R.id.child_cuont));
		images.findViewById(R.id.child_browse).performClick();
		BrowseImagePhotoActivity browse = start(images, BrowseImagePhotoActivity.class).get();
		((com.wk.teacher.view.TitleBarView) browse.findViewById(R.id.title_bar)).getRightBtn().performClick();
		// Confirming in the browser closes the browser and also the two picker screens under it,
		// returning straight to compose.
		assertTrue(browse.isFinishing() && images.isFinishing() && group.isFinishing());
		// The thumbnails are counted only after pausing and resuming the compose screen, which is
		// when it shows the new picks.
		c.pause().resume();
		LinearLayout thumbs = compose.findViewById(R.id.image_Layout);
		assertEquals(3, thumbs.getChildCount());

		// one is viewed and removed in PhotoLiActivity
		thumbs.getChildAt(0).findViewById(R.id.show_image).performClick();
		PhotoLiActivity viewer = start(compose, PhotoLiActivity.class).get();
		((com.wk.teacher.view.TitleBarView) viewer.findViewById(R.id.title_bar)).getRightBtn().performClick();
		// The viewer is finished by hand before compose resumes, so three picks minus one removed
		// leaves two thumbnails.
		viewer.finish();
		c.pause().resume();
		assertEquals(2, thumbs.getChildCount());

		send(compose);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		result(a, compose);
		Jobs.until(() -> rows(a).size() > 0 && rows(a).get(0).contains(content));
		ListView lv = ptr(a).getRefreshableView();
		// Adapter index 1 is the first data row after the header.
		View top = lv.getAdapter().getView(1, null, lv);
		List<String> shown = Jobs.texts(top);
		assertTrue(shown.toString(), shown.contains("(2人):") && shown.contains("王小明,张小华") && shown.contains("陈老师"));
		// A send time later than now marks the row with the "(定时发送)" suffix.
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith("(定时发送)")));
		ListAdapter pics = ((GridView) top.findViewById(R.id.gv_photo)).getAdapter();
		assertEquals(2, pics.getCount());
		// The server answers with its own URLs for the uploaded pictures, so the first item must
		// start with its file host.
		assertTrue(String.valueOf(pics.getItem(0)).startsWith("http://files.example/"));
	}

	// ---- the rules those jobs rest on ----

	@Test
	public void pagingByLastIdAndTheEmptyList() {
		HomeWorkActivity a = openList("10002");
		// The first page holds ten items, newest first.
		assertEquals(10, rows(a).size());
		// A pull-up asks for the page after the id of the last row shown.
		pull(a, false); // the older page, after the last id
		int all = rows(a).size();
		assertTrue("" + all, all > 10);
		// id 2 is the oldest item; finding it last means the older page was appended after the
		// newest one.
		assertTrue(rows(a).get(all - 1).contains("数学口算练习两页。")); // the oldest, id 2
		// The count of distinct rows equals the total, so no item repeats across the two pages.
		assertEquals(all, rows(a).stream().distinct().count());
		pull(a, false);
		// Once no older items remain, a further pull-up only shows the toast and leaves the list
		// unchanged.
		assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(all, rows(a).size());
		pull(a, true); // pull down reloads the newest page
		// Pull-down replaces the paged list with the first page, back to ten rows.
		assertEquals(10, rows(a).size());

		// Account 10003 has no homework, so the list opens on the placeholder.
		HomeWorkActivity empty = openList("10003");
		assertEquals(0, rows(empty).size());
		assertTrue(loading(empty).contains("暂无数据"));
		// An empty list has no last id to page from, so the pull-up leaves the placeholder in
		// place.
		pull(empty, false); // nothing to page from: no request, no toast
		assertTrue(loading(empty).contains("暂无数据"));
	}

	@Test
	public void composeChecksReceiversContentAndSendTime() {
		HomeWorkActivity a = openList("10001");
		((com.wk.teacher.view.TitleBarView) a.findViewById(R.id.title_bar)).getRightBtn().performClick();
		HomeWorkNewActivity compose = Jobs.next(a, HomeWorkNewActivity.class);
		com.wk.teacher.view.TitleBarView bar = compose.findViewById(R.id.title_bar);
		// A send with no receivers is refused with a toast before anything else is checked.
		bar.getRightBtn().performClick();
		assertEquals("请选择接收人！", ShadowToast.getTextOfLatestToast());

		// the picker: nothing ticked, then all, then one ticked by hand
		compose.findViewById(R.id.tv_receiverIcon).performClick();
		StudentListActivity picker = start(compose, StudentListActivity.class).get();
		ListView tree = picker.findViewById(R.id.treeview);
		Jobs.until(() -> tree.getAdapter().getCount() > 0);
		TextView ok = picker.findViewById(R.id.buton_OK);
		// The OK button stays disabled while nothing is ticked.
		assertFalse(ok.isEnabled());
		((com.wk.teacher.view.TitleBarView) picker.findViewById(R.id.title_bar)).getRightBtn().performClick();
		// The picker's right title button ticks all students, and the OK label changes to
		// "确定(全部)".
		assertEquals("确定(全部)", ok.getText().toString());
		ok.performClick();
		result(compose, picker);
		String all = text(compose, R.id.tv_receiverStr);
		assertTrue(all, all.contains("王小明") && all.contains("李小红") && all.contains("张小华"));

		// back from the picker returns no one, which the screen takes as no receiver
		compose.findViewById(R.id.linerlayout1).performClick();
		StudentListActivity again = start(compose, StudentListActivity.class).get();
		ListView tree2 = again.findViewById(R.id.treeview);
		Jobs.until(() -> tree2.getAdapter().getCount() > 0);
		((com.wk.teacher.view.TitleBarView) again.findViewById(R.id.title_bar)).findViewById(R.id.title_bar_view_left)
				.performClick();
		result(compose, again);
		bar.getRightBtn().performClick();
		assertEquals("请选择接收人！", ShadowToast.getTextOfLatestToast());

		pickStudents(compose, "李小红");
		assertEquals("李小红", text(compose, R.id.tv_receiverStr));
		bar.getRightBtn().performClick();
		// With receivers but no text and no picture, the send is refused with this toast.
		assertEquals("请选输入内容 或图片！", ShadowToast.getTextOfLatestToast());

		// a send time before the screen opened is refused and put back
		String opened = text(compose, R.id.tv_senderTimeStr);
		// The toast count is noted here so the two time picks below can be shown to add exactly
		// one toast.
		int toasts = ShadowToast.shownToastCount();
		compose.findViewById(R.id.linerlayout3).performClick();
		AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		WheelView year = wheel.findViewById(R.id.year);
		// One year back from now is before the screen opened, so it must be refused.
		year.setCurrentItem(year.getCurrentItem() - 1);
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("时间选择错误，选择时间必须大于等于当前时间！", ShadowToast.getTextOfLatestToast());
		// The refused time is put back to the value shown when the screen opened.
		assertEquals(opened, text(compose, R.id.tv_senderTimeStr));
		// the picker starts at now, which is accepted (not before the opening time)
		compose.findViewById(R.id.linerlayout3).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The wheel starts at the current time, which is not before the opening time, so the shown
		// time is equal or later when compared as text.
		assertTrue(text(compose, R.id.tv_senderTimeStr).compareTo(opened) >= 0);
		// Exactly one toast came from the two picks: the refusal, with none for the accepted one.
		assertEquals(1, ShadowToast.shownToastCount() - toasts);
	}

	@Test
	public void aTickedClassHeaderSendsItsClassIdWithItsStudents() {
		HomeWorkActivity a = openList("10001");
		((com.wk.teacher.view.TitleBarView) a.findViewById(R.id.title_bar)).getRightBtn().performClick();
		HomeWorkNewActivity compose = Jobs.next(a, HomeWorkNewActivity.class);
		compose.findViewById(R.id.linerlayout1).performClick();
		StudentListActivity picker = start(compose, StudentListActivity.class).get();
		ListView tree = picker.findViewById(R.id.treeview);
		Jobs.until(() -> tree.getAdapter().getCount() > 0);
		tree.performItemClick(null, 0, 0); // the first grade opens
		// Ticking the class row "一年级1班(3/人)" ticks the whole class instead of single students.
		row(tree, "一年级1班(3/人)").findViewById(R.id.tree_checkbox).performClick();
		picker.findViewById(R.id.buton_OK).performClick();
		// A ticked class returns its id in the "classid" extra, here the single id "101".
		assertEquals(List.of("101"), shadowOf(picker).getResultIntent().getSerializableExtra("classid"));
		result(compose, picker);
		// The class's three students still fill the receiver field, in tree order.
		assertEquals("王小明,李小红,张小华", text(compose, R.id.tv_receiverStr));
		((EditText) compose.findViewById(R.id.tv_context)).setText("全班作业 " + System.nanoTime());
		send(compose);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSendAfterPagingReloadsOnlyTheNewestPage() {
		HomeWorkActivity a = openList("10002");
		// The pull-up loads older items, so more than ten rows show before the send.
		pull(a, false);
		assertTrue(rows(a).size() > 10);
		((com.wk.teacher.view.TitleBarView) a.findViewById(R.id.title_bar)).getRightBtn().performClick();
		HomeWorkNewActivity compose = Jobs.next(a, HomeWorkNewActivity.class);
		pickStudents(compose, "王小明");
		String content = "翻页后的新作业 " + System.nanoTime();
		((EditText) compose.findViewById(R.id.tv_context)).setText(content);
		send(compose);
		result(a, compose);
		Jobs.until(() -> rows(a).toString().contains(content));
		// After the send the list reloads only the first page, so it is back to ten rows with the
		// new item on top.
		assertEquals(10, rows(a).size());
		assertTrue(rows(a).get(0).contains(content));
	}

	/** The compose screen's album: its one folder opened on the picture grid. */
	static ShowImageActivity album(HomeWorkNewActivity compose) {
		// Opens the album the same way the full compose test does and returns the image grid of
		// the one folder.
		compose.findViewById(R.id.add_image).performClick();
		click(popup(), compose.getString(R.string.popu_Photo_text));
		PhotoGroupActivity group = start(compose, PhotoGroupActivity.class).get();
		GridView folders = group.findViewById(R.id.photo_grid);
		Jobs.until(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
		folders.performItemClick(null, 0, 0);
		return start(group, ShowImageActivity.class).get();
	}

	@Test
	public void aPictureRefusedInTheBrowserLeavesTheCountOfTheOthers() throws Exception {
		// Ten pictures give enough to reach the nine-picture limit with one left over.
		galleryOf("b0.jpg", "b1.jpg", "b2.jpg", "b3.jpg", "b4.jpg", "b5.jpg", "b6.jpg", "b7.jpg", "b8.jpg", "b9.jpg");
		HomeWorkActivity a = openList("10001");
		((com.wk.teacher.view.TitleBarView) a.findViewById(R.id.title_bar)).getRightBtn().performClick();
		ActivityController<HomeWorkNewActivity> c = start(a, HomeWorkNewActivity.class);
		HomeWorkNewActivity compose = c.get();
		ShowImageActivity images = album(compose);
		GridView grid = images.findViewById(R.id.child_grid);
		for (int i = 0; i < 2; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
		// Clicking the count label confirms the two ticks and returns to compose.
		images.findViewById(R.id.child_cuont).performClick();
		c.pause().resume();
		LinearLayout thumbs = compose.findViewById(R.id.image_Layout);
		assertEquals(2, thumbs.getChildCount());

		// seven more fill the nine; an eighth, ticked in the browser, is refused there
		ShowImageActivity more = album(compose);
		GridView grid2 = more.findViewById(R.id.child_grid);
		// Indexes 2 to 8 tick seven more pictures, bringing the total to the nine allowed.
		for (int i = 2; i < 9; i++)
			grid2.getAdapter().getView(i, null, grid2).findViewById(R.id.child_checkbox).performClick();
		assertEquals("确定(7)", text(more, R.id.child_cuont));
		// A plain tap on the tenth picture opens it in the browser instead of ticking it.
		grid2.performItemClick(null, 9, 9);
		BrowseImagePhotoActivity browse = start(more, BrowseImagePhotoActivity.class).get();
		browse.findViewById(R.id.browse_photo_checkbox).performClick();
		// Two pictures are already in compose, so this album allows 9 - 2 = 7, and an eighth tick
		// is refused with that number in the toast.
		assertEquals("最多选择7张图片", ShadowToast.getTextOfLatestToast());
		((com.wk.teacher.view.TitleBarView) browse.findViewById(R.id.title_bar)).findViewById(R.id.title_bar_view_left)
				.performClick();
		result(more, browse);
		// Coming back from the browser leaves the count at seven, without the refused picture.
		assertEquals("确定(7)", text(more, R.id.child_cuont));
		more.findViewById(R.id.child_cuont).performClick();
		c.pause().resume();
		// The two earlier pictures plus the seven new ones make nine thumbnails.
		assertEquals(9, thumbs.getChildCount());
	}

	@Test
	public void composeKeepsALongSavedTextAndSkipsACancelledPhoto() {
		HomeWorkActivity a = openList("10001");
		((com.wk.teacher.view.TitleBarView) a.findViewById(R.id.title_bar)).getRightBtn().performClick();
		HomeWorkNewActivity compose = Jobs.next(a, HomeWorkNewActivity.class);
		GuardianJobsTest.longSavedText(compose);
		GuardianJobsTest.cancelPhoto(compose);
		// A cancelled photo adds nothing to Bimp.drr.
		assertTrue(Bimp.drr.isEmpty());
	}

	@Test
	public void forwardWithPicturesWhileOfflineEndsTheSpinner() {
		HomeWorkActivity a = openList("10002");
		// Going offline before the forward means the pictures for the forwarded item cannot be
		// fetched.
		Jobs.offline();
		longPress(a, "口算练习第11页。", "转发");
		Jobs.next(a, HomeWorkNewActivity.class);
		// The network failure shows this toast on the compose screen.
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		// The loading spinner must be gone after the failure rather than left running.
		assertFalse(GuardianJobsTest.spinning());
	}
}
