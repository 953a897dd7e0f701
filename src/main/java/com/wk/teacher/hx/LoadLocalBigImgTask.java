/*
 * Decodes a local image scaled to a requested size on a worker thread, then shows it in a
 * PhotoView. onPreExecute decides whether a progress bar covers the view while decoding.
 * onPostExecute always hides the bar, caches a successful bitmap in ImageCache under its path, and
 * falls back to a placeholder drawable on failure.
 */
package com.wk.teacher.hx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.easemob.util.ImageUtils;
import com.wk.teacher.R;

public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {
	private int width;
	private int height;
	private String path;
	private PhotoView photoView;
	private Context context;
	private ProgressBar pb;

	public LoadLocalBigImgTask(Context context, String path, PhotoView image, ProgressBar pb,
			int width, int height) {
		super();
		this.context = context;
		this.path = path;
		this.photoView = image;
		this.pb = pb;
		this.width = width;
		this.height = height;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Only a rotated image shows the progress bar and hides the view while decoding. An
		// unrotated image stays visible throughout.
		int digree = ImageUtils.readPictureDegree(path);
		if (digree != 0) {
			pb.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.INVISIBLE);
		} else {
			pb.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// This runs off the UI thread. The bitmap is decoded from path, scaled toward width and
		// height.
		Bitmap bitmap = ImageUtils.decodeScaleImage(path, width, height);
		return bitmap;
	}

	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		pb.setVisibility(View.INVISIBLE);
		photoView.setVisibility(View.VISIBLE);
		// A null result means decoding failed. In that case the ic_empty drawable is shown and
		// nothing is cached.
		if (result != null) {
			ImageCache.getInstance().put(path, result);
		} else {
			result = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty);
		}
		photoView.setImageBitmap(result);
	}

}
