/*
 * Parses a JSON object's "data" array into ShoolModel beans, converting each element with
 * JsonUtilComm.jsonToBean.
 */
package com.wk.teacher.util;

import com.wk.teacher.bean.ShoolModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBateUtils {
	public static List<ShoolModel> getJsonList(String json) {
		List<ShoolModel> data = new ArrayList<ShoolModel>();
		// Any exception is only logged, and the beans parsed so far are returned, so callers get a
		// possibly empty list rather than null.
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArrayItem = jsonObject.optJSONArray("data");
			for (int i = 0; i < jsonArrayItem.length(); i++) {
				ShoolModel schoolModel = JsonUtilComm.jsonToBean(jsonArrayItem.getString(i),ShoolModel.class);
				data.add(schoolModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
