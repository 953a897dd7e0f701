/*
 * Keeps mutable static values that other classes read and write directly: a screen width, two
 * avatar-refresh flags, an upload status and two string lookup maps. The static block fills both
 * maps once, when the class first loads.
 */
package com.wk.teacher.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局可变的静态数据。
 */
public class Constans {

	/** 屏幕宽度，BaseActivity.GetWidth 设置，对话框宽度使用 **/
	public static int windos_Width_ = 0;

	/** 头像刚修改，"我的"页需重新加载 **/
	public static boolean IMAGE_MINE_UPDATE = false;
	/** 头像刚修改，个人信息页需重新加载 **/
	public static boolean IMAGE_PERSONAL_UPDATE = false;
	/** 头像上传状态，0 表示刚上传成功 **/
	public static int UPLOAD_IMAGE_STATUS = -1;

	/** 服务器返回的状态码对应的提示，"-100" 为通用提示 **/
	public static Map<String, String> ERROR_CODE_MAP = new HashMap<String, String>();
	/** 家庭角色编号对应的称呼，"0" 为自定义称呼 **/
	public static Map<String, String> FAMILY_ROLE_NAME_MAP = new HashMap<String, String>();

	static {
		// Keys are strings with leading zeros, so a numeric code must be formatted the same way
		// before lookup; for example, 10001 would miss "010001".
		ERROR_CODE_MAP.put("-100", "操作失败，请稍后重试!");
		ERROR_CODE_MAP.put("010001", "账号不存在!");
		ERROR_CODE_MAP.put("010002", "账号或密码错误!");
		ERROR_CODE_MAP.put("010003", "该手机号已注册!");
		ERROR_CODE_MAP.put("010004", "验证码错误!");
		ERROR_CODE_MAP.put("010005", "验证码已过期，请重新获取!");
		ERROR_CODE_MAP.put("010006", "该手机号未注册!");
		ERROR_CODE_MAP.put("010007", "原密码错误!");

		// Only keys "1" to "6" are filled, so "0" or any other key returns null and the caller
		// must supply the name.
		FAMILY_ROLE_NAME_MAP.put("1", "爸爸");
		FAMILY_ROLE_NAME_MAP.put("2", "妈妈");
		FAMILY_ROLE_NAME_MAP.put("3", "爷爷");
		FAMILY_ROLE_NAME_MAP.put("4", "奶奶");
		FAMILY_ROLE_NAME_MAP.put("5", "姥爷");
		FAMILY_ROLE_NAME_MAP.put("6", "姥姥");
	}
}
