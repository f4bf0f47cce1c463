/*
 * Lays the menu children out right to left from the right edge and shifts the last child left by
 * currentOffset: the live offset during a drag, otherwise 0 or the full menu width according to
 * mOpen. A horizontal move past the touch slop, seen in onInterceptTouchEvent or onTouchEvent,
 * calls startDrag; each later move stores the offset and requests layout, and ACTION_UP hands it
 * to finishDrag, which snaps open or closed. Touches without a drag become a click, a close of an
 * open row, or a delayed long press. mOpen changes only through setOpen, which also clears the
 * drag offset.
 */
package com.selnevik.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row that can be dragged left to uncover its menu. In XML the last child is the content, drawn
 * on top; the children before it form the menu, laid out against the right edge behind it. A tap
 * on the content reports onClick, a long press onLongClick; a drag past half the menu width opens
 * it, otherwise it closes.
 */
public class SwipeDragLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeDragLayout layout);

        void onOpened(SwipeDragLayout layout);

        void onStartClose(SwipeDragLayout layout);

        void onClosed(SwipeDragLayout layout);

        void onUpdate(SwipeDragLayout layout, float offset);

        void onCancel(SwipeDragLayout layout);

        void onClick(SwipeDragLayout layout);

        void onLongClick(SwipeDragLayout layout);
    }

    /**
     * Movement within this many pixels still counts as a tap.
     */
    private final int mTouchSlop;
    /**
     * System delay before mLongPress runs.
     */
    private final int mLongPressTimeout;
    private SwipeListener mListener;
    private boolean mOpen;
    /** Drag offset in pixels while a drag is in progress, -1 otherwise. */
    private int mDragOffset = -1;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /**
     * mMoved: the finger left the slop in any direction, which rules out a click and a long press;
     * mDragging: a horizontal drag owns the gesture.
     */
    private boolean mMoved;
    /**
     * Set once the long press fires, so the following ACTION_UP is not also reported as a click.
     */
    private boolean mLongPressed;

    /**
     * Posted on ACTION_DOWN in onTouchEvent and removed on slop movement, drag start, ACTION_UP
     * and ACTION_CANCEL; the flags stop a run that comes after the gesture turned into a drag.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            if (!mMoved && !mDragging) {
                mLongPressed = true;
                if (mListener != null) {
                    mListener.onLongClick(SwipeDragLayout.this);
                }
            }
        }
    };

    public SwipeDragLayout(Context context) {
        this(context, null);
    }

    public SwipeDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Sets the row's listener. A row holds one listener, so binding a recycled row replaces the
     * previous one instead of piling them up.
     */
    public void addListener(SwipeListener listener) {
        mListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * Opens the menu. With smooth false (restoring a row's state while binding) no listener is
     * told; with smooth true it hears onStartOpen and onOpened.
     */
    public void smoothOpen(boolean smooth) {
        if (smooth && mListener != null) {
            mListener.onStartOpen(this);
        }
        setOpen(true);
        if (smooth && mListener != null) {
            mListener.onOpened(this);
        }
    }

    /**
     * Closes the menu; listeners are told as for smoothOpen.
     */
    public void smoothClose(boolean smooth) {
        if (smooth && mListener != null) {
            mListener.onStartClose(this);
        }
        setOpen(false);
        if (smooth && mListener != null) {
            mListener.onClosed(this);
        }
    }

    /**
     * Clearing mDragOffset makes currentOffset fall back to the resting position, and
     * requestLayout moves the content there.
     */
    private void setOpen(boolean open) {
        mOpen = open;
        mDragOffset = -1;
        requestLayout();
        invalidate();
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * Sums the measured widths of every visible child except the last; zero means there is no
     * menu, and a drag then never starts.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    private int currentOffset() {
        if (mDragOffset >= 0) {
            return mDragOffset;
        }
        return mOpen ? getMenuWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // x walks left from the right edge, so the child just before the content sits at the edge;
        // e.g. width 1080 with menu widths 200 and 150 at indexes 0 and 1 puts child 1 at 930 to
        // 1080 and child 0 at 730 to 930.
        int x = width;
        for (int i = getChildCount() - 2; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            child.layout(x - w, 0, x, height);
            x -= w;
        }
        View content = getContent();
        if (content != null) {
            int offset = currentOffset();
            // Shifting the content left by offset uncovers that many pixels of menu; e.g. offset
            // 350 in width 1080 places it from -350 to 730.
            content.layout(-offset, 0, width - offset, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mMoved = false;
                mLongPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only a mostly horizontal move is taken, so vertical scrolls stay with the parent
                // list and taps stay with the content.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && getMenuWidth() > 0) {
                    startDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    private void startDrag() {
        mDragging = true;
        mMoved = true;
        removeCallbacks(mLongPress);
        if (getParent() != null) {
            // Stops the parent list from taking the gesture back once the row is being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mListener != null) {
            // The start event depends on the state the drag begins from.
            if (mOpen) {
                mListener.onStartClose(this);
            } else {
                mListener.onStartOpen(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int menuWidth = getMenuWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                mMoved = false;
                mLongPressed = false;
                postDelayed(mLongPress, mLongPressTimeout);
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mDragging) {
                    if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        mMoved = true;
                        removeCallbacks(mLongPress);
                    }
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && menuWidth > 0) {
                        startDrag();
                    }
                }
                if (mDragging) {
                    int start = mOpen ? menuWidth : 0;
                    // The offset starts from the resting position and moves against the finger:
                    // closed, with menu 350 and dx -100, gives 100; open, with dx +100, gives 250;
                    // results are clamped to 0 to menuWidth.
                    mDragOffset = (int) Math.max(0, Math.min(menuWidth, start - dx));
                    requestLayout();
                    if (mListener != null && menuWidth > 0) {
                        // Progress goes out as a fraction, 0 closed to 1 fully open.
                        mListener.onUpdate(this, (float) mDragOffset / menuWidth);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mDragging) {
                    finishDrag(menuWidth);
                } else if (!mMoved && !mLongPressed) {
                    if (mOpen) {
                        smoothClose(true);
                    } else if (mListener != null) {
                        mListener.onClick(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                // mOpen was not changed during the drag, so clearing the offset returns the
                // content to where it started; only onCancel is reported.
                if (mDragging) {
                    mDragging = false;
                    mDragOffset = -1;
                    requestLayout();
                    if (mListener != null) {
                        mListener.onCancel(this);
                    }
                }
                return true;
        }
        // Other actions, such as extra pointers going down, fall through to FrameLayout.
        return super.onTouchEvent(event);
    }

    private void finishDrag(int menuWidth) {
        mDragging = false;
        // Integer halving: with menu 350 an offset of 175 closes and 176 opens.
        boolean open = mDragOffset > menuWidth / 2;
        setOpen(open);
        if (mListener != null) {
            if (open) {
                mListener.onOpened(this);
            } else {
                mListener.onClosed(this);
            }
        }
    }
}
