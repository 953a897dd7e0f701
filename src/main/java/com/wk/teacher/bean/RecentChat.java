/*
 * One recent-conversation row made of four strings: name, content, time and image path. The
 * constructor fills all four at once, and setters let any of them be replaced later.
 */
package com.wk.teacher.bean;

/** 最近会话 */
public class RecentChat {

	private String name;
	private String content;
	/**
	 * The time is text, so sorting chats by it depends on the format the caller supplies.
	 */
	private String time;
	private String imagePath;

	public RecentChat(String name, String content, String time, String imagePath) {
		this.name = name;
		this.content = content;
		this.time = time;
		this.imagePath = imagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
