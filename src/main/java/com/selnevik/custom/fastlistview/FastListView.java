package com.selnevik.custom.fastlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that asks for fresh data when pulled down at its first row and for more data when
 * pulled up at its last row. It adds no header or footer rows, so item positions are the
 * adapter's own. The list follows the finger while pulled and springs back on release.
 */
public class FastListView extends ListView {

    public interface FreshOrLoadListener {
        void onNeedFresh();

        void onNeedLoad();
    }

    private static final float FRICTION = 3.0f;

    private FreshOrLoadListener mListener;
    private boolean mSupportMoveUpOrDown = true;
    private boolean mFreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private float mDownY = -1;
    private final int mThreshold;

    public FastListView(Context context) {
        this(context, null);
    }

    public FastListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public FastListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setFreshOrLoadListener(FreshOrLoadListener listener) {
        mListener = listener;
    }

    /**
     * False turns the pull gestures off; the list then scrolls like a plain ListView.
     */
    public void setSupportMoveUpOrDown(boolean support) {
        mSupportMoveUpOrDown = support;
    }

    /**
     * Ends a refresh. noMoreData true stops further load requests until the next refresh.
     */
    public void noticeFreshDone(boolean success, boolean noMoreData) {
        mFreshing = false;
        mNoMoreData = noMoreData;
        setTranslationY(0);
    }

    /**
     * Ends a load. noMoreData true stops further load requests until the next refresh.
     */
    public void noticeLoadDone(boolean success, boolean noMoreData) {
        mLoading = false;
        mNoMoreData = noMoreData;
        setTranslationY(0);
    }

    private boolean atTop() {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.isEmpty() || getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    private boolean atBottom() {
        ListAdapter adapter = getAdapter();
        if (adapter == null || adapter.isEmpty() || getChildCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() >= adapter.getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSupportMoveUpOrDown || mListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mDownY < 0) {
                    mDownY = ev.getRawY();
                }
                float dy = ev.getRawY() - mDownY;
                if ((dy > 0 && atTop()) || (dy < 0 && atBottom() && !mNoMoreData)) {
                    setTranslationY(dy / FRICTION);
                } else {
                    mDownY = ev.getRawY();
                    setTranslationY(0);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float dy = mDownY < 0 ? 0 : (ev.getRawY() - mDownY) / FRICTION;
                mDownY = -1;
                setTranslationY(0);
                if (dy >= mThreshold && atTop() && !mFreshing) {
                    mFreshing = true;
                    mListener.onNeedFresh();
                } else if (-dy >= mThreshold && atBottom() && !mLoading && !mNoMoreData) {
                    mLoading = true;
                    mListener.onNeedLoad();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                setTranslationY(0);
                break;
        }
        return super.onTouchEvent(ev);
    }
}
