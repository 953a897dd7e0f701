/*
 * Public mutable String fields with no accessors; any holder reads and writes them directly.
 */
package com.wk.teacher.bean;

public class LoginResult {

	public String sessionKey;
	public String userAvatar;
	public String userDefineAvatar;
	public String userId;
	public String userName;
	public String mail;
	public String mobile;
	public String address;
	public String birthday;
}
