/*
 * Drives the class recipe screen, opened from a message-tab row, against the server the tests run
 * on. open waits for the first load. days reads what the list shows by building each row and its
 * nested meal list from their adapters. day101 builds the expected row for class 101 from today's
 * date. Each test checks paging by pull-up, reset by pull-down, the class picker's empty state, or
 * a pull-down without network.
 */
package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wk.teacher.Jobs;
import com.wk.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recipe jobs, from the message tab's "班级食谱" row, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ClassMenuJobsTest {

	/**
	 * Starts each test from the app state that SchoolTableJobsTest.reset sets up.
	 */
	@Before
	public void freshApp() throws Exception {
		SchoolTableJobsTest.reset();
	}

	/**
	 * Indexed by getDayOfWeek().getValue() - 1, so Monday (value 1) maps to index 0.
	 */
	static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	static ClassMenuActivity open(String account) {
		// Opens the screen from the account's "班级食谱" row, then waits until it stops refreshing and
		// shows at least one day.
		ClassMenuActivity a = Jobs.next(SchoolTableJobsTest.tapRow(account, "班级食谱"), ClassMenuActivity.class);
		Jobs.until(() -> !list(a).isRefreshing() && !days(a).isEmpty());
		return a;
	}

	static PullToRefreshListView list(ClassMenuActivity a) {
		return (PullToRefreshListView) a.findViewById(R.id.list_classmenu);
	}

	/** Each day shown: its date and weekday, then its meals' names. */
	static List<List<String>> days(ClassMenuActivity a) {
		// Rows are built through the adapter instead of read from laid-out children, so days not
		// on screen are included too. Header and footer views are skipped.
		ListView lv = list(a).getRefreshableView();
		ListAdapter ad = lv.getAdapter();
		List<List<String>> out = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			View row = ad.getView(i, null, lv);
			List<String> day = new ArrayList<>();
			day.add(((TextView) row.findViewById(R.id.tv_create_time)).getText().toString());
			ListView meals = (ListView) row.findViewById(R.id.list_menu);
			// Each day's meals are a nested list; a meal list without an adapter adds no names.
			for (int j = 0; meals.getAdapter() != null && j < meals.getAdapter().getCount(); j++)
				day.add(((TextView) meals.getAdapter().getView(j, null, meals).findViewById(R.id.tv_breakfast))
						.getText().toString());
			out.add(day);
		}
		return out;
	}

	/** The day `back` days before today as class 101's menu holds it. */
	static List<String> day101(int back) {
		// The date prints in ISO form followed by a space and the weekday; Mondays hold "早餐"
		// before "午餐", other days only "午餐".
		LocalDate d = LocalDate.now().minusDays(back);
		List<String> out = new ArrayList<>(Arrays.asList(d + " " + WEEK[d.getDayOfWeek().getValue() - 1]));
		if (d.getDayOfWeek() == DayOfWeek.MONDAY)
			out.add("早餐");
		out.add("午餐");
		return out;
	}

	static String className(ClassMenuActivity a) {
		return ((TextView) a.findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void menuShowsTodayAndPullsPageThroughTheDays() {
		ClassMenuActivity a = open("10001");
		assertEquals("一年级1班", className(a));
		assertEquals(Arrays.asList(day101(0)), days(a));
		list(a).pullUp();
		// Each pull from the bottom adds one older day: one, then two, then three.
		Jobs.until(() -> !list(a).isRefreshing() && days(a).size() == 2);
		list(a).pullUp();
		Jobs.until(() -> !list(a).isRefreshing() && days(a).size() == 3);
		assertEquals(Arrays.asList(day101(0), day101(1), day101(2)), days(a));
		list(a).pullDown();
		// A pull from the top reloads from today, leaving one day.
		Jobs.until(() -> !list(a).isRefreshing() && days(a).size() == 1);
		assertEquals(Arrays.asList(day101(0)), days(a));
	}

	/** The class picker switches to a class without any recipe: the empty state, also when paging back. */
	@Test
	public void classPickerAndADayWithoutRecipeShowsTheEmptyState() {
		ClassMenuActivity a = open("10002");
		assertEquals("一年级1班", className(a));
		a.findViewById(R.id.image_down).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView classes = (ListView) popup.getContentView().findViewById(R.id.lv_popu);
		// This account's picker offers two classes; choosing the second closes the popup and
		// reloads.
		assertEquals(2, classes.getAdapter().getCount());
		classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("二年级1班", className(a));
		Jobs.until(() -> !list(a).isRefreshing() && days(a).isEmpty());
		assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
		// Cleared so the wait below sees the toast raised by the pull, not the earlier one.
		ShadowToast.reset();
		list(a).pullUp();
		Jobs.until(() -> !list(a).isRefreshing() && "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(days(a).isEmpty());
		list(a).pullDown();
		Jobs.until(() -> !list(a).isRefreshing());
		assertTrue(days(a).isEmpty());
	}

	/** Without a network, a pull from the top ends its refresh and keeps the day shown. */
	@Test
	public void pullDownWithoutNetworkEndsTheRefresh() {
		ClassMenuActivity a = open("10001");
		Jobs.offline();
		// The pull is started only after going offline.
		list(a).pullDown();
		Jobs.until(() -> true);
		assertFalse(list(a).isRefreshing());
		assertEquals(Arrays.asList(day101(0)), days(a));
	}
}
