/*
 * Shows one picture turned by a set degree and fitted, centred, into the view, and lets the user
 * zoom and pan it. The base matrix does the turn and fit, and it is rebuilt, with the user matrix
 * reset, whenever the degree, drawable or size changes. The user matrix gathers pinch, double-tap
 * and drag changes, and the draw matrix, base then user, is what the view shows. Every change goes
 * through applyMatrix, which also pulls the picture back to centre or to the view's edges.
 */
package com.wk.teacher.wight;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图: 图片按 setDegree 的角度转正后居中铺满, 双指缩放、双击放大/还原、放大后拖动
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix mBaseMatrix;
	private Matrix mSuppMatrix;
	private Matrix mDrawMatrix;
	private int mDegree;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the step so the zoom stays between 1 and MAX_SCALE: at zoom 2.5 a factor
				// of 1.5 becomes 3 / 2.5 = 1.2 and ends at 3; at zoom 1 a factor of 0.8 becomes 1.
				factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					// The distances are the previous position minus the current one, so they are
					// negated to move the picture with the finger; at zoom 1 a drag does nothing.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles: a zoomed picture goes back to the fitted view, and an
				// unzoomed one doubles around the tapped point.
				if (getScale() > 1f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}
		});
		updateBaseMatrix();
	}

	/** Rotation of the picture in degrees (its EXIF orientation), applied when it is shown. */
	public void setDegree(int degree) {
		mDegree = degree;
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While zoomed, or with two fingers down, the pager must not take the gesture as a page swipe.
		if (getParent() != null && (event.getActionMasked() == MotionEvent.ACTION_DOWN
				|| event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// The user matrix only gets uniform scales and translations, so its X scale is the zoom
		// over the fitted size.
		return values[Matrix.MSCALE_X];
	}

	/** Rotates the picture by the degree and fits it, centred, into the view. */
	private void updateBaseMatrix() {
		// The super constructor may set a drawable before the matrices exist.
		if (mBaseMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// At 90 or 270 degrees the turned picture's sides swap; e.g. a 400x300 drawable at 90
			// in a 600x800 view fits as 300x400, so scale = min(600/300, 800/400) = 2.
			boolean sideways = mDegree % 180 != 0;
			float rw = sideways ? dh : dw;
			float rh = sideways ? dw : dh;
			float scale = Math.min(getWidth() / rw, getHeight() / rh);
			// Moves the picture's centre to the origin so that the turn and the scale happen about
			// it; the last step puts that centre at the view's centre.
			mBaseMatrix.postTranslate(-dw / 2, -dh / 2);
			mBaseMatrix.postRotate(mDegree);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		}
		applyMatrix();
	}

	/** Shows base x user matrix, keeping the picture centred when smaller than the view and its edges on screen. */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = fixOffset(rect.left, rect.right, getWidth());
			float dy = fixOffset(rect.top, rect.bottom, getHeight());
			// The correction also goes into the user matrix, so later gestures start from the
			// corrected place.
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mDrawMatrix);
	}

	private static float fixOffset(float start, float end, int viewSize) {
		// When the picture is no larger than the view on this axis, the shift centres it; e.g.
		// view 1000 and span 100..700 give (1000 - 600) / 2 - 100 = 100, so the span becomes
		// 200..800.
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		}
		// When it is larger, a gap at either end is closed by moving that edge to the view's edge;
		// e.g. span 50..1550 gives -50.
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
