/*
 * Holds open-API endpoint URLs for class, school, team, department, permission, timetable and
 * score lookups. Each is built once at class load by appending a path to the base from
 * TestNetConfig. Int ids sit beside them (50001–50003, 50016–50019), none of which repeat in
 * NotifUrlPath.
 */
package com.wk.teacher.config;

public class ContanctsUrlPath {
	/**
	 * Declared first so it is set before the fields below read it during static initialisation;
	 * since getOpenApi() is a call, these strings are not compile-time constants.
	 */
	public final static String Service = TestNetConfig.getOpenApi();
	/** 获得老师设置的班级信息 **/
	public final static String getTeacherGetClass = Service
			+ "SchoolClass/Class/getClassFrameInfoForTeacher";
	/** 获取老师学校信息**/
	public final static String getSchoolInfo=Service+"/api.php/SchoolBasicInfo/Basic/getSchoolInfo";
	/** 获取主学通团队信息**/
	public final static String getTeamInfo=Service+"/api.php/SchoolBasicInfo/Basic/getZhuxuetongTeamInfo";
	
	/** 获得部门信息 **/
	public final static String getDepartmentInfo = Service
			+ "/api.php/SchoolDepartment/Department/getDepartmentFrameInfoForTeacher";
	/** 用户权限 **/
	public final static String getUserAccess = Service + "/Role/Api/queryAccessByUser";// 根据userID获取用户权限
	
	/**
	 * Request ids for the class, school, team and department lookups; keep new ids clear of those
	 * in NotifUrlPath.
	 */
	public static final int getTeacherGetClassId=50016;
	public static final int getSchoolInfoId=50017;
	public static final int getTeamInfoId=50018;
	public static final int getDepartmentInfoId=50019;

	public final static String getUserSchoolID = Service
			+ "/api.php/SchoolDepartment/SchoolTeacher/getTeacherAllSchoolInfo";// 获取用户学校
	// 根据班级id和时间获取用户上课情况
	public final static String getSchoolTable = Service + "api2.php/MobileApp/CourseReport/getCoursebyweek";
	// 根据班级，科目获取成绩列表
	public final static String getScoreByClass =Service+ "/api2.php/MobileApp/ScoreReport/getScoreByClass/";
	
	public final static String getTestList =Service+ "/api2.php/MobileApp/ScoreReport/gettestlist/";

	public static final int getSchoolTableID = 50001;
	public static final int getScoreByClassID = 50002;
	public static final int getTestListID = 50003;
	

}
