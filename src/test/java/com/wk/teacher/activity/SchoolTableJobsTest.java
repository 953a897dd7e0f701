/*
 * Drives the class timetable screen end to end under Robolectric. Each test logs in, taps the
 * message tab's timetable row and waits for the stub server's data to fill the grid. It then reads
 * the header, the week range and the grid back through small view-reading helpers. The expected
 * week ranges and day numbers are computed from today's date with java.time, so the assertions
 * follow the real clock rather than fixed weeks. Static app state left by an earlier test is
 * cleared by reflection before each test, and animations run by idling the main looper. The last
 * test checks the TimeUtil week arithmetic that the paging rests on, using fixed inputs.
 */
package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The timetable jobs, from the message tab's "班级课表" row, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTableJobsTest {

	/**
	 * Robolectric runs the tests of a class in one sandbox, so the app's statics outlive a test:
	 * the login's SharedPre and the DbHelper would still point at the previous test's application,
	 * and the loopj client's pooled connections hang. Each test starts them afresh, as a newly
	 * started app has them.
	 */
	@Before
	public void freshApp() throws Exception {
		reset();
	}

	/**
	 * Clears the login preferences and the database singleton and installs a new HTTP client. Any
	 * later use then builds them against the current test's application and starts with no pooled
	 * connections.
	 */
	static void reset() throws Exception {
		set(BaseActivity.class, "sp", null);
		set(DbHelper.class, "mInstance", null);
		set(MyHttpUtils.class, "client", new AsyncHttpClient());
	}

	/**
	 * Passing null as the target of Field.set works only for a static field. getDeclaredField sees
	 * only fields declared on that exact class, so a wrong name fails the test with
	 * NoSuchFieldException.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Header day-number views in column order, Monday at index 0 through Sunday at index 6, as
	 * days() reads them.
	 */
	static final int[] DAY_IDS = { R.id.textView02, R.id.textView03, R.id.textView04, R.id.textView05,
			R.id.textView06, R.id.textView07, R.id.textView08 };
	/**
	 * Weekday label views in the same Monday-to-Sunday order; marked() reads their text colour to
	 * find the column drawn as today.
	 */
	static final int[] WEEKDAY_IDS = { R.id.textView12, R.id.textView13, R.id.textView14, R.id.textView15,
			R.id.textView16, R.id.textView17, R.id.textView18 };
	/**
	 * One view per grid column: the period's start time first, then the seven days, so every row
	 * read by grid() has 8 cells.
	 */
	static final int[] CELL_IDS = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4,
			R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8 };

	/** Logs in and taps the message tab's row with the given title; returns the main screen. */
	static MainActivity tapRow(String account, String title) {
		MainActivity main = Jobs.login(account, "123456");
		ListView news = ((PullToRefreshListView) main.findViewById(R.id.lv_news)).getRefreshableView();
		// The message list fills asynchronously after login, so the row is polled until some
		// adapter position carries the title.
		Jobs.until(() -> row(news, title) != null);
		// row() inflates a fresh view on every call, so the row is looked up again here rather
		// than kept from the wait.
		row(news, title).performClick();
		return main;
	}

	/**
	 * Scans every adapter position, inflating each with no recycled view, and returns the first
	 * whose texts include the title. It returns null when there is no adapter yet or no match,
	 * which is what the wait in tapRow polls on.
	 */
	static View row(ListView list, String title) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (v != null && Jobs.texts(v).contains(title))
				return v;
		}
		return null;
	}

	static SchoolTableActivity open(String account) {
		SchoolTableActivity a = Jobs.next(tapRow(account, "班级课表"), SchoolTableActivity.class);
		// An empty list is not enough; the wait ends only once the first row's start time reads
		// "08:00", meaning the stub's timetable has been drawn.
		Jobs.until(() -> !grid(a).isEmpty() && "08:00".equals(grid(a).get(0).get(0)));
		return a;
	}

	/** The grid's rows, each the period's start time then the seven days' courses. */
	static List<List<String>> grid(SchoolTableActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row, so reading does not depend on
			// which rows the ListView has laid out.
			View row = lv.getAdapter().getView(i, null, lv);
			List<String> cells = new ArrayList<>();
			for (int id : CELL_IDS)
				cells.add(((TextView) row.findViewById(id)).getText().toString());
			out.add(cells);
		}
		return out;
	}

	static String text(SchoolTableActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The header's day numbers, Monday to Sunday. */
	static List<String> days(SchoolTableActivity a) {
		List<String> out = new ArrayList<>();
		for (int id : DAY_IDS)
			out.add(text(a, id));
		return out;
	}

	/** The indexes of the header columns drawn as today (white weekday text). */
	static List<Integer> marked(SchoolTableActivity a) {
		// A column counts as marked only when its weekday label's current text colour equals the
		// whites resource exactly.
		int white = a.getResources().getColor(R.color.whites);
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < 7; i++)
			if (((TextView) a.findViewById(WEEKDAY_IDS[i])).getCurrentTextColor() == white)
				out.add(i);
		return out;
	}

	static String range(int weeks) {
		// with(DayOfWeek.MONDAY) moves to the Monday of the current ISO week, even on a Sunday, so
		// Sunday belongs to the week that began six days earlier. weeks = -1 gives the week
		// before, and the result has the form "MM.dd-MM.dd" spanning Monday to Sunday.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weeks);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("MM.dd");
		return monday.format(f) + "-" + monday.plusDays(6).format(f);
	}

	static List<String> dayNumbers(int weeks) {
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weeks);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < 7; i++)
			out.add(monday.plusDays(i).format(DateTimeFormatter.ofPattern("dd")));
		return out;
	}

	@Test
	public void timetableShowsTheFirstClassWeekWithTodayMarked() {
		SchoolTableActivity a = open("10001");
		assertEquals("一年级1班", text(a, R.id.popup_bottom));
		assertEquals(range(0), text(a, R.id.date_time));
		assertEquals(dayNumbers(0), days(a));
		// getValue gives Monday = 1 through Sunday = 7, so subtracting 1 yields the column index
		// 0..6, and exactly one column must be marked.
		assertEquals(Arrays.asList(LocalDate.now().getDayOfWeek().getValue() - 1), marked(a));
		List<List<String>> grid = grid(a);
		// Ten periods are drawn; from the fourth row on both the time and the courses are empty.
		assertEquals(10, grid.size());
		// The last two cells, Saturday and Sunday, are empty in this class's timetable.
		assertEquals(Arrays.asList("08:00", "语文", "数学", "语文", "英语", "数学", "", ""), grid.get(0));
		assertEquals(Arrays.asList("08:55", "数学", "语文", "英语", "数学", "语文", "", ""), grid.get(1));
		assertEquals(Arrays.asList("10:00", "英语", "英语", "数学", "语文", "英语", "", ""), grid.get(2));
		assertEquals(Arrays.asList("", "", "", "", "", "", "", ""), grid.get(3));
	}

	@Test
	public void weekButtonsPageByOffsetAndOnlyThisWeekMarksToday() {
		SchoolTableActivity a = open("10001");
		a.findViewById(R.id.date_after).performClick();
		// Paging redraws asynchronously, so both the range label and the header numbers are
		// awaited before anything is asserted.
		Jobs.until(() -> range(1).equals(text(a, R.id.date_time)) && dayNumbers(1).equals(days(a)));
		assertTrue(marked(a).isEmpty());
		// The same timetable is shown in the following week; only the header changes.
		assertEquals("语文", grid(a).get(0).get(1));
		a.findViewById(R.id.date_befor).performClick();
		Jobs.until(() -> dayNumbers(0).equals(days(a)));
		assertEquals(range(0), text(a, R.id.date_time));
		// Back on the current week, the today mark returns to exactly one column.
		assertEquals(1, marked(a).size());
		a.findViewById(R.id.date_befor).performClick();
		Jobs.until(() -> dayNumbers(-1).equals(days(a)));
		assertEquals(range(-1), text(a, R.id.date_time));
		assertTrue(marked(a).isEmpty());
		assertEquals(Arrays.asList("08:00", "语文", "数学", "语文", "英语", "数学", "", ""), grid(a).get(0));
	}

	@Test
	public void classPickerSwitchesTheClass() {
		SchoolTableActivity a = open("10001");
		a.findViewById(R.id.hid_text).performClick();
		// The picker is a PopupWindow, reached as the latest one the shadowed application has
		// shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("一年级2班", list.getAdapter().getItem(1));
		// Position 1 with id 1 selects the second class. The popup closes and the title changes at
		// once, while the grid reloads asynchronously.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("一年级2班", text(a, R.id.popup_bottom));
		Jobs.until(() -> "数学".equals(grid(a).get(0).get(1)));
		assertEquals(Arrays.asList("08:00", "数学", "语文", "数学", "语文", "英语", "", ""), grid(a).get(0));
		assertEquals(Arrays.asList("08:55", "语文", "英语", "语文", "数学", "数学", "", ""), grid(a).get(1));
		// This class has only two periods, so the third row is blank.
		assertEquals("", grid(a).get(2).get(0));
	}

	@Test
	public void titleTapAndVerticalSwipeHideAndShowThePickerBar() {
		SchoolTableActivity a = open("10001");
		View bar = a.findViewById(R.id.hid_text_layout);
		View picker = a.findViewById(R.id.hid_text);
		View list = a.findViewById(R.id.listView1);
		// The bar slides by exactly the picker's height; a zero height would mean the views were
		// not laid out.
		int h = picker.getHeight();
		assertTrue(h > 0);
		// The list's top margin while the bar is shown: header height plus bar height. Hiding the
		// bar takes h off it.
		int shownMargin = a.findViewById(R.id.schedule_head).getHeight() + bar.getHeight();

		a.findViewById(R.id.top_title_text).performClick();
		settle();
		// A hidden bar sits fully above its place; the 0.5 tolerance absorbs float rounding of the
		// animated translation.
		assertEquals(-h, bar.getTranslationY(), 0.5);
		assertFalse(picker.isClickable());
		assertEquals(shownMargin - h, ((RelativeLayout.LayoutParams) list.getLayoutParams()).topMargin);

		// A 40 px downward drag reveals the bar again; the 40 px upward drag below hides it.
		swipe(a, 300, 340);
		settle();
		assertEquals(0, bar.getTranslationY(), 0.5);
		assertTrue(picker.isClickable());
		assertEquals(shownMargin, ((RelativeLayout.LayoutParams) list.getLayoutParams()).topMargin);

		swipe(a, 300, 260);
		settle();
		assertEquals(-h, bar.getTranslationY(), 0.5);
		assertEquals(shownMargin - h, ((RelativeLayout.LayoutParams) list.getLayoutParams()).topMargin);

		// a sideways move is no vertical swipe
		swipe(a, 300, 260, 40);
		settle();
		assertEquals(-h, bar.getTranslationY(), 0.5);

		// shown by the title, hidden by a swipe up, shown by the title: the list moves down with the bar
		a.findViewById(R.id.top_title_text).performClick();
		settle();
		swipe(a, 300, 260);
		settle();
		assertEquals(-h, bar.getTranslationY(), 0.5);
		a.findViewById(R.id.top_title_text).performClick();
		settle();
		assertEquals(0, bar.getTranslationY(), 0.5);
		assertEquals(shownMargin, ((RelativeLayout.LayoutParams) list.getLayoutParams()).topMargin);
	}

	@Test
	public void aTeacherWithoutClassGetsTheToastAndNoData() {
		// Account 10006 belongs to no class, so the grid never fills and open() cannot be used.
		SchoolTableActivity a = Jobs.next(tapRow("10006", "班级课表"), SchoolTableActivity.class);
		Jobs.until(() -> "对不起，你未加入班级".equals(ShadowToast.getTextOfLatestToast()));
		// The loading panel stays visible and carries the no-data text instead of giving way to
		// the grid.
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
		assertTrue(Jobs.texts(a.findViewById(R.id.loading)).contains(a.getString(R.string.no_data)));
		assertEquals("未加入班级", text(a, R.id.popup_bottom));
		a.findViewById(R.id.date_after).performClick();
		// Paging without a class shows its own toast text and leaves the range label empty.
		assertEquals("对不起你未加入班级", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.date_time));
	}

	/**
	 * The week helpers the paging rests on: a date moved by whole weeks lands in the week whose
	 * Monday and Sunday frame it, across month and year ends, Sunday belonging to the week that
	 * began the Monday before; the day of the month the grid's header compares.
	 */
	@Test
	public void weekAndDayHelpers() {
		// Seven days added across the year end land on the following Sunday; the next line is the
		// inverse subtraction.
		assertEquals("2015-01-04", TimeUtil.getAddDateStr("2014-12-28", 7));
		assertEquals("2014-12-28", TimeUtil.getDelDateStr("2015-01-04", 7));
		// A Sunday's week is framed by the Monday six days earlier, here in the previous year.
		assertEquals("12.29", TimeUtil.getFirstDayOfWeek("2015-01-04"));
		assertEquals("01.04", TimeUtil.getLastDayOfWeek("2015-01-04"));
		assertEquals("12.29", TimeUtil.getFirstDayOfWeek("2014-12-29"));
		assertEquals("01.04", TimeUtil.getLastDayOfWeek("2014-12-29"));
		// Leap year: the Monday before this Sunday is February 29.
		assertEquals("02.29", TimeUtil.getFirstDayOfWeek("2016-03-06"));
		assertEquals("03.06", TimeUtil.getLastDayOfWeek("2016-03-01"));
		// Characters 3 to 5 of "MM.dd" are the day of the month, the part the header compares.
		assertEquals("29", TimeUtil.getFirstDayOfWeek("2016-03-06").substring(3, 5));
		// Midnight of that day in the system zone, as epoch milliseconds.
		long ms = LocalDate.of(2016, 3, 6).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
		// 13 and then 23 hours after midnight are still the same calendar day, so both results
		// name that day.
		assertEquals("06", TimeUtil.getTimeDay(ms + 13 * 3600 * 1000L));
		assertEquals("2016-03-06", TimeUtil.getTime2(ms + 23 * 3600 * 1000L));
		// A Monday starts a new week, so its week differs from the previous Sunday's.
		assertNotEquals(TimeUtil.getFirstDayOfWeek("2016-03-07"), TimeUtil.getFirstDayOfWeek("2016-03-06"));
	}

	static void swipe(Activity a, float fromY, float toY) {
		swipe(a, fromY, toY, 0);
	}

	/**
	 * Sends DOWN, one MOVE and UP 10 ms apart through the activity's dispatchTouchEvent, so touch
	 * handling at the activity level sees the whole gesture. x starts at 100 and moves by dx.
	 */
	static void swipe(Activity a, float fromY, float toY, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = 100;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, toY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, toY, 0));
	}

	/** Lets the 200 ms animations run to their end. */
	static void settle() {
		// Idling the paused main looper advances its clock by 500 ms and runs every frame and end
		// callback due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
