/*
 * Formats and parses dates with SimpleDateFormat in the device's default time zone and locale, and
 * shifts dates by days or to either end of a week. Failed parses come back from parse as null.
 * Each public method turns that null into a fallback value instead of an exception.
 */
package com.wk.teacher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtil {

	private static String format(String pattern, Date date) {
		// A new formatter is made per call, because SimpleDateFormat instances hold mutable state
		// and are not safe to share between threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date parse(String pattern, String str) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			// Callers check for null and choose their own fallback.
			return null;
		}
	}

	/** 当前时间 HH:mm（下拉刷新的时间） **/
	public static String getSystemTimeNow() {
		return format("HH:mm", new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss **/
	public static String getSystemTime() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	public static String getSystemTimeY() {
		return getSystemTime();
	}

	/** 今天 yyyy-MM-dd **/
	public static String getSystemTimes() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 前一天 yyyy-MM-dd **/
	public static String getSpecifiedDayBefore(String day) {
		return getDelDateStr(day, 1);
	}

	/** 标题前缀：MM月dd日 **/
	public static String getTextTime() {
		return format("MM月dd日", new Date());
	}

	/** 当前时间 yyyy-MM-dd HH:mm **/
	public static String getTime() {
		return getTime(System.currentTimeMillis());
	}

	/** 毫秒 -> yyyy-MM-dd HH:mm **/
	public static String getTime(long time) {
		return format("yyyy-MM-dd HH:mm", new Date(time));
	}

	/** yyyy-MM-dd HH:mm -> 秒 **/
	public static String getTime(String time) {
		Date date = parse("yyyy-MM-dd HH:mm", time);
		if (date == null) {
			return "";
		}
		// Date.getTime is in milliseconds; dividing by 1000 gives whole seconds as text. An
		// unparsable input gives "".
		return String.valueOf(date.getTime() / 1000);
	}

	/**
	 * 选择的时间是否早于当前时间
	 * @param now yyyy-MM-dd HH:mm
	 * @param select yyyy-MM-dd HH:mm
	 * @return true 早于当前时间
	 */
	public static boolean getDateStaus(String now, String select) {
		Date nowDate = parse("yyyy-MM-dd HH:mm", now);
		Date selectDate = parse("yyyy-MM-dd HH:mm", select);
		if (nowDate == null || selectDate == null) {
			// If either time cannot be parsed, the selection is treated as already past.
			return true;
		}
		return selectDate.before(nowDate);
	}

	/** 聊天列表的时间：今天 HH:mm / 昨天 HH:mm / MM-dd HH:mm / yyyy-MM-dd HH:mm **/
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Date date = new Date(time);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return format("yyyy-MM-dd HH:mm", date);
		}
		// Day-of-year is compared only after the years match. A time later than today gives a
		// negative value, which falls through to the MM-dd form.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return "今天 " + format("HH:mm", date);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", date);
		}
		return format("MM-dd HH:mm", date);
	}

	/**
	 * 毫秒（或秒）-> yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime3(String time) {
		long t;
		try {
			t = Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			// Non-numeric text is returned as given.
			return time;
		}
		// 10位及以下是秒
		if (t < 100000000000L) {
			// The threshold of 10^11 separates seconds from milliseconds: 1400000000 becomes
			// 1400000000000.
			t = t * 1000;
		}
		return format("yyyy-MM-dd HH:mm:ss", new Date(t));
	}

	/** 毫秒 -> 日 dd **/
	public static String getTimeDay(long time) {
		return format("dd", new Date(time));
	}

	/** 毫秒 -> yyyy-MM-dd **/
	public static String getTime2(long time) {
		return format("yyyy-MM-dd", new Date(time));
	}

	/** yyyy-MM-dd 减去days天 **/
	public static String getDelDateStr(String date, int days) {
		return getAddDateStr(date, -days);
	}

	/** yyyy-MM-dd 加上days天 **/
	public static String getAddDateStr(String date, int days) {
		Date d = parse("yyyy-MM-dd", date);
		if (d == null) {
			// An unparsable date is returned unchanged.
			return date;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar rolls over the ends of months and years, so adding or subtracting days crosses
		// them.
		c.add(Calendar.DATE, days);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** yyyy-MM-dd 所在周的周一 MM.dd **/
	public static String getFirstDayOfWeek(String date) {
		return format("MM.dd", dayOfWeek(date, Calendar.MONDAY));
	}

	/** yyyy-MM-dd 所在周的周日 MM.dd **/
	public static String getLastDayOfWeek(String date) {
		return format("MM.dd", dayOfWeek(date, Calendar.SUNDAY));
	}

	private static Date dayOfWeek(String date, int day) {
		Calendar c = Calendar.getInstance();
		// With Monday as the first day, setting SUNDAY moves forward to the end of the same week
		// rather than back to the previous Sunday. For a Wednesday, Monday is two days earlier and
		// Sunday four days later.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		Date d = parse("yyyy-MM-dd", date);
		// An unparsable date leaves the calendar at now, so the current week is used.
		if (d != null) {
			c.setTime(d);
		}
		c.set(Calendar.DAY_OF_WEEK, day);
		return c.getTime();
	}
}
