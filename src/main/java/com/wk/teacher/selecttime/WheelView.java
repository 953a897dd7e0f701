/*
 * Draws a vertical list of adapter items with the current one centred between two lines, and moves
 * it by touch. The gesture detector turns drags into doScroll calls and flings into a Scroller
 * run. computeScroll feeds each Scroller step back into doScroll, and justify snaps to the nearest
 * item when the finger lifts or a fling ends. scrollingOffset holds the pixel drift from rest, and
 * doScroll turns each whole item height of drift into a change of currentItem. Changing listeners
 * hear every change of currentItem; scrolling listeners hear when a drag or fling starts and when
 * it settles.
 */
package com.wk.teacher.selecttime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮: 上下拖动或甩动选择一项, 松手后对齐到中间一项
 */
public class WheelView extends View {
	/**
	 * The measured height is this many item heights, plus padding.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEMS_TEXT_COLOR = 0xFF999999;
	private static final int VALUE_TEXT_COLOR = 0xFF000000;
	private static final int LINE_COLOR = 0xFF36A9E1;
	private static final int SCROLL_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;
	private int textSize = 24;

	// Pixels the items are dragged from their resting place; positive moves them down.
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until finishScrolling, so the start and finish events come
	 * in pairs.
	 */
	private boolean isScrolling;
	/**
	 * True while the snap animation runs, so that computeScroll ends it with finishScrolling
	 * instead of snapping again.
	 */
	private boolean isJustifying;
	/**
	 * The last Scroller y seen; it is reset to 0 before each fling or snap because both start from
	 * y = 0, and computeScroll passes on only the difference.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching during an animation stops it where it is, so the user picks the list up
				// from there.
				if (isScrolling) {
					scroller.forceFinished(true);
					isJustifying = false;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous position minus the current one, so negating it gives a
				// positive value when the finger moves down, matching the sign of scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The fling can travel at most the full height of the list in either direction.
				int max = getItemHeight() * adapter.getItemsCount();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
				invalidate();
				return true;
			}
		});
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The layout is requested again because the measured width depends on the adapter's
		// longest item.
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no items there is no valid index, so the call does nothing.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// The double modulo also wraps negative values: with 12 items, -1 becomes 11 and 13
			// becomes 1.
			index = ((index % count) + count) % count;
		} else {
			// Without wrapping, the index is clamped: -3 becomes 0, and 20 becomes count - 1.
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners are called only on a real change, with the old and the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		// Each row is twice the text size: text size 24 gives 48-pixel rows and a 240-pixel view
		// for five rows.
		return textSize * 2;
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			// null tells onDraw to leave that slot empty beyond the ends of a non-wrapping list.
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(textSize);
		// At least one character is counted, so an empty adapter still gets some width.
		int chars = adapter != null ? Math.max(adapter.getMaximumLength(), 1) : 1;
		// The width of a "0" digit times the longest item length, plus one text size of spacing.
		float width = textPaint.measureText("0") * chars + textSize;
		if (label != null) {
			width += textPaint.measureText(label);
		}
		// resolveSize keeps the wanted size within the limits the parent sets.
		setMeasuredDimension(
				resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		textPaint.setTextSize(textSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// This offset puts the vertical middle of the text on the given y, not its baseline.
		float baseline = -(fm.ascent + fm.descent) / 2;
		float labelWidth = label != null ? textPaint.measureText(label) : 0;
		// The values are centred in the space left of the label, whose width is taken off the
		// total.
		float centerX = (getWidth() - labelWidth) / 2f;

		textPaint.setTextAlign(Paint.Align.CENTER);
		// half is 3, so rows -3 to +3 are drawn: one more than the visible rows on each side, so
		// rows sliding in during a scroll are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// Only the centre row is black; the other rows are grey.
			textPaint.setColor(i == 0 ? VALUE_TEXT_COLOR : ITEMS_TEXT_COLOR);
			canvas.drawText(text, centerX, centerY + i * itemHeight + scrollingOffset + baseline, textPaint);
		}
		if (label != null) {
			textPaint.setColor(VALUE_TEXT_COLOR);
			textPaint.setTextAlign(Paint.Align.LEFT);
			float valueWidth = textPaint.measureText("0") * adapter.getMaximumLength();
			// The label sits 2 pixels to the right of where the widest value ends.
			canvas.drawText(label, centerX + valueWidth / 2 + 2, centerY + baseline, textPaint);
		}
		// The two lines frame the centre row, half a row above and half a row below the middle.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		// onFling returns true, so lifting the finger after a fling does not snap here;
		// computeScroll snaps when the fling ends. Lifting after a plain drag is not consumed, so
		// the list snaps at once.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Returns false when no animation is running, so nothing happens then.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// While the Scroller runs, the view keeps redrawing. When it stops, a finished snap
			// ends the scroll, and a finished fling starts a snap.
			if (!scroller.isFinished()) {
				invalidate();
			} else if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	}

	/** Moves the items by delta pixels; each whole item height passed changes the current item. */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Division truncates toward zero: with 48-pixel rows, an offset of 100 passes 2 rows and
		// an offset of -50 passes -1.
		int passed = scrollingOffset / itemHeight;
		// Dragging down (a positive offset) moves to earlier items.
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At the first item, only the steps actually available are counted, so the extra
			// pixels stay in the offset.
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			// Likewise at the last item: only the rows up to count - 1 are counted as passed.
			passed = currentItem - (count - 1);
			pos = count - 1;
		}
		// The offset is kept in a local while setCurrentItem runs the change listeners.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		// The remainder stays as drift: 100 - 2 * 48 = 4.
		scrollingOffset = offset - passed * itemHeight;
		// Past the first or last item the list only stretches half an item.
		if (!isCyclic && pos == 0 && scrollingOffset > 0) {
			// For example, with 48-pixel rows, the first item can be pulled down at most 24
			// pixels.
			scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
		} else if (!isCyclic && pos == count - 1 && scrollingOffset < 0) {
			scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
		}
		invalidate();
	}

	/** Scrolls to the item nearest to the centre. */
	private void justify() {
		int itemHeight = getItemHeight();
		int target = 0;
		// Past half a row, the snap goes to the neighbouring row: an offset of 30 with 48-pixel
		// rows targets 48, which doScroll turns into one item earlier with an offset of 0. At the
		// first item of a non-wrapping list, it targets 0 instead.
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2
				&& (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
			target = -itemHeight;
		}
		// An offset already at its target needs no animation.
		if (target == scrollingOffset) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		// The Scroller covers the remaining distance: from 30 to 48 it moves 18 pixels over 300
		// ms.
		scroller.startScroll(0, 0, 0, target - scrollingOffset, SCROLL_DURATION);
		invalidate();
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		// Any drift left after the snap is cleared, so the centre row rests exactly between the
		// lines.
		scrollingOffset = 0;
		invalidate();
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
