/*
 * Caches app data in one SQLite database: onCreate builds eleven tables from column-name maps via
 * createTableSQL, and the public methods insert, read, update and delete rows by building SQL from
 * table names, map keys and raw clause fragments. In queries and writes, map keys become column
 * names and map values become bound ? arguments. bindWhere is the shared step that turns a map
 * into an and-joined clause plus its matching argument array. Most methods open the database
 * through getReadableDatabase or getWritableDatabase and close it before returning, so no handle
 * stays open between calls. Rows come back as Maps or bean objects, and message_detail text is
 * slash-escaped on write and unescaped on read.
 */
package com.wk.teacher.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.wk.teacher.bean.DayModel;
import com.wk.teacher.bean.MenuModel;
import com.wk.teacher.bean.ScoreReport;
import com.wk.teacher.bean.Table;
import com.wk.teacher.bean.Teacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Shared instance handed out by getInstance; built on the first call with whatever Context
	 * that call passes, and kept in this static field from then on.
	 */
	private static DbHelper mInstance = null;
	private Context context;
	private String strSql = "";

	public DbHelper(Context context) {
		super(context, DbConstant.DB_NAME, null, DbConstant.VERSION);
		this.context = context;
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a helper; later calls get the
	 * first instance even if they pass a different Context, while the public constructor still
	 * allows separate helpers.
	 */
	public static synchronized DbHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DbHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each init method only returns a create-table statement and inserts no rows; they run on
		// the database handed to onCreate.
		db.execSQL(initMessageCache());

		db.execSQL(initGroupListCache());

		db.execSQL(initGroupListIDCache());

		db.execSQL(initMenulListCache());

		db.execSQL(initClassNameCache());

		db.execSQL(initSchoolTable());

		db.execSQL(initCourses());

		db.execSQL(initTestList());

		db.execSQL(initTestListInfo());

		db.execSQL(initTimeListCache());

		db.execSQL(initClassList());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops seven of the eleven tables and rebuilds through onCreate; because every create
		// statement uses if not exists, TEACHER_GROUPLISTID, TEACHER_MENULIST, TEACHER_CLASSLIST
		// and TEACHER_TIMELIST keep their existing rows and columns across a version change.
		db.execSQL("DROP TABLE IF EXISTS TEACHER_MESSAGE");
		db.execSQL("DROP TABLE IF EXISTS TEACHER_GROUPLIST");
		db.execSQL("DROP TABLE IF EXISTS TEST_SCROCE_TABLE");
		db.execSQL("DROP TABLE IF EXISTS CONSTANS_TABLE");
		db.execSQL("DROP TABLE IF EXISTS TEST_NAME_TABLE");
		db.execSQL("DROP TABLE IF EXISTS COURSE_TABLE");
		db.execSQL("DROP TABLE IF EXISTS SCHOOL_TABLE");
		onCreate(db);
	}

	/**
	 * Every key other than the primary key becomes a text column, in the map's iteration order,
	 * and the key column is an autoincrementing integer; the map values are never read.
	 */
	public void createTable(String TABLE_NAME, Map<String, Object> params,
			String key, String indexId1, String indexId2) {
		StringBuffer sql_param = new StringBuffer();
		for (String keys : params.keySet()) {
			if (!keys.equals(key)) {
				sql_param.append(keys + " text,");
			}
		}
		SQLiteDatabase db = getWritableDatabase();
		// Dropping the last character removes the trailing comma. A map holding only the key
		// leaves the buffer empty, and subSequence(0, -1) then throws. Example: keys id and title
		// with key id give (id INTEGER PRIMARY KEY AUTOINCREMENT,title text).
		String sql = "create table if not exists " + TABLE_NAME + "(" + key
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ sql_param.subSequence(0, sql_param.toString().length() - 1)
				+ ")";
		sql = sql + "; CREATE INDEX [index] ON [" + TABLE_NAME + "] ([" + indexId1
				+ "], [" + indexId2 + "])";
		db.execSQL(sql);
		db.close();
	}
	/**
	 * Same statement as the five-argument createTable but returned instead of run, so onCreate can
	 * execute it on the database it is given; SQLiteOpenHelper does not allow getWritableDatabase
	 * to be called from inside onCreate.
	 */
	private  String createTableSQL(String TABLE_NAME, Map<String, Object> params,
			String key, String indexId1, String indexId2) {
		StringBuffer sql_param = new StringBuffer();
		for (String keys : params.keySet()) {
			if (!keys.equals(key)) {
				sql_param.append(keys + " text,");
			}
		}
		String sql = "create table if not exists " + TABLE_NAME + "(" + key
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ sql_param.subSequence(0, sql_param.toString().length() - 1)
				+ ")";
		sql = sql + "; CREATE INDEX [index] ON [" + TABLE_NAME + "] ([" + indexId1
				+ "], [" + indexId2 + "])";
		return sql;
	}
	/**
	 * Only a column named section gets Integer type, so COURSE_TABLE stores sections as numbers
	 * and the order by section asc in the Table query puts 2 before 10, where text comparison
	 * would put '10' first.
	 */
	private  String createTableSQL(String TABLE_NAME, Map<String, Object> params,
			String key) {
		StringBuffer sql_param = new StringBuffer();
		for (String keys : params.keySet()) {
			if (!keys.equals(key)) {
				if(keys.equals("section")){
					sql_param.append(keys + " Integer,");
				}else{
					sql_param.append(keys + " text,");
				}
			}
		}
		String sql = "create table if not exists " + TABLE_NAME + "(" + key
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ sql_param.subSequence(0, sql_param.toString().length() - 1)
				+ ")";
		return sql;
	}
	/**
	 * Builds and runs the same statement as the three-argument createTableSQL, except that section
	 * stays text here; it opens and closes a writable database itself, so it cannot be used from
	 * onCreate.
	 */
	public void createTable(String TABLE_NAME, Map<String, Object> params,
			String key) {
		StringBuffer sql_param = new StringBuffer();
		for (String keys : params.keySet()) {
			if (!keys.equals(key)) {
				sql_param.append(keys + " text,");
			}
		}
		SQLiteDatabase db = getWritableDatabase();
		String sql = "create table if not exists " + TABLE_NAME + "(" + key
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ sql_param.subSequence(0, sql_param.toString().length() - 1)
				+ ")";

		db.execSQL(sql);
		db.close();

	}

	/**
	 * Inserts one row: each key adds a column name and a ? placeholder, and each value a bound
	 * string in the same loop, so keys and arguments line up by position. String.valueOf turns a
	 * null value into the text null.
	 */
	public void CreateData(String TABLE_NAME, Map<String, Object> params) {
		StringBuffer keyString = new StringBuffer();
		StringBuffer valueString = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		for (String keys : params.keySet()) {
			keyString.append(keys + ",");
			valueString.append("?,");
			// message_detail is slash-escaped and then has its doubled quotes folded back, leaving
			// only the slash escapes for sqliteUnescape to undo on read. Example: a_b' becomes
			// a/_b'' and then a/_b'. Its value must be non-null, since toString runs before the
			// try block.
			if (keys.equals("message_detail")) {
				args.add(sqliteEscape(params.get(keys).toString()).replace("''", "'"));
			} else {
				args.add(String.valueOf(params.get(keys)));
			}
		}
		String sql = "insert into " + TABLE_NAME + "("
				+ keyString.subSequence(0, keyString.toString().length() - 1)
				+ ") values("
				+ valueString.subSequence(0, valueString.toString().length() - 1)
				+ ")";
		// Any failure of the insert is swallowed, so callers get no signal that the row was not
		// written; the finally block closes the database either way.
		try {
			getReadableDatabase().execSQL(sql, args.toArray());
		} catch (Exception e) {
		} finally {
			getReadableDatabase().close();
		}
	}

	// 查询
	public List<Map> getdata(String TABLE_NAME, Map<String, Object> params,
			Map<String, Object> fields) {
		// Only the keys of fields are read: each names a column copied into the row map as a
		// string. With a null or empty params map every row comes back unordered; otherwise rows
		// are filtered by and-joined equality and sorted newest message_time first.
		List<Map> list = new ArrayList<Map>();
		String sql = "select * from " + TABLE_NAME;
		String[] args = null;
		if (params != null && params.size() > 0) {
			StringBuffer where = new StringBuffer();
			args = bindWhere(params, where);
			// bindWhere leaves a trailing 'and ', which the length - 4 cut removes. Example:
			// {user_id=7, message_type=2} gives where user_id=? and message_type=? with args [7,
			// 2].
			sql += " where "
					+ where.toString().substring(0, where.toString().length() - 4);
			sql += " order by message_time desc";
		}
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			for (String key : fields.keySet()) {
				if (key.equals("message_detail")) {
					item.put(key,
							sqliteUnescape(cursor.getString(cursor.getColumnIndex(key))));
				} else {
					item.put(key, cursor.getString(cursor.getColumnIndex(key)));
				}
			}
			list.add(item);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	/**
	 * Returns the groups of one user that have a non-empty group_id and a huanxin_group_switch of
	 * 1 or never set. The keys of fields must be among group_id, group_name and group_type, since
	 * only those are selected.
	 */
	public List<Map> getdata(Map<String, Object> fields, String id) {
		List<Map> list = new ArrayList<Map>();

		String sql = "SELECT group_id,group_name,group_type FROM TEACHER_GROUPLISTID "
				+ " where "
				+ " group_id !='' and user_id = ?"
				+ " and (huanxin_group_switch = 1 "
				+ " or huanxin_group_switch is null)";
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			for (String key : fields.keySet()) {
				item.put(key, cursor.getString(cursor.getColumnIndex(key)));
			}
			list.add(item);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	/**
	 * head and tail are pasted straight into the where clause, and args fill their ? placeholders
	 * in order, so the placeholder count must equal args.length. Results are always sorted by
	 * message_time descending, so the table needs that column.
	 */
	public List<Map> getdataMore(String TABLE_NAME, String head, String tail,
			Map<String, Object> fields, String... args) {
		List<Map> list = new ArrayList<Map>();
		String sql = "select * from " + TABLE_NAME + " where ";
		sql += head + tail;
		sql += " order by message_time desc";
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			for (String key : fields.keySet()) {
				if (key.equals("message_detail")) {
					item.put(key,
							sqliteUnescape(cursor.getString(cursor.getColumnIndex(key))));
				} else {
					item.put(key, cursor.getString(cursor.getColumnIndex(key)));
				}
			}
			list.add(item);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	/**
	 * Same as the three-argument getdata but without the message_time ordering, so it also works
	 * on tables that lack that column.
	 */
	public List<Map> getdataNull(String TABLE_NAME, Map<String, Object> params,
			Map<String, Object> fields) {
		List<Map> list = new ArrayList<Map>();
		String sql = "select * from " + TABLE_NAME;
		String[] args = null;
		if (params != null && params.size() > 0) {
			StringBuffer where = new StringBuffer();
			args = bindWhere(params, where);
			sql += " where "
					+ where.toString().substring(0, where.toString().length() - 4);
		}
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			for (String key : fields.keySet()) {
				if (key.equals("message_detail")) {
					item.put(key,
							sqliteUnescape(cursor.getString(cursor.getColumnIndex(key))));
				} else {
					item.put(key, cursor.getString(cursor.getColumnIndex(key)));
				}
			}
			list.add(item);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	/**
	 * Like getdataMore but with no bound arguments and no ordering; head and tail must carry their
	 * values inline and contain no ? placeholders.
	 */
	public List<Map> getdataMoreNull(String TABLE_NAME, String head, String tail,
			Map<String, Object> fields) {
		List<Map> list = new ArrayList<Map>();
		String sql = "select * from " + TABLE_NAME + " where ";
		sql += head + tail;
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			for (String key : fields.keySet()) {
				if (key.equals("message_detail")) {
					item.put(key,
							sqliteUnescape(cursor.getString(cursor.getColumnIndex(key))));
				} else {
					item.put(key, cursor.getString(cursor.getColumnIndex(key)));
				}
			}
			list.add(item);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	/**
	 * Reads the data blob of the matching rows. The loop overwrites data on each row, so the last
	 * match wins, and null comes back when nothing matches. params must be non-empty, or the
	 * length - 4 cut on an empty clause throws.
	 */
	public byte[] getdata_img(String TABLE_NAME, Map<String, Object> params) {
		byte[] data = null;
		StringBuffer where = new StringBuffer();
		String[] args = bindWhere(params, where);
		String sql = "select data from " + TABLE_NAME
				+ " where "
				+ where.toString().substring(0, where.toString().length() - 4);
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			data = cursor.getBlob(cursor.getColumnIndex("data"));
		}
		cursor.close();
		getReadableDatabase().close();
		return data;
	}

	// updata
	public void updateData(String TABLE_NAME, Map<String, Object> values,
			Map<String, Object> params) {
		// Builds col=? pairs from values and an and-joined where clause from params, then appends
		// the where arguments after the set arguments so they follow the placeholder order.
		// Example: values {name=x} and params {id=3} give update T set name=? where id=? with args
		// [x, 3].
		StringBuffer where = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		for (String keys : values.keySet()) {
			where.append(keys + "=?,");
			// Stores message_detail with the same slash escaping as CreateData, so the read
			// methods can unescape it.
			if (keys.equals("message_detail")) {
				args.add(sqliteEscape(values.get(keys).toString()).replace("''", "'"));
			} else {
				args.add(String.valueOf(values.get(keys)));
			}
		}
		StringBuffer where_t = new StringBuffer();
		for (String arg : bindWhere(params, where_t)) {
			args.add(arg);
		}
		// The set list drops its trailing comma and the where list its trailing 'and '; an empty
		// values or params map makes one of these cuts throw.
		String sql = "update "
				+ TABLE_NAME
				+ " set "
				+ where.toString().substring(0, where.toString().length() - 1)
				+ " where "
				+ where_t.toString()
						.substring(0, where_t.toString().length() - 4);
		getWritableDatabase().execSQL(sql, args.toArray());
		getWritableDatabase().close();
	}

	// deleteRow
	public void deleteRow(String TABLE_NAME, Map<String, Object> params) {
		StringBuffer where = new StringBuffer();
		// Deletes every row that matches all the params pairs; params must be non-empty.
		String[] args = bindWhere(params, where);
		String sql = "delete from "
				+ TABLE_NAME
				+ " where "
				+ where.toString().substring(0, where.toString().length() - 4);
		getWritableDatabase().execSQL(sql, args);
		getReadableDatabase().close();
	}
	
	/**
	 * Empties the table but keeps its schema; does the same as deleteRowAll.
	 */
	public void deleteAllRow(String TABLE_NAME) {
		String sql = "delete from "+TABLE_NAME;
		getWritableDatabase().execSQL(sql);
		getReadableDatabase().close();
	}

	public void deleteRowAll(String TABLE_NAME) {
		String sql = "delete from " + TABLE_NAME;
		getWritableDatabase().execSQL(sql);
		getReadableDatabase().close();
	}

	/**
	 * Shared by the query, update and delete methods. For each key it appends key=? and, and
	 * stores the value as a string in the same iteration, so placeholder i always pairs with
	 * args[i], even for a HashMap. Callers cut the final four characters ('and ') off the clause.
	 * Null values become the text null and so match only that literal string.
	 */
	private static String[] bindWhere(Map<String, Object> params,
			StringBuffer where) {
		String[] args = new String[params.size()];
		int i = 0;
		for (String keys : params.keySet()) {
			where.append(keys + "=? and ");
			args[i++] = String.valueOf(params.get(keys));
		}
		return args;
	}

	public static String sqliteEscape(String keyWord) {
		// Slashes are doubled first; done later, this step would also double the slashes the other
		// replacements add. Example: a/_ becomes a//_ and then a///_, and sqliteUnescape turns
		// that back into a/_.
		keyWord = keyWord.replace("/", "//");
		keyWord = keyWord.replace("'", "''");
		keyWord = keyWord.replace("[", "/[");
		keyWord = keyWord.replace("]", "/]");
		keyWord = keyWord.replace("%", "/%");
		keyWord = keyWord.replace("&", "/&");
		keyWord = keyWord.replace("_", "/_");
		keyWord = keyWord.replace("(", "/(");
		keyWord = keyWord.replace(")", "/)");
		keyWord = keyWord.replace("<", "/<");
		keyWord = keyWord.replace(">", "/>");
		keyWord = keyWord.replace("*", "/*");
		keyWord = keyWord.replace("~", "/~");
		keyWord = keyWord.replace("@", "/@");
		keyWord = keyWord.replace("#", "/#");
		keyWord = keyWord.replace("$", "/$");
		keyWord = keyWord.replace("^", "/^");
		keyWord = keyWord.replace("+", "/+");
		keyWord = keyWord.replace("|", "/|");
		keyWord = keyWord.replace("{", "/{");
		keyWord = keyWord.replace("}", "/}");
		keyWord = keyWord.replace(":", "/:");
		keyWord = keyWord.replace(";", "/;");
		keyWord = keyWord.replace("}", "/}");
		keyWord = keyWord.replace("】", "/】");
		keyWord = keyWord.replace("【", "/【");
		// The two-character ellipsis gets one slash in front; sqliteUnescape strips that slash
		// together with the first character's escape, leaving both characters intact.
		keyWord = keyWord.replace("……", "/……");
		keyWord = keyWord.replace("￥", "/￥");
		keyWord = keyWord.replace("—", "/—");
		return keyWord;
	}

	/** Undoes sqliteEscape: "}" drops the two slashes its doubled line put before it, every other escaped character its one. */
	public static String sqliteUnescape(String keyWord) {
		return keyWord.replace("//}", "}").replaceAll("/(.)", "$1");
	}

	/**
	 * 查询指定日期、班级和id的记录是否存在,true 代表不存在, false 代表已存在
	 */
	public boolean findId(String day_time, String tabname, String class_id,
			String id) {
		// The loop keeps the day_time of the last matching row, and TextUtils.isEmpty treats both
		// no row (null) and an empty stored day_time as not found.
		String sql = "select * from " + tabname + " where day_time = ? "
				+ "and class_id = ? " + "and id = ?";
		String found = null;
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(day_time),
						String.valueOf(class_id), String.valueOf(id) });

		while (cursor.moveToNext()) {
			found = cursor.getString(cursor.getColumnIndex("day_time"));
		}
		if (TextUtils.isEmpty(found)) {
			cursor.close();
			getReadableDatabase().close();
			return true;
		} else {
			cursor.close();
			getReadableDatabase().close();
			return false;
		}
	}

	/**
	 * Like findId without the id filter. It reads column 1 of select *, which in TEACHER_TIMELIST
	 * as created here is day_time, after keyid at index 0. Returns true when no row matches.
	 */
	public boolean findTimeId(String day_time, String tabname, String class_id) {
		String sql = "select * from " + tabname + " where day_time = ? "
				+ "and class_id = ?";
		String found = null;
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(day_time), String.valueOf(class_id) });
		while (cursor.moveToNext()) {
			found = cursor.getString(1);
		}
		if (TextUtils.isEmpty(found)) {
			cursor.close();
			getReadableDatabase().close();
			return true;
		} else {
			cursor.close();
			getReadableDatabase().close();
			return false;
		}
	}

	/**
	 * 查询指定星期和班级的日期记录
	 */
	public List<MenuModel> findTimeListTab(String tabname, String day_week,
			String class_id) {
		// Maps each row for that week and class to a MenuModel holding day_time, day_week and
		// logo, so the table must have all three columns.
		String sql = "select * from " + tabname + " where day_week = ?"
				+ " and class_id = ?";
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(day_week), String.valueOf(class_id) });
		List<MenuModel> list = new ArrayList<MenuModel>();
		while (cursor.moveToNext()) {
			MenuModel menuModel = new MenuModel();
			menuModel.setDay_time(cursor.getString(cursor
					.getColumnIndex("day_time")));
			menuModel.setDay_week(cursor.getString(cursor
					.getColumnIndex("day_week")));
			menuModel.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
			list.add(menuModel);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	public List<DayModel> findAllListTab(String tabname, String day_week,
			String class_id) {
		// dinner_start is a text column, so times are ordered character by character, e.g. 07:30
		// before 11:00.
		String sql = "select * from " + tabname + " " + "where  day_week = ?"
				+ " and class_id = ?"
				+ " order by dinner_start";
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(day_week), String.valueOf(class_id) });
		List<DayModel> data = new ArrayList<DayModel>();
		while (cursor.moveToNext()) {
			DayModel dayModel = new DayModel();
			String food_image = cursor.getString(cursor
					.getColumnIndex("food_image"));
			// food_image holds image entries joined by ';', which are split here into the array; a
			// null food_image throws here.
			dayModel.setFood_list(food_image.split(";"));
			dayModel.setId(cursor.getString(cursor.getColumnIndex("id")));
			dayModel.setRecipe_name(cursor.getString(cursor
					.getColumnIndex("recipe_name")));
			dayModel.setDinner_start(cursor.getString(cursor
					.getColumnIndex("dinner_start")));
			dayModel.setDinner_end(cursor.getString(cursor
					.getColumnIndex("dinner_end")));
			dayModel.setDay_time(cursor.getString(cursor
					.getColumnIndex("day_time")));
			dayModel.setDay_week(cursor.getString(cursor
					.getColumnIndex("day_week")));
			data.add(dayModel);
		}
		cursor.close();
		getReadableDatabase().close();
		return data;
	}

	public List<MenuModel> findTimeListTabAll(String tabname, String day_time,
			String class_id) {
		// Matches rows whose day_week contains day_time with every space removed, e.g. 'Mon day'
		// becomes the pattern %Monday%; unlike findTimeListTab, this is a substring match.
		String sql = "select * from " + tabname + " where class_id = ?"
				+ " and day_week like ? ";
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(class_id),
						"%" + day_time.replaceAll(" ", "") + "%" });
		List<MenuModel> list = new ArrayList<MenuModel>();
		while (cursor.moveToNext()) {
			MenuModel menuModel = new MenuModel();
			menuModel.setDay_time(cursor.getString(cursor
					.getColumnIndex("day_time")));
			menuModel.setDay_week(cursor.getString(cursor
					.getColumnIndex("day_week")));
			menuModel.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
			list.add(menuModel);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	// cheakDataIsExist
	public boolean cheakDataIsExist(String TABLE_NAME, Map<String, Object> params) {
		// True as soon as one row matches all params pairs; moveToFirst avoids reading any further
		// rows.
		boolean dataIsExist = false;
		StringBuffer where = new StringBuffer();
		String[] args = bindWhere(params, where);
		String sql = "select * from " + TABLE_NAME + " where "
				+ where.toString().substring(0, where.toString().length() - 4);
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		if (cursor.moveToFirst())
			dataIsExist = true;
		cursor.close();
		getReadableDatabase().close();
		return dataIsExist;
	}

	public String getLineDbData(String TABLE_NAME, Map<String, Object> params,
			String str) {
		// Returns the str column of the first matching row, or an empty string when none match;
		// str is pasted into the select list, so it must be a real column name.
		String strTemp = "";
		StringBuffer where = new StringBuffer();
		String[] args = bindWhere(params, where);
		String sql = "select " + str + " from " + TABLE_NAME + " where "
				+ where.toString().substring(0, where.toString().length() - 4);
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		if (cursor.moveToNext()) {
			strTemp = cursor.getString(cursor.getColumnIndex(str));
		}
		cursor.close();
		getReadableDatabase().close();
		return strTemp;
	}

	public void uPDbdata(String tableName, Map<String, Object> params,
			Map<String, Object> whereTemp) {
		// Same statement shape as updateData, but every value, message_detail included, is stored
		// as plain String.valueOf text. The ' ,' separator leaves 'a=? ,b=? ' once the final comma
		// is cut, which SQLite accepts.
		StringBuffer where = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		for (String keys : params.keySet()) {
			where.append(keys + "=? ,");
			args.add(String.valueOf(params.get(keys)));
		}
		StringBuffer where_t = new StringBuffer();
		for (String arg : bindWhere(whereTemp, where_t)) {
			args.add(arg);
		}
		String sql = "update "
				+ tableName
				+ " set "
				+ where.toString().substring(0, where.toString().length() - 1)
				+ " where "
				+ where_t.toString()
						.substring(0, where_t.toString().length() - 4);

		getWritableDatabase().execSQL(sql, args.toArray());

		getWritableDatabase().close();
	}

	public List<Table> getdata(String TABLE_NAME, Map<String, Object> params) {
		// Builds timetable rows ordered by section. StringBuilder.append turns a null course,
		// start_time or day into the text null, while section is read with getInt.
		List<Table> list = new ArrayList<Table>();
		StringBuffer where = new StringBuffer();
		String[] args = bindWhere(params, where);
		String sql = "select course,start_time,day,section from " + TABLE_NAME
				+ " where ";
		sql += where.toString().substring(0, where.toString().length() - 4)
				+ " order by section asc";
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Table item = new Table();
			item.setName(new StringBuilder().append(
					cursor.getString(cursor.getColumnIndex("course"))).toString());
			item.setTime_quantum_start(new StringBuilder().append(
					cursor.getString(cursor.getColumnIndex("start_time")))
					.toString());
			item.setSection(cursor.getInt(cursor.getColumnIndex("section")));
			item.setDay(new StringBuilder().append(
					cursor.getString(cursor.getColumnIndex("day"))).toString());
			list.add(item);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	// 获取星期 的 天数date 及 week
	public List<Map> getWeekdata(String TABLE_NAME, Map<String, Object> params) {
		// Returns one map per matching row holding only its day and week values; params must be
		// non-empty.
		List<Map> list = new ArrayList<Map>();
		StringBuffer where = new StringBuffer();
		String[] args = bindWhere(params, where);
		String sql = "select day,week from " + TABLE_NAME + " where ";
		sql += where.toString().substring(0, where.toString().length() - 4);
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("day", cursor.getString(cursor.getColumnIndex("day")));
			item.put("week", cursor.getString(cursor.getColumnIndex("week")));
			list.add(item);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	// 获取考试列表字段
	public List<Map> getTestListAllData(String TABLE_NAME, String name,
			String id, String WHERE_TEMP) {
		List<Map> list = new ArrayList<Map>();
		// name and id are both column names in the select list and keys in each result map.
		// WHERE_TEMP follows the table name with no space added, so it must be empty or start with
		// one, e.g. ' where class_id=3'; no arguments are bound.
		String sql = "select " + name + "," + id + " from " + TABLE_NAME
				+ WHERE_TEMP;
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(name, cursor.getString(cursor.getColumnIndex(name)));
			item.put(id, cursor.getString(cursor.getColumnIndex(id)));
			list.add(item);
		}
		cursor.close();
		getReadableDatabase().close();
		return list;
	}

	/**
	 * 获取数据库某个字段所有的值
	 */
	public ArrayList<String> getDataColumn(String TABLE_NAME, String DbColum,
			Map<String, Object> params) {
		// Collects the distinct values of one column over the rows matching params; the query
		// removes duplicates, not this loop.
		ArrayList<String> array = new ArrayList<String>();
		StringBuffer where = new StringBuffer();
		String[] args = bindWhere(params, where);
		String sql = "select distinct " + DbColum + " from " + TABLE_NAME
				+ " where ";
		sql += where.toString().substring(0, where.toString().length() - 4);
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			array.add(cursor.getString(cursor.getColumnIndex(DbColum)));
		}
		return array;
	}

	/**
	 * 获取当前手机所拥有的成绩
	 */
	public List<ScoreReport> getScoreReportData(String TABLE_NAME,
			Map<String, Object> params) {
		// Each field is concatenated with an empty string, so a null score, name, number or rank
		// becomes the text null. Rows are sorted by serial_no.
		List<ScoreReport> dataList = new ArrayList<ScoreReport>();
		StringBuffer where = new StringBuffer();
		String[] args = bindWhere(params, where);
		String sql = "select * from " + TABLE_NAME + " where ";
		sql += where.toString().substring(0, where.toString().length() - 4);
		sql += " order by serial_no asc";
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			ScoreReport scoreReport = new ScoreReport();
			scoreReport.setScore(cursor.getString(cursor
					.getColumnIndex("score")) + "");
			scoreReport.setStudent_name(cursor.getString(cursor
					.getColumnIndex("student_name")) + "");
			scoreReport.setStudent_no(cursor.getString(cursor
					.getColumnIndex("student_no")) + "");
			scoreReport.setRank(cursor.getString(cursor.getColumnIndex("rank"))
					+ "");
			dataList.add(scoreReport);
		}
		cursor.close();
		getReadableDatabase().close();
		return dataList;
	}

	/**
	 * searcher数据库查询
	 */
	public List<Teacher> findSearcher(String tabName, Map<String, Object> searchKeys) {
		// Builds an or-joined like filter in which any key may contain its value anywhere. ' or '
		// is also four characters, so the same length - 4 cut removes it. Example: {user_name=ab,
		// user_mobile=13} gives user_name like ? or user_mobile like ? with args [%ab%, %13%]. A
		// null or empty map returns every row.
		List<Teacher> data = new ArrayList<Teacher>();
		String sql = "select * from " + tabName;
		String[] args = null;
		if (searchKeys != null && searchKeys.size() > 0) {
			StringBuffer where = new StringBuffer();
			args = new String[searchKeys.size()];
			int i = 0;
			for (String keys : searchKeys.keySet()) {
				where.append(keys + " like ?" + " or ");
				args[i++] = "%" + searchKeys.get(keys) + "%";
			}
			sql += " where "
					+ where.toString().substring(0,
							where.toString().length() - 4);
		}
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Teacher teacher = new Teacher();
			teacher.setUser_name(cursor.getString(cursor
					.getColumnIndex("user_name")));
			// The user_icon column fills the bean's user_defined_avatar.
			teacher.setUser_defined_avatar(cursor.getString(cursor
					.getColumnIndex("user_icon")));
			teacher.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
			teacher.setUser_type(cursor.getString(cursor.getColumnIndex("user_type")));
			data.add(teacher);
		}
		cursor.close();
		getReadableDatabase().close();
		return data;
	}

	private String initMenulListCache() {
		// LinkedHashMap keeps insertion order, and that order becomes the column order. The second
		// class_id put only overwrites the first entry, so the table gets one class_id column. id
		// is not the key here and becomes a text column beside keyid.
		Map<String, Object> paramsH = new LinkedHashMap<>();
		paramsH.put("id", null);
		paramsH.put("class_id", null);
		paramsH.put("dinner_start", null);
		paramsH.put("dinner_end", null);
		paramsH.put("recipe_name", null);
		paramsH.put("food_image", null);
		paramsH.put("day_time", null);
		paramsH.put("day_week", null);
		paramsH.put("class_id", null);
		paramsH.put("class_name", null);
		return createTableSQL("TEACHER_MENULIST", paramsH, "keyid","","");
	}

	private String initTimeListCache() {
		// The repeated class_id adds no second column. The resulting order, keyid, day_time, logo,
		// class_id, day_week, is what findTimeId's column index 1 relies on.
		Map<String, Object> paramsH = new LinkedHashMap<>();
		paramsH.put("day_time", null);
		paramsH.put("logo", null);
		paramsH.put("class_id", null);
		paramsH.put("day_week", null);
		paramsH.put("class_id", null);
		return createTableSQL("TEACHER_TIMELIST", paramsH, "keyid","","");
	}

	private String  initClassNameCache() {
		Map<String, Object> paramsH = new LinkedHashMap<>();
		paramsH.put("id", null);
		paramsH.put("classname", null);
		return createTableSQL("TEACHER_CLASSLIST", paramsH, "keyid");
	}

	private String  initMessageCache() {
		// message_detail here is the column that CreateData and updateData escape and the read
		// methods unescape.
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("user_id", null);
		params.put("message_id", null);
		params.put("message_name", null);
		params.put("message_icon", null);
		params.put("message_num", null);
		params.put("message_detail", null);
		params.put("message_time", null);
		params.put("message_type", null);
		params.put("message_customer", null);
		return createTableSQL("TEACHER_MESSAGE", params, "keyid", "user_id",
                "message_id");
	}

	private String  initGroupListCache() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("log_id", null);
		params.put("user_id", null);
		params.put("user_name", null);
		params.put("user_icon", null);
		params.put("user_mobile", null);
		params.put("user_type", null);
		params.put("student_id", null);
		params.put("student_name", null);
		params.put("course_name", null);
		params.put("position", null);
		params.put("family_role_customer", null);
		params.put("family_role_name", null);
		return createTableSQL("TEACHER_GROUPLIST", params, "keyid", "log_id",
                "user_id");
	}

	private String  initGroupListIDCache() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("group_id", null);
		params.put("user_id", null);
		params.put("group_name", null);
		params.put("position_name", null);
		params.put("group_type", null);
		params.put("huanxin_group_switch", null);
		return createTableSQL("TEACHER_GROUPLISTID", params, "keyid");
	}

	private String  initSchoolTable() {
		// id is the key, so it becomes the autoincrement integer column and the remaining seven
		// become text.
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("id", null);
		params.put("class_id", null);
		params.put("school_id", null);
		params.put("day", null);
		params.put("week", null);
		params.put("from_time", null);
		params.put("to_time", null);
		params.put("update_time", null);
		return createTableSQL("SCHOOL_TABLE", params, "id");
	}

	private String  initCourses() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("id", null);
		params.put("class_id", null);
		params.put("school_id", null);
		params.put("day", null);
		params.put("course", null);
		params.put("from_time", null);
		params.put("start_time", null);
		// createTableSQL reads only keys, so the -1 value is never used; the key name section is
		// what gives this table its Integer column.
		params.put("section", -1);
		return createTableSQL("COURSE_TABLE", params, "id");
	}

	private String  initTestList() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("id", null);
		params.put("title", null);
		params.put("update_time", null);
		params.put("class_id", null);
		params.put("school_id", null);
		return createTableSQL("TEST_NAME_TABLE", params, "id");
	}

	private String  initTestListInfo() {
		// The key column id is not in the map, so it is added as the autoincrement column in front
		// of these ten text columns.
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("user_id", null);
		params.put("serial_no", null);
		params.put("class_id", null);
		params.put("school_id", null);
		params.put("report_id", null);
		params.put("student_name", null);
		params.put("student_no", null);
		params.put("course_name", null);
		params.put("score", null);
		params.put("rank", null);
		return createTableSQL("TEST_SCROCE_TABLE", params, "id");
	}
	private String  initClassList() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("class_id", null);
		params.put("class_name", null);
		params.put("school_id", null);
		params.put("user_id", null);
		return createTableSQL("CONSTANS_TABLE", params, "id");
	}

	public String findStudent(String myTab, String student_id) {
		// Returns the user_id of the last row whose student_id matches, or an empty string when
		// none does.
		String sql = " select * from " + myTab + " where student_id = ?";
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(student_id) });
		String main_user_id = "";
		while (cursor.moveToNext()) {
			main_user_id = cursor.getString(cursor.getColumnIndex("user_id"));
		}
		cursor.close();
		getReadableDatabase().close();
		return main_user_id;
	}

	/**
	 * Same check as findTimeId, but it reads day_time by name rather than by position, so it works
	 * for any table with these columns.
	 */
	public boolean findClassId(String day_time, String tabname, String class_id) {
		String sql = "select * from " + tabname + " where day_time = ?"
				+ " and class_id = ?";
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(day_time), String.valueOf(class_id) });
		String found = null;
		while (cursor.moveToNext()) {
			found = cursor.getString(cursor.getColumnIndex("day_time"));
		}
		if (TextUtils.isEmpty(found)) {
			cursor.close();
			getReadableDatabase().close();
			return true;
		} else {
			cursor.close();
			getReadableDatabase().close();
			return false;
		}
	}

	public void deletetab(String day_time, String tabname, String class_id) {
		String sql = "delete  from " + tabname + " where day_time = ?"
				+ " and class_id = ?";
		// Deletes every row for that day and class through getReadableDatabase, which
		// SQLiteOpenHelper normally returns open for writing, then closes it.
		getReadableDatabase().execSQL(sql,
				new Object[] { String.valueOf(day_time), String.valueOf(class_id) });
		getReadableDatabase().close();
	}

}
