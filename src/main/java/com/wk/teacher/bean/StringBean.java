/*
 * One timetable row of eight strings. The full constructor fills the whole row at once, or the
 * empty constructor is followed by setters field by field.
 */
package com.wk.teacher.bean;

/** 课程表的一行：aa 为上课时间，bb-hh 为周一到周日的课程 */
public class StringBean {

	private String aa;
	private String bb;
	private String cc;
	private String dd;
	private String ee;
	private String ff;
	private String gg;
	private String hh;

	/**
	 * Leaves all eight fields null until setters run.
	 */
	public StringBean() {
	}

	/**
	 * Arguments map in order: the first goes to aa, the time, and the rest go to bb through hh.
	 * Per the class comment, the second argument is therefore Monday's course and the eighth is
	 * Sunday's.
	 */
	public StringBean(String aa, String bb, String cc, String dd, String ee, String ff,
			String gg, String hh) {
		this.aa = aa;
		this.bb = bb;
		this.cc = cc;
		this.dd = dd;
		this.ee = ee;
		this.ff = ff;
		this.gg = gg;
		this.hh = hh;
	}

	public String getAa() {
		return aa;
	}

	public void setAa(String aa) {
		this.aa = aa;
	}

	public String getBb() {
		return bb;
	}

	public void setBb(String bb) {
		this.bb = bb;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getDd() {
		return dd;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public String getEe() {
		return ee;
	}

	public void setEe(String ee) {
		this.ee = ee;
	}

	public String getFf() {
		return ff;
	}

	public void setFf(String ff) {
		this.ff = ff;
	}

	public String getGg() {
		return gg;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public String getHh() {
		return hh;
	}

	public void setHh(String hh) {
		this.hh = hh;
	}
}
