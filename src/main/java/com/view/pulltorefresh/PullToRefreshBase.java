/*
 * Wraps a scrolling view, built by the subclass in createRefreshableView, in a vertical layout
 * between two zero-height text indicators, and turns vertical drags at its ends into refreshes.
 * onInterceptTouchEvent uses the slop, the mode and the subclass's isReadyForPullStart/End to
 * decide whether a drag is a pull, and in which direction. onTouchEvent then sizes the header or
 * footer to the damped pull distance and calls startRefresh on a release past the threshold. While
 * mRefreshing is set, all touch handling is blocked until onRefreshComplete collapses both
 * indicators, so the listener's work must end with that call.
 */
package com.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container around a scrolling view. Pulling down at the top (PULL_FROM_START)
 * or up at the bottom (PULL_FROM_END) past the threshold and letting go starts a refresh and
 * tells the listener; onRefreshComplete hides the indicator again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED makes both touch handlers return false at once; BOTH allows either direction, and
     * each gesture picks one by which way the finger first moves.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this before it becomes indicator height, so the indicator grows
     * at half the finger's speed.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    /**
     * Pull distance, after friction, that a release must reach to start a refresh; it is also the
     * indicator height while refreshing.
     */
    private final int mThreshold;

    private Mode mMode = Mode.PULL_FROM_START;
    /** Direction of the pull or refresh in progress: PULL_FROM_START or PULL_FROM_END. */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    /**
     * Y of the down event; the pull is always measured from here, not from the previous move.
     */
    private float mInitialY;
    private float mLastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 60 dp in pixels: at density 2 the threshold is 120 px, so with FRICTION the
        // finger must travel 240 px.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = newIndicator(context);
        mFooter = newIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        // The container's XML attributes are shared with the inner view; visibility and padding
        // stay with the container.
        mRefreshableView.setVisibility(VISIBLE);
        mRefreshableView.setPadding(0, 0, 0, 0);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Called last because the ListView subclass adds the header into the list itself; the base
        // version inserts it at index 0, above the scrolling view.
        addHeaderLayout(mRefreshableView, mHeader);
    }

    /** Puts the pull-down indicator above the refreshable view; lists carry it as their header row. */
    protected void addHeaderLayout(T refreshableView, TextView header) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView newIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff888888);
        tv.setHeight(0);
        return tv;
    }

    /**
     * Creates the scrolling view; attrs are the container's own XML attributes.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    /** True when the list shows its first row at the top (or is empty). */
    protected static boolean isFirstItemVisible(AbsListView list) {
        Adapter adapter = list.getAdapter();
        // An empty or adapterless list counts as being at both its top and its bottom, so either
        // pull is allowed.
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        // Position 0 alone is not enough: that row's top must not be scrolled above the list's top
        // padding.
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /** True when the list shows its last row (or is empty). */
    protected static boolean isLastItemVisible(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        // Only the visibility of the last position is checked, not whether its bottom edge is in
        // view.
        return list.getLastVisiblePosition() >= adapter.getCount() - 1;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        // A null mode is stored as DISABLED, so mMode is never null in the touch handlers.
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting either kind of listener clears the other, so startRefresh calls at most one.
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Ends the refresh in progress and hides the indicator.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        setIndicatorHeight(mHeader, 0);
        setIndicatorHeight(mFooter, 0);
    }

    private void setIndicatorHeight(TextView indicator, int height) {
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // This skips a relayout when the height is unchanged, which happens on every move past the
        // start point, where the distance stays 0.
        if (lp.height != height) {
            lp.height = height;
            indicator.setHeight(height);
            indicator.setLayoutParams(lp);
        }
    }

    private boolean isReadyForPull() {
        // True when any permitted end is reached; onInterceptTouchEvent still checks that the
        // direction matches that end.
        if (mMode.permitsPullFromStart() && isReadyForPullStart()) {
            return true;
        }
        return mMode.permitsPullFromEnd() && isReadyForPullEnd();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, touches go straight to the inner view, so a second pull cannot
        // start until onRefreshComplete.
        if (!isEnabled() || mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                // Example: with a down at y 100 and a 16 px slop, a move to 120 gives dy 20, which
                // is past the slop; at the top with a mode that permits start, this becomes a pull
                // from start. A direction that does not match the end reached leaves mBeingDragged
                // false.
                if (Math.abs(dy) > mTouchSlop && isReadyForPull()) {
                    if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mCurrentMode = Mode.PULL_FROM_START;
                        mBeingDragged = true;
                    } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mCurrentMode = Mode.PULL_FROM_END;
                        mBeingDragged = true;
                    }
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                // The gesture is claimed only at a pullable end, so later moves arrive here when
                // no child took the down.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    // The pull began on the container itself (nothing under the finger took it).
                    onInterceptTouchEvent(event);
                    if (!mBeingDragged) {
                        // Still consumed, so the following moves keep coming here while the finger
                        // crosses the slop.
                        return true;
                    }
                }
                mLastY = event.getY();
                updatePull();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingDragged) {
                    return false;
                }
                mBeingDragged = false;
                // A cancel never starts a refresh, however far the pull went; below the threshold
                // the indicator is collapsed instead.
                if (pullDistance() >= mThreshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return false;
    }

    private int pullDistance() {
        float dy = (mLastY - mInitialY) / FRICTION;
        // Example: initial 100 and last 400 give 150 px, which counts for a pull from start, while
        // for a pull from end the -150 is clamped to 0. Dragging back past the start point also
        // yields 0.
        return (int) Math.max(0, mCurrentMode == Mode.PULL_FROM_START ? dy : -dy);
    }

    private void updatePull() {
        int distance = pullDistance();
        boolean start = mCurrentMode == Mode.PULL_FROM_START;
        TextView indicator = start ? mHeader : mFooter;
        // With a threshold of 120, a distance of 150 reads Release to refresh and 80 reads the
        // hint for the current direction; the height tracks the distance either way.
        indicator.setText(distance >= mThreshold ? "Release to refresh"
                : start ? "Pull down to refresh" : "Pull up to load more");
        setIndicatorHeight(indicator, distance);
    }

    /**
     * Shows the indicator at full height and tells the listener in the direction pulled.
     */
    private void startRefresh() {
        mRefreshing = true;
        TextView indicator = mCurrentMode == Mode.PULL_FROM_START ? mHeader : mFooter;
        indicator.setText("Loading...");
        // The indicator is held at threshold height until onRefreshComplete.
        setIndicatorHeight(indicator, mThreshold);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
