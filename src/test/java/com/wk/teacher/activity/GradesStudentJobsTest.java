/*
 * Drives the grades screen under Robolectric and checks what the teacher sees: the default class,
 * exam and subject pickers, the subject header with its score rows, the header's sideways scroll
 * carried into the rows, the picker bar that folds away, and empty, offline or failed replies.
 * Each test starts from the shared reset, opens the screen through the message tab and polls with
 * Jobs.until, because the data arrives later than the screen. The static helpers read the screen
 * back as plain lists of text so that assertions compare strings. progress reads the fragment's
 * private dialog by reflection to prove that a spinner has ended.
 */
package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.fragment.StudentScoreReportFragment;
import com.wk.teacher.wight.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scores jobs, from the message tab's "学生成绩" row, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GradesStudentJobsTest {

	/**
	 * Runs before every test, so no test sees another test's login or cached rows.
	 */
	@Before
	public void freshApp() throws Exception {
		SchoolTableJobsTest.reset();
	}

	static GradesStudentActivity open(String account) {
		return Jobs.next(SchoolTableJobsTest.tapRow(account, "学生成绩"), GradesStudentActivity.class);
	}

	static String text(GradesStudentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The subject header cells. */
	static List<String> header(GradesStudentActivity a) {
		ViewGroup head = (ViewGroup) a.findViewById(R.id.head_layout);
		List<String> out = new ArrayList<>();
		// A header child may hold several texts; addAll flattens them, giving for instance ["语文",
		// "数学"] for two subjects.
		for (int i = 0; i < head.getChildCount(); i++)
			out.addAll(Jobs.texts(head.getChildAt(i)));
		return out;
	}

	/** Each row: student number, name, then score and rank per subject. */
	static List<List<String>> rows(GradesStudentActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.listGradesView);
		List<List<String>> out = new ArrayList<>();
		// The null check makes rows return an empty list before an adapter is set, which lets
		// Jobs.until poll it safely.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			out.add(Jobs.texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	/** Taps the picker and the popup's entry with the given text; returns the popup's entries. */
	static List<Object> pick(GradesStudentActivity a, int picker, String entry) {
		// The picker opens a popup; the latest one the application shadow recorded is taken as
		// that popup.
		a.findViewById(picker).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i));
		// The entry must be one of the popup's items, since the index is passed on unchecked.
		int p = items.indexOf(entry);
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		// Choosing an entry must close the popup; a pick that leaves it open fails here.
		assertFalse(popup.isShowing());
		return items;
	}

	static boolean noData(GradesStudentActivity a) {
		// Both conditions are needed: a visible loading view without the no-data text, such as a
		// spinner, doesn't count as empty.
		return a.findViewById(R.id.loading).getVisibility() == View.VISIBLE
				&& Jobs.texts(a.findViewById(R.id.loading)).contains(a.getString(R.string.no_data));
	}

	@Test
	public void scoresShowTheFirstExamOfTheFirstClass() {
		GradesStudentActivity a = open("10001");
		Jobs.until(() -> rows(a).size() == 3);
		assertEquals("一年级1班", text(a, R.id.popup_bottom_class));
		assertEquals("第一次月考", text(a, R.id.popup_bottom_exam));
		assertEquals("全部", text(a, R.id.popup_bottom_sbuject));
		assertEquals(Arrays.asList("语文", "数学"), header(a));
		// Two subjects give six cells per row: number, name, then a score and a rank for each
		// subject.
		assertEquals(Arrays.asList(Arrays.asList("2015001", "王小明", "95", "1", "90", "2"),
				Arrays.asList("2015002", "李小红", "88", "2", "99", "1"),
				Arrays.asList("2015003", "张小华", "76", "3", "81", "3")), rows(a));
		// The loading view is gone once rows have arrived.
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void examSubjectAndClassPickersAndTheRowsFollowTheHeader() {
		// an older copy of the mid-term's scores is cached: the server's answer replaces it
		java.util.Map<String, Object> old = new java.util.LinkedHashMap<>(java.util.Map.of("class_id", "101", "school_id", "1",
				"report_id", "2", "user_id", "20001", "serial_no", "1", "student_name", "王小明", "student_no", "2015001"));
		// The LinkedHashMap copy is mutable, so the course fields can be added; score 60 differs
		// from the server's 92 checked below.
		old.putAll(java.util.Map.of("course_name", "语文", "score", "60", "rank", "1"));
		// The stale record is stored before the screen opens, so it is already there when the exam
		// is picked.
		new com.wk.teacher.db.DbHelper(RuntimeEnvironment.getApplication()).CreateData("TEST_SCROCE_TABLE", old);
		GradesStudentActivity a = open("10001");
		Jobs.until(() -> rows(a).size() == 3);
		assertEquals(Arrays.asList("第一次月考", "期中考试"), pick(a, R.id.popup_bottom_exam, "期中考试"));
		Jobs.until(() -> header(a).size() == 3);
		assertEquals(Arrays.asList("语文", "数学", "英语"), header(a));
		// Three subjects give 2 + 3 × 2 = 8 cells; 92 rather than 60 shows the server's reply
		// replaced the cached row.
		assertEquals(Arrays.asList("2015001", "王小明", "92", "1", "87", "3", "98", "1"), rows(a).get(0));

		// the header dragged sideways (scroll steps in quick succession) carries the shown rows along
		HorizontalScrollView head = (HorizontalScrollView) a.findViewById(R.id.horizontalScrollView1);
		ListView lv = (ListView) a.findViewById(R.id.listGradesView);
		// Lets pending main-looper work run before the header is scrolled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		head.scrollTo(30, 0);
		head.scrollTo(60, 0);
		assertEquals(60, head.getScrollX());
		assertTrue(lv.getChildCount() > 0);
		for (int i = 0; i < lv.getChildCount(); i++)
			assertEquals(60, lv.getChildAt(i).findViewById(R.id.listHorizontalScrol).getScrollX());

		// one subject from the cache, then all again
		assertEquals(Arrays.asList("全部", "语文", "数学", "英语"), pick(a, R.id.popup_bottom_sbuject, "英语"));
		// With one subject the header has a single cell and each row four cells.
		assertEquals(Arrays.asList("英语"), header(a));
		assertEquals(Arrays.asList(Arrays.asList("2015001", "王小明", "98", "1"),
				Arrays.asList("2015002", "李小红", "91", "2"), Arrays.asList("2015003", "张小华", "70", "3")), rows(a));
		pick(a, R.id.popup_bottom_sbuject, "全部");
		assertEquals(Arrays.asList("语文", "数学", "英语"), header(a));
		// Back on "全部", the third row again has all three subjects' eight cells.
		assertEquals(8, rows(a).get(2).size());

		assertEquals(Arrays.asList("一年级1班", "一年级2班"), pick(a, R.id.popup_bottom_class, "一年级2班"));
		// Changing class reloads from the new class's first exam, which has one student.
		Jobs.until(() -> rows(a).size() == 1);
		assertEquals("一年级2班", text(a, R.id.popup_bottom_class));
		assertEquals("第一次月考", text(a, R.id.popup_bottom_exam));
		assertEquals(Arrays.asList(Arrays.asList("2015101", "赵小丽", "80", "1")), rows(a));
	}

	@Test
	public void titleTapHidesThePickersAndTapsAgainShowThem() {
		GradesStudentActivity a = open("10001");
		Jobs.until(() -> rows(a).size() == 3);
		View layout = a.findViewById(R.id.grades_layout);
		// h is the height by which the title tap shifts grades_layout; it must be positive for the
		// checks to mean anything.
		int h = a.findViewById(R.id.hid_layout).getHeight();
		assertTrue(h > 0);
		a.findViewById(R.id.top_title_text).performClick();
		// 300 ms lets the slide animation finish before the translation is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(-h, layout.getTranslationY(), 0.5);
		// While the bar is hidden its pickers take no taps.
		assertFalse(a.findViewById(R.id.popup_bottom_exam).isClickable());
		a.findViewById(R.id.top_title_text).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, layout.getTranslationY(), 0.5);
		assertTrue(a.findViewById(R.id.popup_bottom_class).isClickable());

		// hidden by a swipe up, shown by the title: the list moves down with the bar
		int shownMargin = layout.getHeight() + a.findViewById(R.id.title_layout).getHeight();
		// A swipe from y 300 to 260, which is upward, hides the bar just as the title tap does.
		SchoolTableJobsTest.swipe(a, 300, 260);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(-h, layout.getTranslationY(), 0.5);
		a.findViewById(R.id.top_title_text).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, layout.getTranslationY(), 0.5);
		// When the bar is shown again, the list's top margin is the bar's height plus the title's
		// height, both measured while shown.
		assertEquals(shownMargin, ((RelativeLayout.LayoutParams) a.findViewById(R.id.listGradesView).getLayoutParams()).topMargin);
	}

	/** Offline, a picked class shows its cached exams and scores, or none, and the progress ends. */
	@Test
	public void aFailedExamListShowsTheCachedExamsAndEndsTheProgress() throws Exception {
		GradesStudentActivity a = open("10001");
		Jobs.until(() -> rows(a).size() == 3);
		// Going offline after the first load keeps the class list, so only the later requests
		// fail.
		Jobs.offline();
		pick(a, R.id.popup_bottom_class, "一年级2班");
		// 一年级2班 has no stored exams, so the exam picker falls back to "无考试".
		assertEquals("无考试", text(a, R.id.popup_bottom_exam));
		assertFalse(progress(a).isShowing());
		pick(a, R.id.popup_bottom_class, "一年级1班");
		assertEquals("第一次月考", text(a, R.id.popup_bottom_exam));
		// 一年级1班's exam and its three rows come from the store while offline.
		assertEquals(3, rows(a).size());
		assertFalse(progress(a).isShowing());
	}

	static CustomProgressDialog progress(GradesStudentActivity a) throws Exception {
		// mProgressView is private, so it is read by reflection from the fragment in
		// grades_student_container.
		Field f = StudentScoreReportFragment.class.getDeclaredField("mProgressView");
		f.setAccessible(true);
		return (CustomProgressDialog) f.get(a.getSupportFragmentManager().findFragmentById(R.id.grades_student_container));
	}

	/** No exams in a class, an exam without scores, no class at all, and a class request that fails. */
	@Test
	public void emptyRepliesShowNoDataAndAFailedClassRequestEndsTheProgress() throws Exception {
		// Account 10002's first class loads three rows; its 二年级1班 has no exams.
		GradesStudentActivity a = open("10002");
		Jobs.until(() -> rows(a).size() == 3);
		pick(a, R.id.popup_bottom_class, "二年级1班");
		Jobs.until(() -> "无考试".equals(text(a, R.id.popup_bottom_exam)));
		assertTrue(noData(a));
		assertEquals("全部", text(a, R.id.popup_bottom_sbuject));
		assertTrue(header(a).isEmpty());
		assertTrue(rows(a).isEmpty());

		GradesStudentActivity b = open("10001");
		Jobs.until(() -> rows(b).size() == 3);
		// 一年级2班 has one student for its first exam, while its 期末考试 returns no scores.
		pick(b, R.id.popup_bottom_class, "一年级2班");
		Jobs.until(() -> rows(b).size() == 1);
		pick(b, R.id.popup_bottom_exam, "期末考试");
		Jobs.until(() -> rows(b).isEmpty());
		assertTrue(noData(b));
		assertTrue(header(b).isEmpty());

		// Account 10006 belongs to no class: a toast, placeholder picker texts and a loading view
		// that stays visible.
		GradesStudentActivity c = open("10006");
		Jobs.until(() -> "对不起,你未加入班级".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未加入班级", text(c, R.id.popup_bottom_class));
		assertEquals("无考试", text(c, R.id.popup_bottom_exam));
		assertEquals(View.VISIBLE, c.findViewById(R.id.loading).getVisibility());

		MainActivity main = SchoolTableJobsTest.tapRow("10001", "学生成绩");
		// The row is tapped while online and the network is cut before the screen starts, so the
		// screen's first requests fail.
		Jobs.offline();
		GradesStudentActivity d = Jobs.next(main, GradesStudentActivity.class);
		// Idling runs the queued failure callbacks before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Object fragment = d.getSupportFragmentManager().findFragmentById(R.id.grades_student_container);
		Field progress = StudentScoreReportFragment.class.getDeclaredField("mProgressView");
		progress.setAccessible(true);
		assertFalse(((CustomProgressDialog) progress.get(fragment)).isShowing());
	}
}
