package com.wk.teacher.swipemenulistview;

/**
 * Implementations fill the given menu in place; create returns nothing.
 */
public interface SwipeMenuCreator {
    /**
     * Creates the swipe menu
     *
     * @param menu the menu to fill
     */
    void create(SwipeMenu menu);
}
