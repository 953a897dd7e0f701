/*
 * Bundles a status and msg string with many optional slots, each filled through its setter and
 * read back through its getter. No constructor sets anything, so every field stays null until its
 * setter runs; callers should check for null rather than expect an empty list. Setters store the
 * reference they are given and getters return that same reference, not a copy. So a list the
 * caller changes after passing it in shows the change through the getter too. Apart from these
 * accessors, the class has only a toString used for logging.
 */
package com.wk.teacher.bean;

import java.util.List;

public class CommonalityModel {

	/**
	 * Kept as a String; nothing in this class checks, parses or compares its value.
	 */
	private String status;
	
	private String msg;
	
	/**
	 * Carried through unchanged; only its getter and toString read it.
	 */
	private String obligate;
	
	private List<TeamModel> teamModels;
	
	private List<GroupClassListBean> groupClassListBeans;
	
	private List<GroupDepartmentListBean> groupDepartmentListBeans;
	
	private ChatGuardianInfoBean chatGuardianInfoBean;
	
	private ChatStudentInfoBean chatStudentInfoBean;
	
	private SchoolByTeacher byTeacher;
	
	private List<TeacherAccess> teacherAccesses;
	
	/**
	 * schoolMessages and otherMessages hold the same element type, and nothing here decides which
	 * list a message belongs in; the caller that fills them makes that split.
	 */
	private List<MyMessage> schoolMessages;
	
	private List<MyMessage> otherMessages;
	
	private List<GroupListBean> groupListBeans;
	
	/**
	 * The list slot and the single slot below are independent, so setting one leaves the other as
	 * it was.
	 */
	private List<ShoolModel> shoolModels;
	
	private ShoolModel shoolModel;
	
	/**
	 * Like the school slots above, classModels and classModel are set separately and never kept in
	 * step by this class.
	 */
	private List<ClassModel> classModels;
	
	private ClassModel classModel;
	
	private SchoolTableData schoolTableData;
	
	private List<TestListData> testListData;
	
	private List<ScoreReport> scoreReportListData;
	
	private List<HomeworkData> homeWorkData;
	
	private List<GuardianData> guardianListData;
	
	private List<TeacherMessageData> teacherMessageData;
	
	/**
	 * schoolMessageData is a list, while schoolMessage below holds a single SchoolMessageData;
	 * each is set on its own.
	 */
	private List<SchoolMessageData> schoolMessageData;
	
	private SchoolIntroductionData schoolIntroductionData;
	
	private List<Department> department;
	
	private SchoolMessageData schoolMessage;
	
	private List<NotificationCenterData> notificationCenterData;
	
	private MessageStatus messageStatus;
	
	/**
	 * This slot, dayModel and dayModels2 are three separate DayModel slots; nothing keeps
	 * dayModels and dayModels2 consistent with each other.
	 */
	private List<DayModel> dayModels;
	
	/**
	 * menuModel and menuModels are filled independently, just as the day slots are.
	 */
	private MenuModel menuModel;
	
	private List<MenuModel> menuModels;
	
	private DayModel dayModel;
	
	private List<DayModel> dayModels2;
	
	private NewSchoolModel newSchoolModel;
	
	private List<SchoolShort> listSchoolShort;
	
	/**
	 * LoginResult exposes public fields, so any code holding the object returned by getLoginResult
	 * can change its values in place.
	 */
	private LoginResult loginResult;
	
	private List<ClassInfo> classInfo;
	

	/**
	 * Returns null until setLoginResult has been called; no default instance is created here.
	 */
	public LoginResult getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
	}

	/**
	 * Hands back the stored list itself, so adding to or removing from it changes what this object
	 * holds.
	 */
	public List<SchoolShort> getListSchoolShort() {
		return listSchoolShort;
	}

	public void setListSchoolShort(List<SchoolShort> listSchoolShort) {
		this.listSchoolShort = listSchoolShort;
	}

	public NewSchoolModel getNewSchoolModel() {
		return newSchoolModel;
	}

	public void setNewSchoolModel(NewSchoolModel newSchoolModel) {
		this.newSchoolModel = newSchoolModel;
	}

	public List<ClassInfo> getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(List<ClassInfo> classInfo) {
		this.classInfo = classInfo;
	}

	/**
	 * Reads the second DayModel list, which is separate from getDayModels.
	 */
	public List<DayModel> getDayModels2() {
		return dayModels2;
	}

	public void setDayModels2(List<DayModel> dayModels2) {
		this.dayModels2 = dayModels2;
	}

	public MessageStatus getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(MessageStatus messageStatus) {
		this.messageStatus = messageStatus;
	}

	public List<NotificationCenterData> getNotificationCenterData() {
		return notificationCenterData;
	}

	public void setNotificationCenterData(List<NotificationCenterData> notificationCenterData) {
		this.notificationCenterData = notificationCenterData;
	}

	public SchoolMessageData getSchoolMessage() {
		return schoolMessage;
	}

	public void setSchoolMessage(SchoolMessageData schoolMessage) {
		this.schoolMessage = schoolMessage;
	}

	public List<Department> getDepartment() {
		return department;
	}

	public void setDepartment(List<Department> department) {
		this.department = department;
	}

	public SchoolIntroductionData getSchoolIntroductionData() {
		return schoolIntroductionData;
	}

	public void setSchoolIntroductionData(SchoolIntroductionData schoolIntroductionData) {
		this.schoolIntroductionData = schoolIntroductionData;
	}

	public List<SchoolMessageData> getSchoolMessageData() {
		return schoolMessageData;
	}

	public void setSchoolMessageData(List<SchoolMessageData> schoolMessageData) {
		this.schoolMessageData = schoolMessageData;
	}

	public List<TeacherMessageData> getTeacherMessageData() {
		return teacherMessageData;
	}

	public void setTeacherMessageData(List<TeacherMessageData> teacherMessageData) {
		this.teacherMessageData = teacherMessageData;
	}

	public List<GuardianData> getGuardianListData() {
		return guardianListData;
	}

	public void setGuardianListData(List<GuardianData> guardianListData) {
		this.guardianListData = guardianListData;
	}

	public List<HomeworkData> getHomeWorkData() {
		return homeWorkData;
	}

	public void setHomeWorkData(List<HomeworkData> homeWorkData) {
		this.homeWorkData = homeWorkData;
	}

	public List<DayModel> getDayModels() {
		return dayModels;
	}

	public void setDayModels(List<DayModel> dayModels) {
		this.dayModels = dayModels;
	}

	public MenuModel getMenuModel() {
		return menuModel;
	}

	public void setMenuModel(MenuModel menuModel) {
		this.menuModel = menuModel;
	}

	public List<MenuModel> getMenuModels() {
		return menuModels;
	}

	public void setMenuModels(List<MenuModel> menuModels) {
		this.menuModels = menuModels;
	}

	public DayModel getDayModel() {
		return dayModel;
	}

	public void setDayModel(DayModel dayModel) {
		this.dayModel = dayModel;
	}

	public List<ClassModel> getClassModels() {
		return classModels;
	}

	public void setClassModels(List<ClassModel> classModels) {
		this.classModels = classModels;
	}

	public ClassModel getClassModel() {
		return classModel;
	}

	public void setClassModel(ClassModel classModel) {
		this.classModel = classModel;
	}

	public List<ShoolModel> getShoolModels() {
		return shoolModels;
	}

	public void setShoolModels(List<ShoolModel> shoolModels) {
		this.shoolModels = shoolModels;
	}

	public ShoolModel getShoolModel() {
		return shoolModel;
	}

	public void setShoolModel(ShoolModel shoolModel) {
		this.shoolModel = shoolModel;
	}

	public List<ScoreReport> getScoreReportListData() {
		return scoreReportListData;
	}

	public void setScoreReportListData(List<ScoreReport> scoreReportListData) {
		this.scoreReportListData = scoreReportListData;
	}

	public List<TestListData> getTestListData() {
		return testListData;
	}

	public void setTestListData(List<TestListData> testListData) {
		this.testListData = testListData;
	}

	public SchoolTableData getSchoolTableData() {
		return schoolTableData;
	}

	public void setSchoolTableData(SchoolTableData schoolTableData) {
		this.schoolTableData = schoolTableData;
	}

	public List<GroupListBean> getGroupListBeans() {
		return groupListBeans;
	}

	public void setGroupListBeans(List<GroupListBean> groupListBeans) {
		this.groupListBeans = groupListBeans;
	}

	/**
	 * Concatenates every field from status through newSchoolModel. listSchoolShort, loginResult
	 * and classInfo are not part of the text, so logged output never shows them. A null field
	 * prints as the word null, and each list prints through its own toString, so the element
	 * classes decide how much detail appears.
	 */
	@Override
	public String toString() {
		return "CommonalityModel [status=" + status + ", msg=" + msg + ", obligate=" + obligate + ", teamModels="
				+ teamModels + ", groupClassListBeans=" + groupClassListBeans + ", groupDepartmentListBeans="
				+ groupDepartmentListBeans + ", chatGuardianInfoBean=" + chatGuardianInfoBean + ", chatStudentInfoBean="
				+ chatStudentInfoBean + ", byTeacher=" + byTeacher + ", teacherAccesses=" + teacherAccesses
				+ ", schoolMessages=" + schoolMessages + ", otherMessages=" + otherMessages + ", groupListBeans="
				+ groupListBeans + ", shoolModels=" + shoolModels + ", shoolModel=" + shoolModel + ", classModels="
				+ classModels + ", classModel=" + classModel + ", schoolTableData=" + schoolTableData
				+ ", testListData=" + testListData + ", scoreReportListData=" + scoreReportListData + ", homeWorkData="
				+ homeWorkData + ", guardianListData=" + guardianListData + ", teacherMessageData=" + teacherMessageData
				+ ", schoolMessageData=" + schoolMessageData + ", schoolIntroductionData=" + schoolIntroductionData
				+ ", department=" + department + ", schoolMessage=" + schoolMessage + ", notificationCenterData="
				+ notificationCenterData + ", messageStatus=" + messageStatus + ", dayModels=" + dayModels
				+ ", menuModel=" + menuModel + ", menuModels=" + menuModels + ", dayModel=" + dayModel + ", dayModels2="
				+ dayModels2 + ", newSchoolModel=" + newSchoolModel + "]";
	}

	/**
	 * Returns the stored list reference or null; no empty list is substituted.
	 */
	public List<MyMessage> getSchoolMessages() {
		return schoolMessages;
	}

	public void setSchoolMessages(List<MyMessage> schoolMessages) {
		this.schoolMessages = schoolMessages;
	}

	public List<MyMessage> getOtherMessages() {
		return otherMessages;
	}

	public void setOtherMessages(List<MyMessage> otherMessages) {
		this.otherMessages = otherMessages;
	}

	public List<TeacherAccess> getTeacherAccesses() {
		return teacherAccesses;
	}

	public void setTeacherAccesses(List<TeacherAccess> teacherAccesses) {
		this.teacherAccesses = teacherAccesses;
	}

	public SchoolByTeacher getByTeacher() {
		return byTeacher;
	}

	public void setByTeacher(SchoolByTeacher byTeacher) {
		this.byTeacher = byTeacher;
	}

	public List<GroupDepartmentListBean> getGroupDepartmentListBeans() {
		return groupDepartmentListBeans;
	}

	public void setGroupDepartmentListBeans(List<GroupDepartmentListBean> groupDepartmentListBeans) {
		this.groupDepartmentListBeans = groupDepartmentListBeans;
	}

	public ChatGuardianInfoBean getChatGuardianInfoBean() {
		return chatGuardianInfoBean;
	}

	public void setChatGuardianInfoBean(ChatGuardianInfoBean chatGuardianInfoBean) {
		this.chatGuardianInfoBean = chatGuardianInfoBean;
	}

	public ChatStudentInfoBean getChatStudentInfoBean() {
		return chatStudentInfoBean;
	}

	public void setChatStudentInfoBean(ChatStudentInfoBean chatStudentInfoBean) {
		this.chatStudentInfoBean = chatStudentInfoBean;
	}

	public List<TeamModel> getTeamModels() {
		return teamModels;
	}

	public void setTeamModels(List<TeamModel> teamModels) {
		this.teamModels = teamModels;
	}

	/**
	 * Returns the String exactly as set; no status values are defined or checked in this class.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getObligate() {
		return obligate;
	}

	public void setObligate(String obligate) {
		this.obligate = obligate;
	}

	public List<GroupClassListBean> getGroupClassListBeans() {
		return groupClassListBeans;
	}

	public void setGroupClassListBeans(List<GroupClassListBean> groupClassListBeans) {
		this.groupClassListBeans = groupClassListBeans;
	}

	
	
	
}
