package com.wk.teacher.swipemenulistview;

/**
 * The menu a SwipeMenuCreator fills; nothing in the app creates one yet.
 */
public class SwipeMenu {
}
