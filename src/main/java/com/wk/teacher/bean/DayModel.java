/*
 * Holds one day's meal entry for a class: the dinner_start and dinner_end times, the recipe name,
 * the class id and name, day_week, day_time, a URL and a list of foods. Every value is a String
 * and is stored as given. The class is Serializable, so a whole entry can be written and read back
 * through Java serialization.
 */
package com.wk.teacher.bean;

import java.io.Serializable;

public class DayModel implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized copies still load after compatible changes to the
	 * class, instead of failing on a mismatch of computed ids.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String dinner_start;
	private String dinner_end;
	private String recipe_name;
	private String class_id;
	private String class_name;
	private String day_week;
	private String day_time;
	private String url;
	/**
	 * getFood_list returns and setFood_list stores this same array, so a caller's changes to it
	 * show through the bean.
	 */
	private String[] food_list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDinner_start() {
		return dinner_start;
	}

	public void setDinner_start(String dinner_start) {
		this.dinner_start = dinner_start;
	}

	public String getDinner_end() {
		return dinner_end;
	}

	public void setDinner_end(String dinner_end) {
		this.dinner_end = dinner_end;
	}

	public String getRecipe_name() {
		return recipe_name;
	}

	public void setRecipe_name(String recipe_name) {
		this.recipe_name = recipe_name;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getDay_week() {
		return day_week;
	}

	public void setDay_week(String day_week) {
		this.day_week = day_week;
	}

	public String getDay_time() {
		return day_time;
	}

	public void setDay_time(String day_time) {
		this.day_time = day_time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String[] getFood_list() {
		return food_list;
	}

	public void setFood_list(String[] food_list) {
		this.food_list = food_list;
	}
}
