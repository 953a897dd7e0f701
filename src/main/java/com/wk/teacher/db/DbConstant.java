/*
 * Names the local database file, its schema version (2), six table names and four shared column
 * names for the teacher's profile, courses, school, constants, test names and scores. Each
 * table-name string equals its constant name, including the spellings CONSTANS and SCROCE.
 */
package com.wk.teacher.db;

public class DbConstant {
	/**数据库名字**/
	public static final String DB_NAME="zxt_teachers.db";
	/**数据库版本**/
	public static final int VERSION=2;
	/**老师的基本信息**/
	public static final String TEACHER_MESSAGE="TEACHER_MESSAGE";
	/**老师的课程信息**/
	public static final String COURSE_TABLE="COURSE_TABLE";
	/**老师的校园信息**/
	public static final String SCHOOL_TABLE="SCHOOL_TABLE";
	/**老师的常量信息**/
	public static final String CONSTANS_TABLE="CONSTANS_TABLE";
	/**老师得考试名称**/
	public static final String TEST_NAME_TABLE="TEST_NAME_TABLE";
	/**老师得成绩表**/
	public static final String TEST_SCROCE_TABLE="TEST_SCROCE_TABLE";
	/**user_id**/
	public static final String  USER_ID="user_id";
	/**class_id**/
	public static final String  CLASS_ID="class_id";
	/**class_name**/
	public static final String  CLASS_NAME="class_name";
	/**school_id**/
	public static final String  SCHOOL_ID="school_id";
}
