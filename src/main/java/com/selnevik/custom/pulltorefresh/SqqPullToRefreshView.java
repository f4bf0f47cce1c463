/*
 * Puts a zero-height TextView at index 0 and treats child 1 as the scrolling target.
 * onInterceptTouchEvent watches gestures that begin while the target cannot scroll up and takes
 * over once the finger moves down past the touch slop. onTouchEvent then sizes the header to the
 * damped pull distance and, on a release past mThreshold, calls setRefreshing(true) and then the
 * listener. mRefreshing blocks both touch paths until the owner calls setRefreshing(false), and
 * the two handlers share mInitialY and mBeingDragged.
 */
package com.selnevik.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-down-to-refresh container around the one scrolling view it holds in XML. Pulling down
 * while that view is at its top and letting go past the threshold shows the indicator and calls
 * onRefresh; setRefreshing(false) hides it again.
 */
public class SqqPullToRefreshView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * The finger's distance is divided by this, so the header grows at half the finger's speed.
     */
    private static final float FRICTION = 2.0f;

    private final TextView mHeader;
    private final int mTouchSlop;
    /**
     * About 60dp, e.g. 120 pixels at density 2; release at or past it refreshes, and the header
     * holds this height while refreshing.
     */
    private final int mThreshold;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;

    public SqqPullToRefreshView(Context context) {
        this(context, null);
    }

    public SqqPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(0xff888888);
        // Added at index 0 so the XML children follow it, which is why getTarget reads index 1.
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or hides the refresh indicator; it does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            mHeader.setText("Loading...");
            setHeaderHeight(mThreshold);
        } else {
            setHeaderHeight(0);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, avoiding a layout pass for move
        // events that land on the same height.
        if (lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
        }
    }

    /** The scrolling view: the first child after the indicator. */
    private View getTarget() {
        // Null when nothing follows the header; canChildScrollUp then reports false, so a downward
        // pull may start.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        // canScrollVertically(-1) is true while the target can still scroll toward its top; a
        // target that is not VISIBLE never blocks the pull.
        return target != null && target.getVisibility() == VISIBLE && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, or while the target can still scroll up, every event is left to the
        // child.
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // Only a downward move beyond the slop starts the pull; upward moves stay with the
                // child.
                if (dy > mTouchSlop && Math.abs(dy) > 0) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                // Keeps the rest of the gesture only when the target is already at its top.
                return !canChildScrollUp();
            case MotionEvent.ACTION_MOVE: {
                // Upward movement clamps to 0, so the header collapses rather than going negative;
                // e.g. a 300 px pull gives a 150 px header.
                float distance = Math.max(0, (event.getY() - mInitialY) / FRICTION);
                // Multiplying back by FRICTION compares the raw finger distance with the slop, as
                // onInterceptTouchEvent does.
                if (!mBeingDragged && distance * FRICTION > mTouchSlop) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    mHeader.setText(distance >= mThreshold ? "Release to refresh" : "Pull down to refresh");
                    setHeaderHeight((int) distance);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float distance = Math.max(0, (event.getY() - mInitialY) / FRICTION);
                // A cancel never refreshes; with mThreshold 120, a 260 px pull gives distance 130
                // and refreshes, while 200 px gives 100 and the header snaps back to zero.
                boolean release = mBeingDragged && distance >= mThreshold
                        && event.getActionMasked() == MotionEvent.ACTION_UP;
                mBeingDragged = false;
                if (release) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
            }
        }
        return false;
    }
}
