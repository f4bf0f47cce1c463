package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh container for both directions with one listener; getRefreshType tells the
 * listener which way was pulled (1 = down to reload, 2 = up to load more).
 */
public abstract class PullToRefreshBase<T extends View> extends com.view.pulltorefresh.PullToRefreshBase<T> {

    public static final int REFRESH_DOWN = 1;
    public static final int REFRESH_UP = 2;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshBase(Context context) {
        super(context);
        setMode(Mode.BOTH);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(Mode.BOTH);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new com.view.pulltorefresh.PullToRefreshBase.OnRefreshListener<T>() {
            @Override
            public void onRefresh(com.view.pulltorefresh.PullToRefreshBase<T> refreshView) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    /**
     * 1 when the refresh in progress was pulled down, 2 when pulled up.
     */
    public int getRefreshType() {
        return getCurrentMode() == Mode.PULL_FROM_END ? REFRESH_UP : REFRESH_DOWN;
    }
}
