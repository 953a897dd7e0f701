/*
 * Drives the message tab's screens end to end under Robolectric. Each test logs in, waits on the
 * main screen's message list for a named row, clicks it and takes the activity that row started.
 * It then reads that screen's pull-to-refresh lists through helpers that build every data row
 * fresh from the adapter. Row indices from rowWith count from the first data row, after any header
 * views, and clickItem adds the header count back. Server answers arrive asynchronously, so every
 * check on them waits through Jobs.until. Whether the server kept a change is checked by opening
 * the screen again from a new login.
 */
package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.hx.HXSDKHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The screens the message tab opens: message centre, school notices and introduction, team messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensJobsTest {

	/** A fresh process: the login screen's static preferences belong to this test's application. */
	@Before
	public void freshProcess() {
		// Clearing the static preferences makes the next screen load them from this test's
		// application instead of one left over from an earlier test.
		BaseActivity.sp = null;
		// External storage is reported as mounted, so code that uses files there, such as the
		// photo written in the team test, finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView; header views the wrapper adds take
	 * adapter positions ahead of the data rows.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Each row is built with a null convertView, so it reflects what the adapter binds now rather
	 * than a recycled view; a null adapter yields an empty list.
	 */
	private static List<View> rows(Activity a, int id) {
		ListView list = list(a, id);
		ListAdapter ad = list.getAdapter();
		List<View> out = new ArrayList<>();
		// Starting at the header count skips header positions: with one header and an adapter
		// count of 11, positions 1 to 10 give 10 rows.
		for (int i = list.getHeaderViewsCount(); ad != null && i < ad.getCount(); i++)
			out.add(ad.getView(i, null, list));
		return out;
	}

	/**
	 * Returns the index within rows(), so 0 is the first data row, or -1 when no row lists the
	 * text as one of its texts.
	 */
	private static int rowWith(Activity a, int id, String text) {
		List<View> rows = rows(a, id);
		for (int i = 0; i < rows.size(); i++)
			if (Jobs.texts(rows.get(i)).contains(text))
				return i;
		return -1;
	}

	private static void clickItem(Activity a, int id, int index) {
		ListView list = list(a, id);
		// Adds the headers back so that clickItem(a, id, rowWith(...)) clicks the same row that
		// rowWith found.
		int pos = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	private static List<String> screen(Activity a) {
		return Jobs.texts(a.getWindow().getDecorView());
	}

	/** Logs in and opens the message tab's row with the given name. */
	private static <T extends Activity> T open(String account, String rowName, Class<T> type) {
		// Every account in these tests uses the same password.
		MainActivity main = Jobs.login(account, "123456");
		ListView tab = list(main, R.id.lv_news);
		View[] row = new View[1];
		// the rows that the frames bring come after the base data
		Jobs.until(() -> {
			row[0] = null;
			for (int i = 1; i < tab.getAdapter().getCount() && row[0] == null; i++) {
				View v = tab.getAdapter().getView(i, null, tab);
				if (Jobs.texts(v).contains(rowName))
					row[0] = v;
			}
			return HXSDKHelper.getInstance().isLogined() && row[0] != null;
		});
		// The click starts the row's screen from main, and Jobs.next returns that started activity
		// as the requested type.
		row[0].performClick();
		return Jobs.next(main, type);
	}

	private static MsgCenterActivity centre(String account) {
		MsgCenterActivity c = open(account, "消息中心", MsgCenterActivity.class);
		// Waits for the first page so that callers can look up rows at once.
		Jobs.until(() -> rows(c, R.id.lv_commonList).size() > 0);
		return c;
	}

	/**
	 * Decides two join requests on two paths, from the list's button and from the details screen,
	 * then checks that a fresh login sees both decisions.
	 */
	@Test
	public void messageCentreAgreesAndRefusesAndTheServerKeepsIt() {
		MsgCenterActivity c = centre("10001");
		// agree from the list: the confirm dialog, then 50020
		int i = rowWith(c, R.id.lv_commonList, "韩老师申请加入阳光实验小学");
		// The button belongs to a freshly built row; the check below builds the row again to read
		// the label the adapter now gives it.
		rows(c, R.id.lv_commonList).get(i).findViewById(R.id.messageCenterBut).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Success is only visible as a toast, so the test waits on it before reading the row.
		Jobs.until(() -> "处理完成!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Jobs.texts(rows(c, R.id.lv_commonList).get(i)).contains("已同意"));
		// refuse from the details screen
		clickItem(c, R.id.lv_commonList, rowWith(c, R.id.lv_commonList, "秦老师申请加入阳光实验小学"));
		MassageDetailsActivity d = Jobs.next(c, MassageDetailsActivity.class);
		assertTrue(screen(d).contains("秦老师申请加入阳光实验小学"));
		d.findViewById(R.id.btn_refuse).performClick();
		// The refusal returns asynchronously; the label becoming visible marks its arrival, and
		// the button area is hidden by then.
		Jobs.until(() -> d.findViewById(R.id.messageRemove).getVisibility() == View.VISIBLE);
		assertEquals("已拒绝", ((TextView) d.findViewById(R.id.messageRemove)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.linear).getVisibility());
		// a reload shows both outcomes as the server recorded them; a decided one opens AgareActivity
		MsgCenterActivity again = centre("10001");
		assertTrue(Jobs.texts(rows(again, R.id.lv_commonList).get(rowWith(again, R.id.lv_commonList, "韩老师申请加入阳光实验小学"))).contains("已同意"));
		int refused = rowWith(again, R.id.lv_commonList, "秦老师申请加入阳光实验小学");
		assertTrue(Jobs.texts(rows(again, R.id.lv_commonList).get(refused)).contains("已拒绝"));
		// A decided request opens a different screen from an open one.
		clickItem(again, R.id.lv_commonList, refused);
		AgareActivity a = Jobs.next(again, AgareActivity.class);
		assertEquals("已拒绝", ((TextView) a.findViewById(R.id.messageRemove)).getText().toString());
		assertTrue(screen(a).contains(":陈老师"));
	}

	/** A teacher without the rights to decide (10, 21) gets neither the buttons nor another row's label on an open request. */
	@Test
	public void messageCentreOpenRequestWithoutRightsShowsNoDecision() {
		MsgCenterActivity c = centre("10006");
		ListView list = list(c, R.id.lv_commonList);
		// A row without a decision and a row already labelled agreed are both fetched by adapter
		// position, headers included.
		int open = rowWith(c, R.id.lv_commonList, "宋老师申请加入明德中学") + list.getHeaderViewsCount();
		View fresh = list.getAdapter().getView(open, null, list);
		View reused = list.getAdapter().getView(rowWith(c, R.id.lv_commonList, "冯老师申请加入明德中学") + list.getHeaderViewsCount(), null, list);
		assertTrue(Jobs.texts(reused).contains("已同意"));
		// The labelled row is passed back as convertView for the open request; the checks that
		// follow read reused itself, so any label or button left visible from its earlier binding
		// fails them.
		list.getAdapter().getView(open, reused, list);
		for (View v : new View[] { fresh, reused }) {
			assertEquals(View.GONE, v.findViewById(R.id.messageCenterBut).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.messageBtn).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.messageRemove).getVisibility());
		}
	}

	/**
	 * The first page holds 10 rows, newest first; one pull up brings the single remaining row,
	 * giving 11; a second pull finds nothing more.
	 */
	@Test
	public void messageCentrePagesTenAtATimeByTheLastId() {
		MsgCenterActivity c = centre("10005");
		assertEquals(10, rows(c, R.id.lv_commonList).size());
		assertEquals(0, rowWith(c, R.id.lv_commonList, "申请111已处理"));
		((PullToRefreshListView) c.findViewById(R.id.lv_commonList)).pullUp();
		Jobs.until(() -> rows(c, R.id.lv_commonList).size() == 11);
		assertEquals(10, rowWith(c, R.id.lv_commonList, "申请101已处理"));
		((PullToRefreshListView) c.findViewById(R.id.lv_commonList)).pullUp();
		Jobs.until(() -> "没有更多数据！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void schoolNoticesOneInFullHistoryAndIntroduction() {
		// This account's school has two notices; the first row's full-info link opens their
		// details.
		SchoolActivity s = open("10001", "学校通知", SchoolActivity.class);
		Jobs.until(() -> rows(s, R.id.lv_commonList).size() == 2);
		assertTrue(Jobs.texts(s.findViewById(R.id.title_bar)).contains("阳光实验小学"));
		assertEquals(0, rowWith(s, R.id.lv_commonList, "教研活动安排"));
		rows(s, R.id.lv_commonList).get(0).findViewById(R.id.school_all_info).performClick();
		SchoolMessageDetailsActivity d = Jobs.next(s, SchoolMessageDetailsActivity.class);
		// The details screen fills its title asynchronously, so the wait is on the title before
		// the body is read.
		Jobs.until(() -> ((TextView) d.findViewById(R.id.tv_title)).getText().toString().equals("教研活动安排"));
		assertEquals("本周三下午三点在会议室开展教研活动。", ((TextView) d.findViewById(R.id.tv_context)).getText().toString());
		// the introduction, then the whole history
		s.findViewById(R.id.title_bar_view_right).performClick();
		// The title bar's right button opens the introduction, and its relation row opens the
		// history, where the three notices appear in the order the assertions give.
		SchoolIntroductionActivity intro = Jobs.next(s, SchoolIntroductionActivity.class);
		Jobs.until(() -> screen(intro).contains("阳光实验小学创办于1990年，现有6个年级，致力于快乐教育。"));
		assertTrue(screen(intro).contains("助学通号:1"));
		Jobs.untilPicture((ImageView) intro.findViewById(R.id.shool_round_logo), 0xd84141);
		intro.findViewById(R.id.relation_layout).performClick();
		SchoolHistoryAscAcitivity h = Jobs.next(intro, SchoolHistoryAscAcitivity.class);
		Jobs.until(() -> rows(h, R.id.lv_commonList).size() == 3);
		assertEquals(0, rowWith(h, R.id.lv_commonList, "国庆放假通知"));
		assertEquals(2, rowWith(h, R.id.lv_commonList, "开学通知"));
	}

	@Test
	public void teamMessagesSendTextRefuseEmptySendPhotoCopyAndForward() throws Exception {
		NewTeamActivity t = open("10002", "助学通团队", NewTeamActivity.class);
		// empty text refused
		t.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空，请重新输入！", ShadowToast.getTextOfLatestToast());
		// a text is stored and the reload shows it last
		((TextView) t.findViewById(R.id.et_context)).setText("周老师的问题：课表在哪里看？");
		t.findViewById(R.id.btn_send).performClick();
		// The sent text must come back as the last row of the reloaded list.
		Jobs.until(() -> {
			List<View> r = rows(t, R.id.list_team);
			return !r.isEmpty() && Jobs.texts(r.get(r.size() - 1)).contains("周老师的问题：课表在哪里看？");
		});
		// The input field is emptied after a successful send.
		assertEquals("", ((TextView) t.findViewById(R.id.et_context)).getText().toString());
		// the team's introduction
		t.findViewById(R.id.title_right_btn).performClick();
		SchoolIntroductionActivity intro = Jobs.next(t, SchoolIntroductionActivity.class);
		Jobs.until(() -> screen(intro).contains("助学通团队为老师和家长提供家校沟通服务，欢迎反馈意见。"));
		// a photo: token, upload, then the attachment is sent and shown as an image row
		File photo = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The new image row is expected at index before, directly after the existing rows.
		int before = rows(t, R.id.list_team).size();
		t.findViewById(R.id.btn_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		// The result is delivered to the very intent the screen started for the camera.
		shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Jobs.until(() -> rows(t, R.id.list_team).size() == before + 1);
		View last = rows(t, R.id.list_team).get(before);
		assertEquals(View.VISIBLE, last.findViewById(R.id.right_url).getVisibility());
		// long press on a text: copy, then forward
		View text = null;
		// Takes the text view of the matching row; the long press below needs such a row to exist.
		for (View r : rows(t, R.id.list_team))
			if (Jobs.texts(r).contains("周老师的问题：课表在哪里看？"))
				text = r.findViewById(R.id.right_title);
		text.performLongClick();
		// The copy and forward actions sit in a popup window, found through the application
		// shadow.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.short_cut_copy).performClick();
		ClipboardManager cm = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周老师的问题：课表在哪里看？", cm.getText().toString());
		text.performLongClick();
		popup.findViewById(R.id.short_cut_forward).performClick();
		// Forwarding opens the contact picker with the text in the context extra.
		Intent fwd = shadowOf(t).getNextStartedActivity();
		assertEquals(ContactSelectActivity.class.getName(), fwd.getComponent().getClassName());
		assertEquals("周老师的问题：课表在哪里看？", fwd.getStringExtra("context"));
	}

	/** Without a network, a pull from the end of the team messages ends its refresh and keeps the list. */
	@Test
	public void teamPullUpWithoutNetworkEndsTheRefresh() {
		// Once the network is gone, a pull from the end must stop refreshing and leave the rows
		// already shown in place.
		NewTeamActivity t = open("10006", "助学通团队", NewTeamActivity.class);
		Jobs.until(() -> !rows(t, R.id.list_team).isEmpty());
		int shown = rows(t, R.id.list_team).size();
		Jobs.offline();
		PullToRefreshListView list = (PullToRefreshListView) t.findViewById(R.id.list_team);
		list.pullUp();
		Jobs.until(() -> true);
		assertFalse(list.isRefreshing());
		assertEquals(shown, rows(t, R.id.list_team).size());
	}

	/**
	 * Loads a second page, opens a row, then pauses and resumes the screen as a return from that
	 * row would.
	 */
	@Test
	public void messageCentreShowsTheFirstPageAgainOnReturn() {
		MsgCenterActivity c = centre("10005");
		((PullToRefreshListView) c.findViewById(R.id.lv_commonList)).pullUp();
		Jobs.until(() -> rows(c, R.id.lv_commonList).size() == 11);
		clickItem(c, R.id.lv_commonList, 0);
		// Clicking any row starts some activity, which the test only checks is not null.
		assertTrue(shadowOf(c).getNextStartedActivity() != null);
		// back from the opened notification: the screen pauses and resumes
		ListAdapter before = list(c, R.id.lv_commonList).getAdapter();
		new Instrumentation().callActivityOnPause(c);
		new Instrumentation().callActivityOnResume(c);
		// Waits until the list holds a different adapter object, because the resume builds a new
		// one.
		Jobs.until(() -> list(c, R.id.lv_commonList).getAdapter() != before);
		// Only the first 10 rows remain, with the newest request at index 0 again.
		assertEquals(10, rows(c, R.id.lv_commonList).size());
		assertEquals(0, rowWith(c, R.id.lv_commonList, "申请111已处理"));
	}

	@Test
	public void aSchoolNoticePushAfterPagingReloadsTheFirstPage() {
		// After the only page and a pull that finds no more, a notice push with type 4 must reload
		// the first page.
		SchoolActivity s = open("10001", "学校通知", SchoolActivity.class);
		Jobs.until(() -> rows(s, R.id.lv_commonList).size() == 2);
		((PullToRefreshListView) s.findViewById(R.id.lv_commonList)).pullUp();
		Jobs.until(() -> "没有更多数据！".equals(ShadowToast.getTextOfLatestToast()));
		ListAdapter before = list(s, R.id.lv_commonList).getAdapter();
		// The broadcast action and the type extra must match what the screen listens for.
		s.sendBroadcast(new Intent("action.wk.teacher.com.MessagePush").putExtra("type", "4"));
		Jobs.until(() -> list(s, R.id.lv_commonList).getAdapter() != before);
		assertEquals(2, rows(s, R.id.lv_commonList).size());
		assertEquals(0, rowWith(s, R.id.lv_commonList, "教研活动安排"));
	}
}
