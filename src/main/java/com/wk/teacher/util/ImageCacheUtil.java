/*
 * Decodes an image from a file path, a byte array or a content Uri, checked in that order. It
 * works in two passes: the first reads only the size to choose a power-of-two sample, and the
 * second decodes the image. It then optionally crops the centre square and shrinks the longest
 * side to maxSize.
 */
package com.wk.teacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageCacheUtil {

	/**
	 * 读取图片并缩小到最长边不超过maxSize
	 * @param path 文件路径（为null时用data）
	 * @param data 图片数据（为null时用uri）
	 * @param square true时裁成正方形
	 */
	public static Bitmap getResizedBitmap(String path, byte[] data, Context context, Uri uri,
			int maxSize, boolean square) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, data, context, uri, options);
		int sample = 1;
		// For 3000 x 2000 with maxSize 800: 3000 / 2 = 1500 is at least 800, so the sample becomes
		// 2; then 3000 / 4 = 750 stops the loop, giving 1500 x 1000.
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(path, data, context, uri, options);
		// A failed decode returns null.
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (square && width != height) {
			int size = Math.min(width, height);
			// Crops the centre: 1500 x 1000 becomes 1000 x 1000, starting at x = 250.
			bitmap = Bitmap.createBitmap(bitmap, (width - size) / 2, (height - size) / 2, size, size);
			width = height = size;
		}
		float scale = (float) maxSize / Math.max(width, height);
		// The image is only ever shrunk, never enlarged: 800 / 1500 scales 1500 x 1000 down to 800
		// x 533.
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
					Math.round(height * scale), true);
		}
		return bitmap;
	}

	private static Bitmap decode(String path, byte[] data, Context context, Uri uri,
			BitmapFactory.Options options) {
		if (path != null) {
			return BitmapFactory.decodeFile(path, options);
		}
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// The Uri is opened again for each pass, since a stream can be read only once.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
