// Stand-in for the Android-PullToRefresh (com.handmark.pulltorefresh) SDK: ILoadingLayout,
// the texts of the refresh header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Shown while pulling. */
	void setPullLabel(CharSequence pullLabel);

	/** Shown while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown once the pull is far enough to refresh on release. */
	void setReleaseLabel(CharSequence releaseLabel);
}
