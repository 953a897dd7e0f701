/*
 * Stores data in two places: images as JPEG files in the image folder on external storage from
 * Cons, and text strings as private app files, written and read as UTF-8 by name.
 */
package com.wk.teacher.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.wk.teacher.config.Cons;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具：图片保存在SDPATH下，缓存数据保存在应用私有目录
 */
public class FileUtil {

	/** 把图片以JPEG保存为SDPATH+name **/
	public static boolean saveBitmap(Bitmap bm, String name) {
		// The folder is created on first use.
		File dir = new File(Cons.SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			// JPEG at quality 90 is always used, whatever extension the name has.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			// true means the stream was written and flushed; an IOException gives false.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 删除SDPATH+name **/
	public static void delFile(String name) {
		File file = new File(Cons.SDPATH + name);
		// Only a regular file is removed; a missing name or a folder is left as it is.
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 最近会话图标的文件夹 **/
	public static String getRecentChatPath() {
		// The folder is created if needed, so callers can write into it right away.
		String path = Cons.ROOT_PATH + "recent_chat/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** 保存缓存数据 **/
	public static void saveData(Context context, String data, String name) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			// Encoded as UTF-8, the same encoding getData uses to read it back.
			out.write(data.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 读取缓存数据，没有时返回"" **/
	public static String getData(Context context, String name) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(name);
			// The whole file is read into memory before decoding.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A missing file throws FileNotFoundException, an IOException, so it also gives "".
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean isDataExists(Context context, String name) {
		// Checks the same private folder that openFileOutput writes to.
		return context.getFileStreamPath(name).exists();
	}

	public static void clearData(Context context, String name) {
		context.deleteFile(name);
	}
}
