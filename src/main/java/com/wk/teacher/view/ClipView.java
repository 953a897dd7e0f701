/*
 * Shows a bitmap behind a centred square frame with the area outside it shaded, lets the user drag
 * and pinch to position the bitmap, and returns the framed part as a new bitmap. A single Matrix
 * maps the bitmap onto the view. fitBitmap rebuilds it whenever the bitmap, rotation or view size
 * changes, and gestures then add scales and translations on top. getCorpBitmap draws with that
 * same matrix, so it returns what the frame shows.
 */
package com.wk.teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 裁剪头像: 图片按角度转正后铺满中间的正方形裁剪框, 可拖动和双指缩放, getCorpBitmap 取出框内的图
 */
public class ClipView extends View {
	private static final int SHADE_COLOR = 0x99000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;

	private Bitmap mBitmap;
	private int mDegree;
	/**
	 * setBitmap, setDegree and size changes all reset this, which discards the user's drag and
	 * zoom.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Rect mFrame = new Rect();
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(SHADE_COLOR);
		mFramePaint.setColor(FRAME_COLOR);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Scaling around the focus point keeps the spot between the fingers still.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the old position minus the new one, so they are negated to
				// follow the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				invalidate();
				return true;
			}
		});
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fitBitmap();
	}

	/** Rotation in degrees (the photo's EXIF orientation); the picture is shown turned upright. */
	public void setDegree(int degree) {
		mDegree = degree;
		fitBitmap();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 裁剪框: 居中的正方形, 边长为较短边的 3/4
		int side = Math.min(w, h) * 3 / 4;
		// For example, a 480x800 view gives a 360 square from (60, 220) to (420, 580).
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		fitBitmap();
	}

	/** Rotates the bitmap and scales it so that it just covers the frame, centred on it. */
	private void fitBitmap() {
		mMatrix.reset();
		// Before the first layout the frame is empty, so the matrix stays reset; onSizeChanged
		// fits the bitmap again once the size is known.
		if (mBitmap != null && mFrame.width() > 0) {
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			boolean sideways = mDegree % 180 != 0;
			// Max makes the picture cover the frame on both axes. A 400x300 bitmap turned 90
			// degrees is 300 wide and 400 tall, so a 360 frame gives scale max(1.2, 0.9) = 1.2.
			float scale = Math.max(mFrame.width() / (sideways ? bh : bw), mFrame.height() / (sideways ? bw : bh));
			// Order matters. Moving the bitmap's centre to the origin first makes the rotation and
			// scale turn around that centre, and the last step places the centre on the frame's
			// centre.
			mMatrix.postTranslate(-bw / 2, -bh / 2);
			mMatrix.postRotate(mDegree);
			mMatrix.postScale(scale, scale);
			mMatrix.postTranslate(mFrame.exactCenterX(), mFrame.exactCenterY());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		}
		int w = getWidth();
		int h = getHeight();
		// Four rectangles cover the areas above, below, left and right of the frame without
		// overlapping, so the shade is even.
		canvas.drawRect(0, 0, w, mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mShadePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps the whole gesture coming. Both detectors see every event, so pinch
		// and drag can mix.
		return true;
	}

	/** The part of the picture inside the frame, at screen size. */
	public Bitmap getCorpBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by the frame's corner puts the frame at the new bitmap's origin. The result
		// therefore has the frame's size in screen pixels, whatever the source resolution.
		canvas.translate(-mFrame.left, -mFrame.top);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		}
		return bitmap;
	}
}
