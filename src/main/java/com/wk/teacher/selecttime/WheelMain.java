/*
 * Sets up the five wheels of a picker layout and reads back the chosen date and time. Wheel item
 * indexes are offsets from each wheel's first value. A shared listener on the year and month
 * wheels rebuilds the day wheel so it always has the right number of days. screenheight must be
 * assigned before initDateTimePicker, because it sets the text size.
 */
package com.wk.teacher.selecttime;

import android.view.View;

import com.wk.teacher.R;

import java.util.Calendar;

/**
 * 日期时间选择器: 设置 R.layout.timepicker 里的年、月、日、时、分滚轮, getTime() 读出所选时间
 */
public class WheelMain {
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private boolean hasSelectTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** 屏幕高度 (像素), 用来定滚轮字号 */
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/** month is 0-based, as Calendar.MONTH gives it. */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// Integer division happens first: a 1920-pixel screen gives 1920 / 100 = 19, then 57. With
		// screenheight left at 0, the text size is 0.
		int textSize = screenheight / 100 * 3;

		// The year wheel is the only one that does not wrap around; year 2015 sits at item 25.
		wv_year = initWheel(R.id.year, textSize, new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"), "年",
				false, year - START_YEAR);
		// A 0-based month maps directly to item 0 for "01" through item 11 for "12".
		wv_month = initWheel(R.id.month, textSize, new NumericWheelAdapter(1, 12, "%02d"), "月", true, month);
		wv_day = initWheel(R.id.day, textSize, new NumericWheelAdapter(1, getMaxDay(year, month), "%02d"),
				"日", true, day - 1);
		wv_hours = initWheel(R.id.hour, textSize, new NumericWheelAdapter(0, 23, "%02d"), "时", true, h);
		wv_mins = initWheel(R.id.min, textSize, new NumericWheelAdapter(0, 59, "%02d"), "分", true, m);
		// Hidden wheels still keep their positions; getTime simply leaves them out.
		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// 年或月变了, 日的个数跟着变 (大小月, 闰年二月)
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The month wheel's item index is already the 0-based month that Calendar expects.
				int maxDay = getMaxDay(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				wv_day.setAdapter(new NumericWheelAdapter(1, maxDay, "%02d"));
				// Changing the adapter leaves the current item unchanged, so a day past the new
				// month's end is pulled back: item 30 (day 31) becomes item 27 when switching to
				// February of a non-leap year.
				if (wv_day.getCurrentItem() > maxDay - 1) {
					wv_day.setCurrentItem(maxDay - 1);
				}
			}
		};
		// The listener is added after the initial setCurrentItem calls, so setup does not trigger
		// it.
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);
	}

	private WheelView initWheel(int id, int textSize, WheelAdapter adapter, String label, boolean cyclic,
			int current) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setTextSize(textSize);
		wheel.setAdapter(adapter);
		wheel.setLabel(label);
		wheel.setCyclic(cyclic);
		wheel.setCurrentItem(current);
		return wheel;
	}

	private static int getMaxDay(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// Clearing the calendar and setting day 1 leaves only the year and month to decide the
		// result; for example, (2016, 1) gives 29.
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without the time wheels. */
	public String getTime() {
		// Each item index is converted back to its value: the year adds 1990, and the month and
		// day add 1.
		String date = String.format("%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(" %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
