/*
 * Holds one student's result in one course: ids, names, score and rank, all as strings with
 * getters and setters.
 */
package com.wk.teacher.bean;

public class ScoreReport {

	private String user_id;
	/**
	 * serial_no and student_no are separate strings, and nothing here ties either one to user_id.
	 */
	private String serial_no;
	private String student_name;
	private String student_no;
	private String course_name;
	/**
	 * The score and rank are strings, so sorting them as numbers needs parsing first; as text, "9"
	 * sorts after "10".
	 */
	private String score;
	private String rank;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSerial_no() {
		return serial_no;
	}

	public void setSerial_no(String serial_no) {
		this.serial_no = serial_no;
	}

	public String getStudent_name() {
		return student_name;
	}

	public void setStudent_name(String student_name) {
		this.student_name = student_name;
	}

	public String getStudent_no() {
		return student_no;
	}

	public void setStudent_no(String student_no) {
		this.student_no = student_no;
	}

	public String getCourse_name() {
		return course_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}
}
