/*
 * Checks DbHelper against Robolectric's SQLite. Timetable rows are written as column-name maps,
 * read back as Table beans filtered by a where map, tested for existence and deleted. The
 * menu-date lookup is also checked before and after a row is stored.
 */
package com.wk.teacher.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.wk.teacher.bean.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	@Test
	public void timetableRowsAreWrittenAndReadBackInSectionOrder() {
		// getInstance hands out the singleton, which SchoolTableJobsTest.reset clears by
		// reflection between tests.
		DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
		// Section 2 is inserted before section 1, so reading section 1 first shows an ordering by
		// section, not by insertion.
		for (int section : new int[] { 2, 1 }) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("class_id", "c1");
			row.put("school_id", "s1");
			row.put("day", "3");
			row.put("course", "数学" + section);
			row.put("from_time", "2026-12-07");
			// Section 1 gives "08:00" and section 2 gives "09:00".
			row.put("start_time", "0" + (7 + section) + ":00");
			row.put("section", section);
			db.CreateData(DbConstant.COURSE_TABLE, row);
		}
		Map<String, Object> where = new LinkedHashMap<>();
		where.put("class_id", "c1");
		where.put("from_time", "2026-12-07");
		// Only rows matching every entry of the where map are returned, here both inserted rows.
		List<Table> tables = db.getdata(DbConstant.COURSE_TABLE, where);
		assertEquals(2, tables.size());
		assertEquals("数学1", tables.get(0).getName());
		assertEquals(1, tables.get(0).getSection());
		assertEquals("09:00", tables.get(1).getTime_quantum_start());
		assertTrue(db.cheakDataIsExist(DbConstant.COURSE_TABLE, where));

		// Deleting with the same where map removes both rows, so the existence check turns false.
		db.deleteRow(DbConstant.COURSE_TABLE, where);
		assertFalse(db.cheakDataIsExist(DbConstant.COURSE_TABLE, where));
	}

	/** findClassId answers true when the class has no menu of that date, false once it has one. */
	@Test
	public void aMenuDateIsFoundOnlyOnceStored() {
		DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
		// true means no menu of that date is stored yet for the class.
		assertTrue(db.findClassId("2026-12-07", "TEACHER_MENULIST", "c1"));
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("class_id", "c1");
		row.put("day_time", "2026-12-07");
		db.CreateData("TEACHER_MENULIST", row);
		assertFalse(db.findClassId("2026-12-07", "TEACHER_MENULIST", "c1"));
	}
}
