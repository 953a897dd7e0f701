/*
 * Computes the lowercase hex MD5 of a string and reports a missing algorithm as an IOException.
 */
package com.wk.teacher.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class Md5 {

	/** 小写十六进制的MD5 **/
	public static String En(String str) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes of str; the digest is 16 bytes, which become 32 hex
			// characters.
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The & 0xff turns a negative byte into 0..255, so -1 prints as "ff" rather than
				// as a sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}
}
