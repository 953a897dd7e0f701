/*
 * Mixed helpers: password-style string checks, dp-to-pixel conversion, clipboard copy, blocking
 * HTTP download, writing a stream to a file, and chat time text from seconds.
 */
package com.wk.teacher.util;

import android.content.ClipboardManager;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 常用工具
 */
public class Utils {

	/** 是否含有空格 **/
	public static boolean check(String str) {
		return str.contains(" ");
	}

	/** 是否为连续字符（如123456、abcdef、654321）或相同的字符（如111111） **/
	public static boolean serialAndSameString(String str) {
		if (str.length() < 2) {
			// Strings shorter than 2 characters never count.
			return false;
		}
		boolean same = true, up = true, down = true;
		for (int i = 1; i < str.length(); i++) {
			// Tracks three patterns at once from the difference between neighbouring characters.
			// "111111" keeps same, "123456" keeps up and "654321" keeps down, while "1357" fails
			// all three.
			int diff = str.charAt(i) - str.charAt(i - 1);
			same &= diff == 0;
			up &= diff == 1;
			down &= diff == -1;
		}
		return same || up || down;
	}

	/** dp转px **/
	public static int dpToPx(int dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which
		// gives 5.
		return (int) (dp * density + 0.5f);
	}

	/** 复制到剪贴板 **/
	public static void copy(String content, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Leading and trailing whitespace is dropped before copying.
		cm.setText(content.trim());
	}

	/** 下载文件，失败时返回null **/
	public static InputStream downFile(String url) {
		try {
			// Blocks the calling thread; connecting and each read give up after 10 seconds.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			// Any status other than 200 gives null. On success the caller owns the stream and must
			// close it, as writeFile does.
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把输入流写到文件 **/
	public static void writeFile(String path, InputStream is) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// Missing parent folders are created first, so that the FileOutputStream can open the
			// path.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Both streams are closed even when copying fails, and errors from closing are
				// ignored.
				is.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/** 秒 -> 聊天显示的时间 **/
	public static String getTimesOut(long time) {
		// Converts seconds to milliseconds for TimeUtil.getChatTime.
		return TimeUtil.getChatTime(time * 1000);
	}
}
