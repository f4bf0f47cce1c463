/*
 * Shows a column of adapter rows centered on the selected position and turns vertical touches into
 * selection steps. fillRows rebuilds the children around mSelectedPosition on every measure and
 * layout and records each child's row distance in mChildOffsets. onLayout places each child by
 * that distance plus mOffset. Touches change only mSelectedPosition and mOffset through
 * scrollRowsBy; settle then zeroes the offset and fires the listener when the selection differs
 * from mDownPosition.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Vertical wheel picker over an adapter. The selected row sits in the middle between two lines;
 * dragging or flinging moves the selection row by row, a tap on another row selects it. When the
 * wheel comes to rest on a new row the OnItemSelectedListener is told.
 */
public class WheelView extends TosGallery {

    /** Rows shown above and below the selected one. */
    private static final int HALF_VISIBLE = 2;

    private final ArrayList<View> mScrap = new ArrayList<View>();
    /** Row distance from the selected row of each child, by child index. */
    private final ArrayList<Integer> mChildOffsets = new ArrayList<Integer>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;

    private VelocityTracker mVelocityTracker;
    /**
     * Starts at 50 dp and is replaced by the measured height of the middle row; every row is laid
     * out at this height.
     */
    private int mRowHeight;
    /** Vertical shift of the rows, in pixels, while dragging; 0 at rest. */
    private int mOffset;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /**
     * Selection at the start of the gesture or at the last settle or setSelection; settle compares
     * against it to decide whether to notify.
     */
    private int mDownPosition;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
        mLinePaint.setColor(0xffcccccc);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        mRowHeight = (int) (50 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        setClickable(true);
    }

    @Override
    public View getSelectedView() {
        // The middle row is the child recorded at distance 0; null when no such child exists.
        int index = mChildOffsets.indexOf(0);
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    protected void resetRows() {
        mOffset = 0;
    }

    /** Adapter position shown at the given distance (in rows) from the selected one, or -1. */
    private int positionAt(int rowOffset) {
        int count = getCount();
        if (count <= 0 || mSelectedPosition < 0) {
            return INVALID_POSITION;
        }
        // With 12 items and selection 11, distance 2 gives 13, which cycle mode wraps to 1 and
        // normal mode rejects as -1; with selection 0, distance -1 wraps to 11.
        int p = mSelectedPosition + rowOffset;
        if (mScrollCycle) {
            p %= count;
            return p < 0 ? p + count : p;
        }
        return (p < 0 || p >= count) ? INVALID_POSITION : p;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rows are built first, so the middle row's height can set mRowHeight before the five-row
        // height is computed.
        fillRows(MeasureSpec.getSize(widthMeasureSpec));
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width = Math.max(width, getChildAt(i).getMeasuredWidth());
        }
        int height = mRowHeight * (HALF_VISIBLE * 2 + 1);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // When the width was not fixed, the rows are rebuilt against the width actually chosen.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            fillRows(getMeasuredWidth());
        }
    }

    /**
     * Builds the visible rows around the selection from the adapter, reusing the old row views as
     * convert views.
     */
    private void fillRows(int availableWidth) {
        mScrap.clear();
        for (int i = 0; i < getChildCount(); i++) {
            mScrap.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        mChildOffsets.clear();
        if (mAdapter == null || getCount() <= 0) {
            return;
        }
        int contentWidth = Math.max(0, availableWidth - getPaddingLeft() - getPaddingRight());
        // One row beyond the visible two on each side, distances -3 to 3, so rows that slide in
        // during a drag already exist; positions past the list ends are skipped.
        int rows = HALF_VISIBLE + 1;
        for (int r = -rows; r <= rows; r++) {
            int position = positionAt(r);
            if (position < 0) {
                continue;
            }
            // Old children are reused from the end of the scrap list; any that are left over are
            // not added back.
            View convert = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
            View row = mAdapter.getView(position, convert, this);
            if (row == null) {
                continue;
            }
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            addViewInLayout(row, -1, lp, true);
            mChildOffsets.add(r);
            // A positive layout height is kept exactly, otherwise the row picks its own height; a
            // wrap-content width, or no known width, gets at most the content width, and any other
            // width is forced to the full content width.
            int hSpec = lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int wSpec = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || contentWidth == 0
                    ? MeasureSpec.makeMeasureSpec(contentWidth, contentWidth == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
            row.measure(wSpec, hSpec);
            if (r == 0 && row.getMeasuredHeight() > 0) {
                mRowHeight = row.getMeasuredHeight();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are rebuilt around the current selection, so a step made by scrollRowsBy shows
        // at the next layout.
        fillRows(r - l);
        int width = r - l;
        // With height 250 and row height 50 the middle row starts at 100; distance -1 sits at 50
        // and +1 at 150, and mOffset shifts them all.
        int centerTop = (b - t) / 2 - mRowHeight / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int rowOffset = mChildOffsets.get(i);
            int top = centerTop + rowOffset * mRowHeight + mOffset;
            int cw = child.getMeasuredWidth();
            int left = (width - cw) / 2;
            child.layout(left, top, left + cw, top + mRowHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int centerTop = getHeight() / 2 - mRowHeight / 2;
        // The lines bound the middle row at rest and ignore mOffset, so they stay fixed while the
        // rows move under them.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mRowHeight, getWidth(), centerTop + mRowHeight, mLinePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch from the start, so row views never receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() <= 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosition = mSelectedPosition;
                mDownY = mLastY = event.getY();
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // mLastY still holds the down position on the first dragging move, so the
                    // distance covered inside the slop is applied too.
                    scrollRowsBy((int) (y - mLastY));
                    mLastY = y;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!mDragging) {
                    // A tap on a row above or below the middle one selects it.
                    int centerTop = getHeight() / 2 - mRowHeight / 2;
                    float dy = event.getY() - centerTop;
                    // Rows from the middle, rounded down: with centerTop 100 and row height 50, a
                    // tap at y 30 gives -2, two rows up; a tap between 100 and 150 gives 0 and
                    // changes nothing, as does a row past the list end.
                    int rows = (int) Math.floor(dy / mRowHeight);
                    if (rows != 0 && positionAt(rows) >= 0) {
                        mSelectedPosition = positionAt(rows);
                    }
                    settle();
                    performClick();
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                    int vy = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(vy) > mMinFling && event.getEventTime() > event.getDownTime()) {
                        // A fling runs on by the distance the scroller works out for its speed.
                        mScroller.fling(0, 0, 0, vy, 0, 0, -mRowHeight * getCount() * 2,
                                mRowHeight * getCount() * 2);
                        // Only the end distance of the fling is used: the scroller is stopped at
                        // once, and the distance, bounded to twice the list height, is applied in
                        // one step.
                        int distance = mScroller.getFinalY();
                        mScroller.forceFinished(true);
                        scrollRowsBy(distance);
                    }
                    settle();
                }
                recycleTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                settle();
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Shifts the rows; every full row passed moves the selection one step. Without cycle the wheel
     * stops at the first and last rows.
     */
    private boolean scrollRowsBy(int dy) {
        boolean stopped = false;
        mOffset += dy;
        // Half a row is the switch point: from offset 0 with row height 50, a drag of 80 px steps
        // back twice and leaves offset -20; moving down selects the previous position and moving
        // up the next.
        while (mOffset > mRowHeight / 2) {
            if (positionAt(-1) < 0) {
                // Without cycle, at the first row the offset is held at half a row, so the wheel
                // goes no further.
                mOffset = Math.min(mOffset, mRowHeight / 2);
                stopped = true;
                break;
            }
            mSelectedPosition = positionAt(-1);
            mOffset -= mRowHeight;
        }
        while (mOffset < -mRowHeight / 2) {
            if (positionAt(1) < 0) {
                mOffset = Math.max(mOffset, -mRowHeight / 2);
                stopped = true;
                break;
            }
            mSelectedPosition = positionAt(1);
            mOffset += mRowHeight;
        }
        requestLayout();
        invalidate();
        return stopped;
    }

    /**
     * Brings the rows to rest on the selected one and tells the listener if it changed during the
     * gesture.
     */
    private void settle() {
        mOffset = 0;
        requestLayout();
        invalidate();
        // Because the comparison is with the gesture start, a drag that ends on the starting row
        // fires nothing; updating mDownPosition keeps a second settle from firing again.
        if (mSelectedPosition != mDownPosition) {
            mDownPosition = mSelectedPosition;
            fireOnSelected();
        }
    }

    @Override
    public void setSelection(int position) {
        mOffset = 0;
        // TosGallery.setSelection fires the listener itself; syncing mDownPosition afterwards
        // keeps the next settle from firing it a second time.
        super.setSelection(position);
        mDownPosition = mSelectedPosition;
    }
}
