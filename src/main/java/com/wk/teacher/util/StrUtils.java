/*
 * Checks and trims strings: tests for null or "null", truncation with "...", comma splitting,
 * emoji stripping, phone-number and character checks, and full-width to half-width conversion.
 */
package com.wk.teacher.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StrUtils {

	/** 默认显示长度 **/
	private static final int MAX_LENGTH = 10;

	/** 手机号：1开头的11位数字 **/
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/** 合法字符：汉字、字母、数字 **/
	private static final Pattern LEGAL = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9]*$");

	/** null、""或"null" **/
	public static boolean isNull(String str) {
		// The literal text "null" counts as empty, as well as null and "".
		return str == null || str.length() == 0 || str.equals("null");
	}

	/** 超过maxLength的部分用"..."代替 **/
	public static String setMaxLength(String str, int maxLength) {
		if (str != null && str.length() > maxLength) {
			// Keeps the first maxLength characters: "abcdefghijkl" with 10 gives "abcdefghij...".
			return str.substring(0, maxLength) + "...";
		}
		return str;
	}

	public static String setMaxLength(String str) {
		return setMaxLength(str, MAX_LENGTH);
	}

	/** 按逗号拆分 **/
	public static String[] convertStrToArray(String str) {
		if (isNull(str)) {
			return new String[0];
		}
		// split drops trailing empty parts, so "1,2," gives two elements.
		return str.split(",");
	}

	/** 去掉表情等特殊字符 **/
	public static String getFilter(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Drops UTF-16 surrogates (characters outside the Basic Multilingual Plane, which
			// include most emoji), the Miscellaneous Symbols and Dingbats range, the variation
			// selector U+FE0F and the zero-width joiner U+200D.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static boolean isPhoneNum(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/** 含有汉字、字母、数字以外的字符 **/
	public static boolean isNotLegal(String str) {
		// The pattern allows zero characters, so "" counts as legal.
		return !LEGAL.matcher(str).matches();
	}

	/** 全角转半角 **/
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				// Full-width forms U+FF01 to U+FF5E sit 65248 above their ASCII forms, so '！'
				// (65281) becomes '!' (33). The ideographic space 12288 becomes a normal space.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
