/*
 * Holds one swipe menu cell, which SwipeMenuListView reads when it builds a row's menu. A null
 * background or an icon id of 0 leaves that part of the cell unset.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One cell of a swipe menu: its background, icon and width in pixels.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private int mIcon;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setIcon(int resId) {
        mIcon = resId;
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * The widths of all items add up to the menu width, which is also the farthest a row can
     * slide.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }
}
