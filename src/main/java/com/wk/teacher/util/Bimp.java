/*
 * Shares a static list of selected image paths and a photo file name between screens. It also
 * offers two image helpers: one decodes a file with power-of-two sampling until neither side
 * exceeds 1000 pixels, and the other reads the rotation stored in the EXIF data.
 */
package com.wk.teacher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片（最多9张）和图片处理
 */
public class Bimp {

	/** 选中图片的路径 **/
	public static List<String> drr = new ArrayList<String>();
	/** 拍照图片的文件名 **/
	public static String Path;

	/** 压缩图片：宽高都不超过1000 **/
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, without decoding any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		// The stream is closed and opened again, because the first decode has already consumed it.
		in.close();
		int i = 0;
		// For 4000 x 3000, a shift of 1 gives 2000 x 1500 and a shift of 2 gives 1000 x 750, so i
		// is 2 and the sample size is 4.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/** 读取图片的旋转角度 **/
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any other orientation value, including the flips, gives 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file gives 0.
			e.printStackTrace();
		}
		return degree;
	}
}
