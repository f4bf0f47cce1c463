package com.selnevik.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * Gallery base of WheelView: keeps the adapter, the selection and the cycle mode. The rows
 * themselves are laid out by the subclass.
 */
public abstract class TosGallery extends TosAdapterView<SpinnerAdapter> {

    protected SpinnerAdapter mAdapter;
    protected boolean mScrollCycle = false;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public TosGallery(Context context) {
        super(context);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TosGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * A non-empty adapter starts at position 0.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mSelectedPosition = getCount() > 0 ? 0 : INVALID_POSITION;
        resetRows();
        requestLayout();
        invalidate();
    }

    /**
     * In cycle mode the rows wrap around from the last to the first. The position itself always
     * stays between 0 and getCount() - 1.
     */
    public void setScrollCycle(boolean scrollCycle) {
        mScrollCycle = scrollCycle;
        requestLayout();
        invalidate();
    }

    public boolean isScrollCycle() {
        return mScrollCycle;
    }

    /**
     * Moves to the position and tells the listener, also when the position was already selected.
     */
    public void setSelection(int position) {
        int count = getCount();
        if (count <= 0) {
            return;
        }
        mSelectedPosition = normalize(position);
        requestLayout();
        invalidate();
        fireOnSelected();
    }

    protected int normalize(int position) {
        int count = getCount();
        if (count <= 0) {
            return INVALID_POSITION;
        }
        if (mScrollCycle) {
            position %= count;
            return position < 0 ? position + count : position;
        }
        return Math.max(0, Math.min(count - 1, position));
    }

    /**
     * A shorter list pulls the selection back inside it; the listener hears of that move.
     */
    protected void onDataChanged() {
        int count = getCount();
        int old = mSelectedPosition;
        if (count <= 0) {
            mSelectedPosition = INVALID_POSITION;
        } else if (mSelectedPosition < 0) {
            mSelectedPosition = 0;
        } else if (mSelectedPosition >= count) {
            mSelectedPosition = count - 1;
        }
        resetRows();
        requestLayout();
        invalidate();
        if (old != mSelectedPosition && old != INVALID_POSITION) {
            fireOnSelected();
        }
    }

    /**
     * Called when the adapter or its data changes, so cached row views are dropped.
     */
    protected void resetRows() {
    }

    /**
     * Row layout parameters the adapters give their views (the height is the row height).
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

}
