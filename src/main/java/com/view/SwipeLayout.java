package com.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selnevik.custom.pulltorefresh.SwipeDragLayout;

/**
 * Swipe-to-reveal row of the WDB80 device list: the last XML child is the row content, the ones
 * before it (the delete button) sit behind it on the right.
 */
public class SwipeLayout extends SwipeDragLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the menu again.
     */
    public void close(boolean smooth) {
        smoothClose(smooth);
    }
}
