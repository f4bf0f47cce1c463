package com.selnevik.custom.view;

/**
 * Fills the menu shown behind each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
