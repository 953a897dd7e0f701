/*
 * Exercises the teacher notice screens through helpers shared with GuardianJobsTest. The steps are
 * opening the list from the message tab row, switching between received and sent tabs, composing,
 * sending, and long-pressing to delete or forward. Rows are found and counted by their text. Two
 * fixed texts are notices the stub server already holds for account 10001. Accounts 10001 and
 * 10002 are two teachers, so a test can send as one and read as the other. The static picture list
 * and preferences are cleared before each test.
 */
package com.wk.teacher.activity;

import static com.wk.teacher.activity.GuardianJobsTest.albumPictures;
import static com.wk.teacher.activity.GuardianJobsTest.count;
import static com.wk.teacher.activity.GuardianJobsTest.giveBack;
import static com.wk.teacher.activity.GuardianJobsTest.longPress;
import static com.wk.teacher.activity.GuardianJobsTest.open;
import static com.wk.teacher.activity.GuardianJobsTest.openRow;
import static com.wk.teacher.activity.GuardianJobsTest.pick;
import static com.wk.teacher.activity.GuardianJobsTest.picturesServed;
import static com.wk.teacher.activity.GuardianJobsTest.pickYear;
import static com.wk.teacher.activity.GuardianJobsTest.popup;
import static com.wk.teacher.activity.GuardianJobsTest.position;
import static com.wk.teacher.activity.GuardianJobsTest.pull;
import static com.wk.teacher.activity.GuardianJobsTest.right;
import static com.wk.teacher.activity.GuardianJobsTest.rowWith;
import static com.wk.teacher.activity.GuardianJobsTest.send;
import static com.wk.teacher.activity.GuardianJobsTest.tag;
import static com.wk.teacher.activity.GuardianJobsTest.text;
import static com.wk.teacher.activity.GuardianJobsTest.type;
import static com.wk.teacher.activity.GuardianJobsTest.view;
import static com.wk.teacher.activity.GuardianJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wk.teacher.Jobs;
import com.wk.teacher.R;
import com.wk.teacher.util.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Teacher notices from the message tab's "老师通知" row: received and sent lists, delete, new; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMessageJobsTest {

	/**
	 * Seeded notice that 10001 receives; 10002's sent tab shows it, as the last test checks.
	 */
	static final String RECEIVED = "教研资料已放在共享文件夹，请查收。";
	/**
	 * Seeded notice that 10001 has sent; it appears only in the sent tab.
	 */
	static final String SENT = "下周一交期中考试试卷分析。";

	@Before
	public void clearStaticState() {
		// Bimp.drr is a static list of chosen pictures and would otherwise carry one test's
		// pictures into the next.
		Bimp.drr.clear();
		// a static SharedPre made in an earlier test would write into that test's application
		BaseActivity.sp = null;
	}

	static TeacherMessageActivity openList(String account) {
		return openRow(account, "老师通知", TeacherMessageActivity.class);
	}

	/** Switches to the "发出的通知" (or "收到的通知") tab and waits for its first page. */
	static void tab(TeacherMessageActivity list, boolean sent, String shown) {
		list.findViewById(sent ? R.id.tv_teacher_msg_send : R.id.tv_teacher_msg_receive).performClick();
		// Tab content loads asynchronously; at least one row showing the expected text marks the
		// first page as arrived.
		Jobs.until(() -> count(list, shown) > 0);
	}

	/** Writes a notice to 周老师 (ticked under 数学教研组) and sends it; the list then shows the sent tab. */
	static TeacherMessageNewActivity compose(TeacherMessageActivity list, Intent[] started, String content) {
		// After this tap, open captures the started intent into started, which send needs later.
		right(list);
		TeacherMessageNewActivity compose = open(list, TeacherMessageNewActivity.class, started);
		// The receiver is chosen by expanding a group and ticking a member in TeacherListActivity;
		// the receiver line must then show the same name.
		pick(compose, TeacherListActivity.class, "数学教研组", "周老师");
		assertEquals("周老师", text(compose, R.id.tv_receiverStr));
		type(compose, R.id.tv_context, content);
		return compose;
	}

	/** The unread count the message tab's "老师通知" row shows ("" when none). */
	static String unread(ListView news) {
		int p = position(news, t -> t.contains("老师通知"));
		// position returns -1 when no row matches, and the row's count view is read only when one
		// does.
		return p < 0 ? "" : ((TextView) view(news, p).findViewById(R.id.messageTypeNum)).getText().toString();
	}

	// ---- one test per job ----

	@Test
	public void listsShowTheReceivedAndTheSentNotices() {
		TeacherMessageActivity list = openList("10001");
		Jobs.until(() -> count(list, RECEIVED) > 0);
		// The received tab shows none of the sent notices.
		assertEquals(0, count(list, SENT));
		assertTrue(Jobs.texts(rowWith(list, RECEIVED)).contains("周老师"));
		tab(list, true, SENT);
		assertEquals(0, count(list, RECEIVED));
		// A sent row lists the sender, the receiver count and the receiver.
		assertTrue(Jobs.texts(rowWith(list, SENT)).containsAll(List.of("陈老师", "(1人):", "周老师")));
	}

	@Test
	public void newNoticeReachesTheChosenTeacher() throws Exception {
		TeacherMessageActivity list = openList("10001");
		Intent[] started = new Intent[1];
		String content = tag("给周老师的通知");
		TeacherMessageNewActivity compose = compose(list, started, content);
		compose.findViewById(R.id.linerlayout2).performClick();
		// The signature popup is opened from linerlayout2, and its third option sets the sender
		// signature.
		popup().findViewById(R.id.sender_sign3).performClick();
		assertEquals("陈老师", text(compose, R.id.tv_senderSignStr));
		albumPictures(compose, "timetable.png", "class_photo.jpg");
		send(list, compose, started[0], content);
		List<String> row = Jobs.texts(rowWith(list, content));
		assertTrue(row.toString(), row.containsAll(List.of("陈老师", "(1人):", "周老师")));
		// Both attached pictures must be served back for the new row.
		picturesServed(rowWith(list, content), 2);

		// The receiving teacher logs in separately and must find the same notice.
		TeacherMessageActivity other = openRow("10002", "老师通知", TeacherMessageActivity.class);
		Jobs.until(() -> count(other, content) > 0);
		assertTrue(Jobs.texts(rowWith(other, content)).contains("陈老师"));
	}

	@Test
	public void deleteRemovesOnlyTheTeachersOwnNotice() {
		TeacherMessageActivity list = openList("10001");
		Jobs.until(() -> count(list, RECEIVED) > 0);
		// The flag here selects delete, and a received notice is refused with a toast and stays in
		// the list.
		longPress(list, RECEIVED, true);
		waitToast("你不能删除此通知!");
		assertEquals(1, count(list, RECEIVED));

		Intent[] started = new Intent[1];
		String content = tag("要删除的老师通知");
		send(list, compose(list, started, content), started[0], content);
		longPress(list, content, true);
		waitToast("删除成功！");
		assertEquals(0, count(list, content));
		// A pull refresh reloads from the server, proving the deletion was not only local.
		pull(list, true);
		assertEquals(0, count(list, content));
	}

	// ---- the rules these jobs rest on ----

	@Test
	public void composeRefusesMissingReceiverContentAndPastTime() {
		TeacherMessageActivity list = openList("10001");
		right(list);
		TeacherMessageNewActivity compose = Jobs.next(list, TeacherMessageNewActivity.class);
		String now = text(compose, R.id.tv_senderTimeStr);
		// A time one year in the past is refused with a toast, and the shown time stays as it was.
		pickYear(compose, -1);
		waitToast("时间选择错误，选择时间必须大于等于当前时间！");
		assertEquals(now, text(compose, R.id.tv_senderTimeStr));
		type(compose, R.id.tv_context, "内容");
		// Sending with content but no receiver is refused first; the empty-content check is
		// reached only once a receiver is set.
		right(compose);
		waitToast("请选择接收人！");
		pick(compose, TeacherListActivity.class, "数学教研组", "周老师");
		type(compose, R.id.tv_context, "");
		right(compose);
		waitToast("请选输入内容！");
		// Each refusal keeps the compose screen open.
		assertFalse(compose.isFinishing());
	}

	/**
	 * A scheduled notice shows "(定时发送)" in the sender's list and stays out of the receiver's
	 * until due; each teacher's lists hold only their own notices, and the base data counts the
	 * receiver's unread ones.
	 */
	@Test
	public void queriesAnswerForTheAskingTeacherAndHideScheduledNotices() {
		TeacherMessageActivity list = openList("10001");
		Intent[] started = new Intent[1];
		String later = tag("定时的老师通知");
		TeacherMessageNewActivity compose = compose(list, started, later);
		// A time one year ahead makes this a scheduled notice.
		pickYear(compose, 1);
		send(list, compose, started[0], later);
		assertTrue(Jobs.texts(rowWith(list, later)).stream().anyMatch(t -> t.endsWith("(定时发送)")));
		String now = tag("立即的老师通知");
		send(list, compose(list, started, now), started[0], now);

		ListView news = ((PullToRefreshListView) Jobs.login("10002", "123456").findViewById(R.id.lv_news)).getRefreshableView();
		// The unread count is filled in from the base data after login, so the wait is for any
		// non-empty value.
		Jobs.until(() -> !unread(news).isEmpty());
		// At least one, since the immediate notice was addressed to this teacher.
		assertTrue(unread(news), Integer.parseInt(unread(news)) >= 1);

		TeacherMessageActivity other = openRow("10002", "老师通知", TeacherMessageActivity.class);
		Jobs.until(() -> count(other, now) > 0);
		// The scheduled notice is not yet due, so the receiver's list omits it.
		assertEquals(0, count(other, later));
		assertEquals(0, count(other, RECEIVED));
		// 10002's sent tab holds the seeded notice 10001 received, but neither 10001's sent notice
		// nor the one just received.
		tab(other, true, RECEIVED);
		assertEquals(0, count(other, SENT));
		assertEquals(0, count(other, now));
	}

	@Test
	public void composeKeepsALongSavedTextSkipsACancelledPhotoAndEndsTheSpinnerOnAFailedUpload() throws Exception {
		TeacherMessageActivity list = openList("10001");
		TeacherMessageNewActivity compose = compose(list, new Intent[1], tag("上传失败的老师通知"));
		// These GuardianJobsTest helpers cover saving long text and cancelling a photo on this
		// compose screen.
		GuardianJobsTest.longSavedText(compose);
		GuardianJobsTest.cancelPhoto(compose);
		// A cancelled photo adds nothing to the static picture list.
		assertTrue(Bimp.drr.isEmpty());
		GuardianJobsTest.pictureGone(compose);
		right(compose);
		waitToast("图片上传失败，请重新上传");
		// The failed upload must not leave the progress spinner showing.
		assertFalse(GuardianJobsTest.spinning());
	}

	@Test
	public void forwardWithPicturesWhileOfflineEndsTheSpinner() throws Exception {
		TeacherMessageActivity list = openList("10001");
		Intent[] started = new Intent[1];
		String content = tag("带图片的老师通知");
		TeacherMessageNewActivity compose = compose(list, started, content);
		albumPictures(compose, "plan.jpg");
		send(list, compose, started[0], content);
		// Going offline after a successful send makes the forward's work fail.
		Jobs.offline();
		// The flag selects forward, which opens a new compose screen whose network request then
		// fails.
		longPress(list, content, false);
		Jobs.next(list, TeacherMessageNewActivity.class);
		waitToast("网络异常,请稍后再试");
		assertFalse(GuardianJobsTest.spinning());
	}
}
