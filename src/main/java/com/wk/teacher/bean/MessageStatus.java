/*
 * Pairs an int status code with a sign string, and the class itself enforces no range on the
 * status.
 */
package com.wk.teacher.bean;

/** 处理加入申请的结果，status 1 同意 2 拒绝 */
public class MessageStatus {

	private int status;
	private String sign;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
