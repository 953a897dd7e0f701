package com.wk.teacher.config;

import android.os.Environment;

/**
 * 常量接口：接口地址和本地文件夹。实现它的类直接使用这些常量。
 */
public interface Cons {

	/** 本地图片文件夹（头像、temp.JPEG、下载的图片） **/
	String SDPATH = Environment.getExternalStorageDirectory().getPath()
			+ "/ParentsAssistant/image/";
	/** 应用根文件夹（拍照图片，APP/ 下放安装包） **/
	String ROOT_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/ParentsAssistant/";

	/** 老师账号登录 90001 **/
	String TEACHER_ACCOUNT_LOGIN = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/login/";
	/** 用户注册 90004 **/
	String USER_REGISTER_URL = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/register/";
	/** 获取手机验证码 **/
	String GET_CODE_BY_MOBILE_URL = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/getCodeByMobile/";
	/** 找回密码 **/
	String retrieveTeacherPassword = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/retrievePassword/";
	/** 修改密码 90002 **/
	String MODIFY_TEACHER_PASSWORD_URL = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/modifyPassword/";
	/** 修改老师信息（姓名、性别、头像） 90003 **/
	String MODIFY_TEACHER_INFO_URL = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/modifyInfo/";
	/** 老师详情 **/
	String GET_TEACHER_DETAILS = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/getTeacherDetails/";
	/** 学生详情 **/
	String GET_STUDENT_DETAILS = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Student/getStudentDetails/";
	/** 搜索学校 50000 **/
	String SEARCH_SCHOOL_AND_PAGING = TestNetConfig.getOpenApi() + "api2.php/MobileApp/School/searchSchoolAndPaging/";
	/** 老师申请加入学校 **/
	String TEACHER_APPLY_JOIN_URL = TestNetConfig.getOpenApi() + "api2.php/MobileApp/School/teacherApplyJoin/";
	/** 老师端最新版本 **/
	String TEACHER_LASTER_VERSION_URL = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Version/teacherLastVersion/";
	/** 老师基本数据（学校、权限、未读通知） 10019 **/
	String getBaseData = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/getBaseData/";
	/** 老师所在学校的部门信息 40005 **/
	String GET_DEPARTMENT_INFO_TEACHER_URL = TestNetConfig.getOpenApi()
			+ "api.php/SchoolDepartment/Department/getDepartmentFrameInfoForTeacher";
	/** 老师所在学校的年级班级信息 40006 **/
	String GET_CLASS_FRAME_INFO_TEACHER_URL = TestNetConfig.getOpenApi()
			+ "SchoolClass/Class/getClassFrameInfoForTeacher";
	/** 老师的班级列表 30033 **/
	String getClassList = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Teacher/getClassList/";
	/** 老师的班级群列表 30001 **/
	String getGroupClassListByTeacher = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Group/getGroupClassListByTeacher/";
	/** 老师的部门群列表 30002 **/
	String getGroupDepartmentListByTeacher = TestNetConfig.getOpenApi()
			+ "api2.php/MobileApp/Group/getGroupDepartmentListByTeacher/";
	/** 聊天中监护人信息 30003 **/
	String getGuardianInfoChat = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Group/getGuardianInfoChat/";
	/** 班级群开关 30004 **/
	String groupSwitch = TestNetConfig.getOpenApi() + "api2.php/MobileApp/Group/groupSwitch/";
}
