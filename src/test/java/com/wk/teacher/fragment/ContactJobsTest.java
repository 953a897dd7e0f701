/*
 * Drives the contacts tab: it logs in, switches tabs and waits for either the two trees or the
 * add-school panel. Views are found by text prefix through a recursive search and tapped through
 * the nearest ancestor with a click listener. Whether a view is shown is judged from its whole
 * parent chain. The trees are drawn from cache files keyed by the account number, and tests
 * rewrite those files and send the refresh broadcast to see how the tab redraws. Cards opened from
 * rows are checked through their started intents or opened with Jobs.next.
 */
package com.wk.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.activity.AddSchoolActivity;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.activity.ChatActivity;
import com.wk.teacher.activity.PersonalInfoActivity;
import com.wk.teacher.activity.PhotoActivity;
import com.wk.teacher.activity.ShortPersonalInfoActivity;
import com.wk.teacher.activity.StudentInfoActivity;
import com.wk.teacher.bean.GroupMembersBean;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.util.SharedPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/** The contacts tab: its two trees, the pull-down, the add-school panel, the teacher and student cards. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	@Before
	public void fresh() {
		// the app keeps one SharedPre for the process; each test has a new application
		BaseActivity.sp = null;
	}

	/** Logs in and switches to the contacts tab once the base data has drawn its trees (or the add-school panel). */
	public static MainActivity contacts(String account) {
		MainActivity main = Jobs.login(account, "123456");
		main.findViewById(R.id.main_tab_constact).performClick();
		// The && binds tighter than ||: either the student count is visible, or the account has no
		// school and the add-school panel is visible.
		Jobs.until(() -> main.findViewById(R.id.constact_student_sum).getVisibility() == View.VISIBLE
				|| new SharedPre(main).getSchoolId().isEmpty()
						&& main.findViewById(R.id.constact_add_school_layout).getVisibility() == View.VISIBLE);
		return main;
	}

	/** The first view under root that matches. */
	public static View find(View root, Predicate<View> p) {
		// Depth-first, root before its children, first match wins; null when nothing under root
		// matches.
		if (p.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), p);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The TextView under root whose text starts with the given one. */
	public static TextView text(View root, String start) {
		// Prefix matching lets a caller name a row by its leading text; the first match in tree
		// order is returned.
		return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start));
	}

	/** Taps the text as a user taps its row: the nearest view, from the text up, that listens to clicks. */
	public static void tap(View root, String start) {
		View v = text(root, start);
		assertNotNull(start, v);
		// Rows may carry the listener on a container rather than on the TextView, so the search
		// climbs parents until one has it.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	static boolean shown(View v) {
		// Walks up while the parent is a View; any ancestor that is not VISIBLE hides the view,
		// even if the view itself is visible.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.getVisibility() != View.VISIBLE)
				return false;
		return true;
	}

	static String teacherCache(Activity a) {
		// The teacher cache file name is "teacher_info" plus the app number, for example
		// "teacher_info10001". A missing file yields "" so contains() can be called safely.
		String d = FileUtil.getData(a, "teacher_info" + new SharedPre(a).getAppNum());
		return d == null ? "" : d;
	}

	@Test
	public void contactsTabDrawsBothTreesAndPullDownRedraws() {
		MainActivity main = contacts("10001");
		View tab = main.findViewById(R.id.constact_layout);
		assertEquals("老师(4人)", ((TextView) main.findViewById(R.id.constact_teacher_sum)).getText().toString());
		assertEquals("学生(5人)", ((TextView) main.findViewById(R.id.constact_student_sum)).getText().toString());
		assertNotNull(text(tab, "语文教研组(1)"));
		assertNotNull(text(tab, "年级组(2)"));
		// Classes stay hidden until their grade is tapped, and students stay hidden until their
		// class is tapped.
		assertFalse(shown(text(tab, "一年级1班(3)")));
		tap(tab, "一年级(2)");
		assertTrue(shown(text(tab, "一年级1班(3)")));
		assertTrue(shown(text(tab, "一年级2班(1)")));
		assertFalse(shown(text(tab, "李小红")));
		tap(tab, "一年级1班(3)");
		assertTrue(shown(text(tab, "李小红")));
		tap(tab, "数学教研组(1)");
		assertTrue(shown(text(tab, "周老师")));

		// pull down: the message tab reloads the frames into the caches and the tree is drawn anew
		FileUtil.saveData(main, "[]", "teacher_info10001");
		TextView before = text(tab, "年级组(2)");
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.constact_scrollview);
		scroll.pullDown();
		Jobs.until(() -> !scroll.isRefreshing() && teacherCache(main).contains("语文教研组"));
		// A redraw builds new views, so the test waits until the found TextView is a different
		// object from before.
		Jobs.until(() -> text(tab, "年级组(2)") != before);
		assertNotSame(before, text(tab, "年级组(2)"));
		assertEquals("老师(4人)", ((TextView) main.findViewById(R.id.constact_teacher_sum)).getText().toString());
	}

	@Test
	public void teacherWithoutSchoolGetsTheAddSchoolPanel() {
		MainActivity main = contacts("10004");
		assertTrue(shown(main.findViewById(R.id.constact_add_school_layout)));
		assertFalse(shown(main.findViewById(R.id.constact_layout)));
		main.findViewById(R.id.constact_add_school).performClick();
		assertNotNull(Jobs.next(main, AddSchoolActivity.class));

		// a profile without a name goes to the personal info first
		new SharedPre(main).saveUserName("");
		main.findViewById(R.id.constact_add_school).performClick();
		assertEquals(PersonalInfoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void teacherRowOpensTheTeacherCard() {
		MainActivity main = contacts("10002");
		View tab = main.findViewById(R.id.constact_layout);
		tap(tab, "语文教研组(1)");
		tap(tab, "陈老师");
		ShortPersonalInfoActivity card = Jobs.next(main, ShortPersonalInfoActivity.class);
		TextView job = (TextView) card.findViewById(R.id.short_personal_info_job_text);
		Jobs.until(() -> job.getText().length() > 0);
		assertEquals("陈老师", ((TextView) card.findViewById(R.id.short_personal_name_text)).getText().toString());
		assertEquals("10001", ((TextView) card.findViewById(R.id.short_personal_info_app_num_text)).getText().toString());
		// One line per class role, then one per department role.
		assertEquals("一年级1班 班主任\n一年级2班 任课老师\n语文教研组: 组长\n年级组: 成员", job.getText().toString());
		assertEquals("一年级1班 语文\n一年级2班 语文",
				((TextView) card.findViewById(R.id.short_personal_info_teach_text)).getText().toString());

		card.findViewById(R.id.short_personal_info_image).performClick();
		Intent photo = shadowOf(card).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://files.example/files/t10001.png", photo.getStringArrayExtra("url")[0]);

		card.findViewById(R.id.short_personal_info_call_btn).performClick();
		// The call button starts an intent whose data is the tel: URI built from the teacher's
		// phone number.
		assertEquals("tel:13800000001", shadowOf(card).getNextStartedActivity().getDataString());

		card.findViewById(R.id.short_personal_info_message_btn).performClick();
		ChatActivity chat = Jobs.next(card, ChatActivity.class);
		Jobs.until(() -> ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString().startsWith("陈老师"));
	}

	@Test
	public void studentRowOpensTheStudentCardToCallOrMessageAGuardian() {
		MainActivity main = contacts("10001");
		View tab = main.findViewById(R.id.constact_layout);
		tap(tab, "一年级(2)");
		tap(tab, "一年级1班(3)");
		tap(tab, "王小明");
		StudentInfoActivity card = Jobs.next(main, StudentInfoActivity.class);
		View parents = card.findViewById(R.id.student_parent_layout);
		Jobs.until(() -> text(parents, "刘芳") != null);
		assertEquals("王小明", ((TextView) card.findViewById(R.id.student_name)).getText().toString());
		assertEquals("一年级1班", ((TextView) card.findViewById(R.id.student_class)).getText().toString().trim());
		assertNotNull(text(parents, "王小明的爸爸"));
		assertNotNull(text(parents, "王小明的妈妈"));

		// each guardian row calls or messages its own guardian
		tap(parents, "王建国");
		// Tapping a guardian row opens a popup whose buttons act for that guardian.
		popupButton("打电话").performClick();
		assertEquals("tel:13900000001", shadowOf(card).getNextStartedActivity().getDataString());
		tap(parents, "刘芳");
		popupButton("发消息").performClick();
		// peek rather than get leaves the intent queued for the start that follows.
		Intent chat = shadowOf(card).peekNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("30002", ((GroupMembersBean) chat.getSerializableExtra("groupMembersBean")).getUserId());
		assertEquals("王小明的妈妈", chat.getStringExtra("chat_title"));
		TextView title = (TextView) Jobs.next(card, ChatActivity.class).findViewById(R.id.tv_chat_title);
		Jobs.until(() -> title.getText().toString().equals("王小明的妈妈"));

		// the avatar opens the photo; the bottom bar's message button messages the (last chosen) guardian
		card.findViewById(R.id.student_image).performClick();
		assertEquals("http://files.example/files/s20001.png",
				shadowOf(card).getNextStartedActivity().getStringArrayExtra("url")[0]);
		// The bottom-bar button uses the guardian chosen last, so it carries the same user id.
		card.findViewById(R.id.tv_student_info_message).performClick();
		assertEquals("30002", ((GroupMembersBean) shadowOf(card).getNextStartedActivity()
				.getSerializableExtra("groupMembersBean")).getUserId());
	}

	@Test
	public void treesAreBuiltFromTheCacheFilesAsTheyAre() {
		MainActivity main = contacts("10001");
		View tab = main.findViewById(R.id.constact_layout);
		TextView teachers = (TextView) main.findViewById(R.id.constact_teacher_sum);
		TextView students = (TextView) main.findViewById(R.id.constact_student_sum);
		// what the base-data chain would have written: long names cut to 8, empty departments and
		// classes, a member the server does not know
		FileUtil.saveData(main, "[{department_id:'8',department_name:'一二三四五六七八九十',member:[]},"
				+ "{department_id:'9',department_name:'外聘',member:[{user_id:'99999',user_name:'临时老师'},{user_id:'10002',user_name:'周老师'}]}]",
				"teacher_info10001");
		FileUtil.saveData(main, "[{name:'三年级',level:'3',class:[{class_id:'301',class_name:'三年级1班',student:[]}]}]",
				"student_info10001");
		// A type_connet of "1" makes the tab redraw from the cache files.
		main.sendBroadcast(new Intent("action.wk.teacher.com.RefreshReceiver").putExtra("type_connet", "1"));
		// Members are counted over all departments: 0 plus 2 gives 2.
		Jobs.until(() -> teachers.getText().toString().equals("老师(2人)"));
		assertNotNull(text(tab, "一二三四五六七八...(0)"));
		assertNotNull(text(tab, "外聘(2)"));
		assertNotNull(text(tab, "三年级(1)"));
		assertNotNull(text(tab, "三年级1班(0)"));
		assertEquals("学生(0人)", students.getText().toString());
		// The old tree is removed completely, so no node of the previous departments remains.
		assertNull(text(tab, "语文教研组"));
		tap(tab, "外聘(2)");
		tap(tab, "临时老师");
		ShortPersonalInfoActivity card = Jobs.next(main, ShortPersonalInfoActivity.class);
		// The server knows no such member, so the card reports the failure and hides its bottom
		// bar.
		Jobs.until(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, card.findViewById(R.id.layout_shool_bottom).getVisibility());

		// an empty student frame hides its count; a missing teacher cache asks the message tab to reload it
		FileUtil.saveData(main, "[]", "student_info10001");
		FileUtil.clearData(main, "teacher_info10001");
		main.sendBroadcast(new Intent("action.wk.teacher.com.RefreshReceiver").putExtra("type_connet", "1"));
		// The reload first restores the teacher cache, and only then is the tree redrawn from it.
		Jobs.until(() -> teacherCache(main).contains("语文教研组"));
		Jobs.until(() -> text(tab, "语文教研组(1)") != null);
		assertEquals(View.VISIBLE, students.getVisibility());

		// the school gone: a failed reload says so, a finished one shows the add-school panel and drops the caches
		new SharedPre(main).saveSchoolInfo("", "");
		// A type_connet of "2" reports a failed reload with a toast and changes nothing else.
		main.sendBroadcast(new Intent("action.wk.teacher.com.RefreshReceiver").putExtra("type_connet", "2"));
		Jobs.until(() -> true);
		assertEquals("链接失败,请重试.", ShadowToast.getTextOfLatestToast());
		main.sendBroadcast(new Intent("action.wk.teacher.com.RefreshReceiver").putExtra("type_connet", "1"));
		// A finished refresh without a school shows the add-school panel and deletes both cache
		// files.
		Jobs.until(() -> shown(main.findViewById(R.id.constact_add_school_layout)));
		assertFalse(FileUtil.isDataExists(main, "teacher_info10001"));
		assertFalse(FileUtil.isDataExists(main, "student_info10001"));
	}

	static View popupButton(String label) {
		// The popup is found as the latest one the shadowed application has shown, and the button
		// is matched by its label prefix.
		View content = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return text(content, label);
	}
}
