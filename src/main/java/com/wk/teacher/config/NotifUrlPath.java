/*
 * Collects the notification-service URLs the teacher app calls: badge state, sending homework,
 * guardian, teacher and team notices, querying and deleting them, the notification centre, school
 * notice history and the recipe feed. Every URL but getRecipe is the open-API base from
 * TestNetConfig plus the shared Api segment plus an action path, computed once at class load. Int
 * ids sit beside the URLs, most in a 500xx range shared with ContanctsUrlPath and a few in 200xx.
 * No id value repeats across the two classes.
 */
package com.wk.teacher.config;

public class NotifUrlPath {
	public final static String Service = TestNetConfig.getOpenApi();
	/**
	 * Has no leading slash because each base URL in TestNetConfig already ends in one, so
	 * getTeacherNotifState becomes the base followed by api.php/Notification/State/teacherSchool.
	 */
	public final static String Api = "api.php/Notification";
	/** 老师学校角标请求链接 **/
	public final static String getTeacherNotifState = Service + Api
			+ "/State/teacherSchool";
	/** 老师其他角标请求链接 **/
	public final static String getTeacherOtherNotifState = Service + Api
			+ "/State/teacherOthers";
	/** 老师发送作业通知链接 **/
	public final static String sendHomework = Service + Api + "/Homework/send";
	/** 老师发送家长通知链接 **/
	public final static String sendGuardianNotif = Service + Api
			+ "/Guardian/send";
	/** 老师发送老师通知链接 **/
	public final static String sendTeacherNotif = Service + Api
			+ "/Teacher/send";
	/** 老师查询发送作业通知链接 **/
	public final static String teacherQueryHomework = Service + Api
			+ "/Homework/teacherQuery";
	/** 老师删除作业通知链接 **/
	public final static String teacherDeleteHomework = Service + Api
			+ "/Homework/teacherDelete";

	/**
	 * Ids are declared out of order and apart from their URLs, so match them by name. For example,
	 * teacherDeleteHomeworkId (50005) comes after the guardian-notice query URL.
	 */
	public static final int teacherQueryHomeworkId = 50004;
	/** 老师删除家长通知链接 **/
	public final static String teacherDeleteGuardianNotif = Service + Api
			+ "/Guardian/teacherDelete";

	public static final int teacherDeleteGuardianNotifId = 50007;
	/** 老师家长通知请求链接 **/
	public final static String teacherQueryGuardianNotif = Service + Api
			+ "/Guardian/teacherQuery";

	public static final int teacherDeleteHomeworkId = 50005;
	/** 老师查询已发送老师通知链接 **/
	public final static String senderQueryTeacherNotif = Service + Api
			+ "/Teacher/senderQuery";

	public static final int senderQueryTeacherNotifId = 50008;

	public static final int teacherQueryGuardianNotifId = 50006;
	/** 老师查询收到的老师通知链接 **/
	public final static String teacherQueryTeacherNotif = Service + Api
			+ "/Teacher/receiverQuery";
	/** 老师对老师通知删除链接 **/
	public final static String senderDeleteTeacherNotif = Service + Api
			+ "/Teacher/senderDelete";
	/** 老师对通知中心通知请求链接 **/
	public final static String queryNotifCenter = Service + Api
			+ "/NotificationCenter/query";
	/** 老师主学通通知请求链接 **/
	public final static String queryZhuxuetongTeamNotif = Service + Api
			+ "/ZhuxuetongTeam/query";
	/** 老师获取接受人详情链接 **/
	public final static String getReceiverDetailInfo = Service + Api
			+ "/ReceiverDetail/get";
	/** 老师查询收到的学校通知链接 **/
	public final static String receiverQuerySchoolNotif = Service + Api
			+ "/School/receiverQuery";

	/** 获取食谱链接 **/
	public final static String getRecipe = Service
			+ "/api2.php/MobileApp/FoodRecipe/getRecipe/";

	/**
	 * The team-notice and recipe ids use the 200xx range rather than 500xx.
	 */
	public static final int queryZhuxuetongTeamNotifId = 20001;
	/**
	 * Unlike the surrounding school-notice URLs, its id is named with a doubled suffix,
	 * queryByNotificationIdId.
	 */
	public final static String queryByNotificationId = Service + Api
			+ "/School/queryByNotificationId";
	public static final int getRecipeId = 20034;
	public static final int senderDeleteTeacherNotifId = 50010;
	public static final int queryNotifCenterId = 50011;
	public static final int teacherQueryTeacherNotifId = 50009;
	public static final int receiverQuerySchoolNotifId = 50012;

	/** 按发送者通知id查询学校通知 **/
	public final static String queryBySendNotificationId = Service + Api
			+ "/School/queryBySenderNotificationId";
	public static final int queryByNotificationIdId = 50013;

	/** 按时间升序查询学校通知历史链接 **/
	public final static String queryHistoryAsc = Service + Api
			+ "/School/queryHistoryAsc";

	/** 添加或删除通知 **/
	public final static String decideAdd = Service + Api
			+ "/NotificationCenter/decideAdd";

	public static final int queryBySendNotificationIdId = 50014;
	public static final int queryHistoryAscId = 50015;
	public static final int decideAddId = 50020;
	/** 老师向主学通团队发送通知链接 **/
	public static final String sendZhuxuetongTeam = Service + Api
			+ "/ZhuxuetongTeam/sendToZhuxuetongTeam";
	/**
	 * Both ids go with the single sendZhuxuetongTeam URL and are told apart by name only, as image
	 * and text sends.
	 */
	public static final int sendToZhuxuetongTeamImgId = 20004;
	public static final int sendToZhuxuetongTeamMsgId = 20005;
	/**
	 * The send ids take the next 500xx values after decideAddId's 50020.
	 */
	public static final int sendHomeworkId = 50021;
	public static final int sendGuardianNotifId = 50022;
	public static final int sendTeacherNotifId = 50023;
}
