package com.wk.teacher.selecttime;

/**
 * Wheel scrolled listener interface.
 * <li>onScrollingStarted() gets called when scrolling started
 * <li>onScrollingFinished() gets called when scrolling is finished
 */
public interface OnWheelScrollListener {
        
    /**
     * Callback method to be invoked when scrolling is started.
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling is finished.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
