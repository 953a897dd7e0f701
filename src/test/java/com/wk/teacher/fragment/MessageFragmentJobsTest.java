package com.wk.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.activity.MsgCenterActivity;
import com.wk.teacher.activity.NewTeamActivity;
import com.wk.teacher.hx.HXSDKHelper;
import com.wk.teacher.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The message tab of the main screen: base data, counts, contact frames, rows by type and rights. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentJobsTest {

	/** A fresh process: the login screen's static preferences belong to this test's application. */
	@Before
	public void freshProcess() {
		// Statics outlive a test in the same class loader; once cleared, the preferences are
		// fetched again from this application.
		BaseActivity.sp = null;
	}

	private static ListView list(MainActivity main) {
		// The adapter, headers and children belong to the list inside the pull-to-refresh wrapper.
		return ((PullToRefreshListView) main.findViewById(R.id.lv_news)).getRefreshableView();
	}

	/** Each row drawn by the tab's adapter: [count?, time?, name, detail]. */
	private static List<View> rowViews(MainActivity main) {
		ListView list = list(main);
		ListAdapter a = list.getAdapter();
		List<View> out = new ArrayList<>();
		// Skips the header views, which the list's adapter counts first.
		for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++)
			out.add(a.getView(i, null, list));
		return out;
	}

	private static View row(MainActivity main, String name) {
		for (View v : rowViews(main))
			if (Jobs.texts(v).contains(name))
				return v;
		return null;
	}

	private static List<String> names(MainActivity main) {
		List<String> out = new ArrayList<>();
		for (View v : rowViews(main))
			out.add(((android.widget.TextView) v.findViewById(R.id.messageTypeTitle)).getText().toString());
		return out;
	}

	private static int count(View row) {
		View num = row.findViewById(R.id.messageTypeNum);
		// A hidden count reads as 0. A shown count that is not a number, such as "...", makes
		// parseInt throw.
		return num.getVisibility() == View.VISIBLE ? Integer.parseInt(((android.widget.TextView) num).getText().toString()) : 0;
	}

	private static String badge(MainActivity main) {
		View b = main.findViewById(R.id.main_msg_num);
		return b.getVisibility() == View.VISIBLE ? ((android.widget.TextView) b).getText().toString() : "";
	}

	private static MainActivity loggedIn(String account) {
		MainActivity main = Jobs.login(account, "123456");
		// Also waits for the chat login, which answers on a worker thread.
		Jobs.until(() -> HXSDKHelper.getInstance().isLogined() && !rowViews(main).isEmpty());
		return main;
	}

	@Test
	public void loginLoadsBaseDataFramesAndChatAndShowsTheCounts() {
		MainActivity main = loggedIn("10001");
		assertEquals("消息", Jobs.texts(main.findViewById(R.id.title_bar)).get(0));
		// the school's newest notice to this teacher, and the team's answer waiting unread
		assertEquals("教研活动安排", Jobs.texts(row(main, "学校通知")).get(Jobs.texts(row(main, "学校通知")).size() - 1));
		assertEquals(1, count(row(main, "助学通团队")));
		int sum = 0;
		for (View v : rowViews(main))
			sum += count(v);
		// The badge is the sum of all row counts: rows of 1 and 2 give "3".
		assertEquals(String.valueOf(sum), badge(main));
		// the frames filled the contact tables and the cache files
		assertTrue(FileUtil.getData(main, "teacher_info10001").contains("语文教研组"));
		assertTrue(FileUtil.getData(main, "student_info10001").contains("一年级1班"));
		assertTrue(MessageFragment.strList_Id.contains("10002"));
		assertEquals("0", MessageFragment.groupList_switch.get("9100102"));
	}

	@Test
	public void openingARowStartsItsScreenAndZeroesItsCountAndPullDownReloads() {
		MainActivity main = loggedIn("10001");
		int before = count(row(main, "助学通团队"));
		assertTrue(before > 0);
		row(main, "助学通团队").performClick();
		// getNextStartedActivity takes the intent off the queue, so the next call sees only later
		// starts.
		assertEquals(NewTeamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, count(row(main, "助学通团队")));
		row(main, "消息中心").performClick();
		assertEquals(MsgCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the team screen was not opened, so the server still counts the answer unread: a pull down shows it again
		((PullToRefreshListView) main.findViewById(R.id.lv_news)).pullDown();
		Jobs.until(() -> count(row(main, "助学通团队")) == before);
	}

	@Test
	public void aTeacherWithoutSchoolSeesOnlyTheCentreAndTheTeam() {
		MainActivity main = Jobs.login("10004", "123456");
		Jobs.until(() -> "消息".equals(Jobs.texts(main.findViewById(R.id.title_bar)).get(0)) && rowViews(main).size() == 2);
		List<String> names = names(main);
		assertTrue(names.contains("消息中心") && names.contains("助学通团队"));
	}

	@Test
	public void rightsHideRowsAndCountsAndTimesFollowTheDisplayRules() {
		// a teacher with a school but without the right to send notices (7): no homework, guardian, timetable, scores, recipes rows
		MainActivity main = loggedIn("10005");
		List<String> names = names(main);
		assertEquals(4, names.size());
		assertTrue(names.contains("老师通知") && names.contains("学校通知") && names.contains("消息中心") && names.contains("助学通团队"));
		assertFalse(names.contains("学生作业") || names.contains("家长通知") || names.contains("班级课表"));
		// a push for the team row counts up, shows its title cut to ten characters and today's time as HH:mm
		for (int i = 0; i < 100; i++)
			main.sendBroadcast(new Intent("action.wk.teacher.com.MessagePush").putExtra("type", "12")
					.putExtra("title", "团队发来一条很长很长的新消息"));
		// A hundred pushes take the count past what the badge shows as a number.
		Jobs.until(() -> "...".equals(badge(main)));
		// Read as texts, since count() would throw on "...".
		List<String> team = Jobs.texts(row(main, "助学通团队"));
		assertEquals("...", team.get(0));
		assertTrue(team.get(1).matches("\\d\\d:\\d\\d"));
		// The fourteen-character title is cut to its first ten characters plus "...".
		assertEquals("团队发来一条很长很长...", team.get(3));
		// other rows keep the month-day of older times
		assertTrue(Jobs.texts(row(main, "消息中心")).contains("09-15"));
		// a title with slashes reads back as it came
		main.sendBroadcast(new Intent("action.wk.teacher.com.MessagePush").putExtra("type", "12").putExtra("title", "1/2班:a/b"));
		Jobs.until(() -> Jobs.texts(row(main, "助学通团队")).contains("1/2班:a/b"));
		// a chat comes in, and its row is deleted by a long press: the rows still follow the rights
		main.sendBroadcast(new Intent("com.wk.huanxin.teacher.refreshMessage").putExtra("isNumGone", "1")
				.putExtra("ticker", "你好").putExtra("get_id", "10003"));
		// The row the list has laid out, not a new one from the adapter, gets the long press.
		Jobs.until(() -> shown(main, "吴校长") != null);
		shown(main, "吴校长").performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.short_cut_copy).performClick();
		Jobs.until(() -> !names(main).contains("吴校长"));
		assertEquals(4, names(main).size());
		assertFalse(names(main).contains("学生作业"));
	}

	/** The row on screen (a child of the list) that shows the text. */
	private static View shown(MainActivity main, String text) {
		for (int i = 0; i < list(main).getChildCount(); i++)
			if (Jobs.texts(list(main).getChildAt(i)).contains(text))
				return list(main).getChildAt(i);
		return null;
	}
}
