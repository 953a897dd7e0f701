/*
 * One lesson entry: course name, section number, start time as text, and day.
 */
package com.wk.teacher.bean;

public class Table {

	private String name;
	/**
	 * The section is an int and reads 0 when never set.
	 */
	private int section;
	private String time_quantum_start;
	/**
	 * This day is set independently of the day on the enclosing SchoolTables.
	 */
	private String day;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public String getTime_quantum_start() {
		return time_quantum_start;
	}

	public void setTime_quantum_start(String time_quantum_start) {
		this.time_quantum_start = time_quantum_start;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
