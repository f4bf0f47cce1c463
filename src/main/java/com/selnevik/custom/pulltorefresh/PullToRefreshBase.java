/*
 * Lets callers register a listener typed against this class: setOnRefreshListener wraps it in the
 * com.view.pulltorefresh listener, which forwards each refresh with this container as the
 * argument.
 */
package com.selnevik.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-down-to-refresh container with a listener that receives this container.
 */
public abstract class PullToRefreshBase<T extends View> extends com.view.pulltorefresh.PullToRefreshBase<T> {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context) {
        super(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener<T> listener) {
        super.setOnRefreshListener(new com.view.pulltorefresh.PullToRefreshBase.OnRefreshListener<T>() {
            @Override
            public void onRefresh(com.view.pulltorefresh.PullToRefreshBase<T> refreshView) {
                // A null listener still installs the wrapper, which then ignores refreshes.
                if (listener != null) {
                    listener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }
}
