/*
 * Converts between JSON text and objects through one shared Gson instance, which maps JSON keys to
 * fields of the same name and does not HTML-escape characters.
 */
package com.wk.teacher.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON 与对象互转：JSON 的键对应同名字段。
 */
public class JsonUtilComm {

	/** 不转义 = & < > 等字符，图片地址原样写出 **/
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}
}
