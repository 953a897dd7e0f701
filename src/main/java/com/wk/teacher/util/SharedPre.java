/*
 * Stores login data, the chosen school and class, timetable dates and message settings as string
 * and boolean entries in one private SharedPreferences file. Each save writes synchronously with
 * commit before returning. String getters return "" for a missing key, except getSessionKey, which
 * returns null.
 */
package com.wk.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息和设置（一个SharedPreferences文件）
 */
public class SharedPre {

	/**
	 * Changing this name makes every saved value unreadable, since a new, empty file would be
	 * opened.
	 */
	private static final String FILE_NAME = "teacher_info";

	private SharedPreferences sp;

	public SharedPre(Context context) {
		sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		// commit writes before returning, so a read right after sees the new value.
		sp.edit().putString(key, value).commit();
	}

	private void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	private String get(String key) {
		// Missing keys read as "", so callers cannot tell an unset value from an empty one.
		return sp.getString(key, "");
	}

	/** 保存过的账号 "账号=密码,账号=密码" **/
	public void saveAccountInfo(String accountInfo) {
		put("accountInfo", accountInfo);
	}

	public String getAccountInfo() {
		return get("accountInfo");
	}

	/** 登录账号和密码 **/
	public void saveLogin(String account, String pwd) {
		// Both values go into one edit, so they are written together.
		sp.edit().putString("account", account).putString("loginPwd", pwd).commit();
	}

	public String getLoginPwd() {
		return get("loginPwd");
	}

	/** 登录返回的用户信息 **/
	public void saveLoginInfo(String userId, String userName, String userDefineAvatar, String userAvatar,
			String mobile, String address, String mail, String birthday, String sessionKey) {
		// All nine fields are written in one commit. The userId stored here is the value that
		// getAppNum and getImageName read.
		sp.edit().putString("userId", userId).putString("userName", userName)
				.putString("userDefineAvatar", userDefineAvatar).putString("userAvatar", userAvatar)
				.putString("mobile", mobile).putString("address", address).putString("mail", mail)
				.putString("birthday", birthday).putString("sessionKey", sessionKey).commit();
	}

	/** 助学通号（用户id） **/
	public String getAppNum() {
		return get("userId");
	}

	/** 没有登录时为null **/
	public String getSessionKey() {
		// The null default lets callers tell a never-saved session from an empty one.
		return sp.getString("sessionKey", null);
	}

	public void saveIslog(boolean isLog) {
		put("isLog", isLog);
	}

	public boolean getIslog() {
		// Defaults to false, so a fresh install counts as logged out.
		return sp.getBoolean("isLog", false);
	}

	public void saveUserName(String userName) {
		put("userName", userName);
	}

	public String getUserName() {
		return get("userName");
	}

	public void saveUserSex(String userSex) {
		put("userSex", userSex);
	}

	public String getUserSex() {
		return get("userSex");
	}

	public String getMobile() {
		return get("mobile");
	}

	public void setDefineAvatar(String defineAvatar) {
		put("userDefineAvatar", defineAvatar);
	}

	public String getDefineAvatar() {
		return get("userDefineAvatar");
	}

	/** 本地头像文件名 **/
	public String getImageName() {
		// Built from the stored user id: id 1001 gives "1001.JPEG". With no id saved, the name is
		// just ".JPEG".
		return getAppNum() + ".JPEG";
	}

	public void saveSchoolInfo(String schoolId, String schoolName) {
		sp.edit().putString("schoolId", schoolId).putString("schoolName", schoolName).commit();
	}

	public String getSchoolId() {
		return get("schoolId");
	}

	public String getSchoolName() {
		return get("schoolName");
	}

	public void saveClassId(String classId) {
		put("classId", classId);
	}

	public String getClassId() {
		return get("classId");
	}

	public void saveClassName(String className) {
		put("className", className);
	}

	public String getClassName() {
		return get("className");
	}

	/** 食谱的周 **/
	public void saveClassMeun(String dayWeek) {
		put("dayWeek", dayWeek);
	}

	public String getTime() {
		// Reads the same "dayWeek" key that saveClassMeun writes.
		return get("dayWeek");
	}

	public void savefirst(String first) {
		put("first", first);
	}

	public void setIsFirstLoade(boolean isFirstLoade) {
		put("isFirstLoade", isFirstLoade);
	}

	public boolean getIsFirstLoade() {
		// Defaults to true, so the first read on a fresh install reports a first load.
		return sp.getBoolean("isFirstLoade", true);
	}

	/** 课程表本周的起止日期 **/
	public void setNowTime(String nowTime) {
		put("nowTime", nowTime);
	}

	public String getNowTime() {
		return get("nowTime");
	}

	public void setToTime(String toTime) {
		put("toTime", toTime);
	}

	public String getToTime() {
		return get("toTime");
	}

	/** 免打扰的群 "id,id," **/
	public void saveItemNodisturbGroup(String groupId) {
		// Appends the id and a comma to the stored list. Starting from "", adding "7" gives "7,",
		// and then adding "8" gives "7,8,". An id that is already present is added again.
		put("nodisturbGroup", getNodisturbGroup() + groupId + ",");
	}

	public void saveAllNodisturbGroup(String groups) {
		put("nodisturbGroup", groups);
	}

	public String getNodisturbGroup() {
		return get("nodisturbGroup");
	}

	public void saveSoundMessageStatus(boolean status) {
		put("soundMessage", status);
	}

	public boolean getSoundMessageStatus() {
		// Sound and vibration alerts default to on until they are switched off.
		return sp.getBoolean("soundMessage", true);
	}

	public void saveShockMessageStatus(boolean status) {
		put("shockMessage", status);
	}

	public boolean getShockMessageStatus() {
		return sp.getBoolean("shockMessage", true);
	}
}
