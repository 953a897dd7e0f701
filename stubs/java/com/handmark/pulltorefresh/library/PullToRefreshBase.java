// Stand-in for the Android-PullToRefresh (com.handmark.pulltorefresh) SDK: PullToRefreshBase,
// a vertical layout that holds the real scrolling view under a refresh header and calls its refresh
// listener when pulled (pullDown(), pullUp()) until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * There is no drag gesture: pullDown() and pullUp() are the end of a pull from the start or from
 * the end. While refreshing, the header shows the refreshing label. The mode cannot be set in XML
 * here, so it starts as BOTH (the screens that load more on a pull up never set it) and screens
 * that only refresh from the start set PULL_FROM_START.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header;
	private final Labels labels = new Labels();
	private Mode mode = Mode.BOTH;
	private boolean refreshing;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(NO_ID);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** The scrolling view, made from the same XML attributes (without the id, which stays here). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return labels;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** A pull from the start (down) let go: starts a refresh unless one is running. */
	public void pullDown() {
		if (startRefreshing()) {
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			} else if (onRefreshListener2 != null) {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/** A pull from the end (up) let go: in mode BOTH, starts a refresh unless one is running. */
	public void pullUp() {
		if (mode == Mode.BOTH && startRefreshing()) {
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			} else if (onRefreshListener2 != null) {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** Ends the refresh; harmless when none is running. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private boolean startRefreshing() {
		if (refreshing) {
			return false;
		}
		refreshing = true;
		header.setVisibility(VISIBLE);
		return true;
	}

	/** Children declared in XML go into the scrolling view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	/** No pull is drawn, so only the refreshing label is ever shown (the header's text). */
	private class Labels implements ILoadingLayout {
		@Override
		public void setPullLabel(CharSequence pullLabel) {
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			header.setText(refreshingLabel);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
		}
	}
}
