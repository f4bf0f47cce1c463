/*
 * Keeps the selected position of an adapter-backed view group and reports it to one
 * OnItemSelectedListener. Subclasses supply the adapter and the selected row view, write
 * mSelectedPosition themselves and call fireOnSelected when the selection should be announced.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Adapter view base of TosGallery and WheelView: holds the selected position and tells the
 * OnItemSelectedListener about it.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Marks no selection; it is returned whenever the adapter is missing or empty.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Told each time the selection is set, by code or by the user.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    /**
     * Written directly by subclasses and may keep an old value while the adapter is empty, so read
     * it through getSelectedItemPosition.
     */
    protected int mSelectedPosition = INVALID_POSITION;
    private OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context) {
        super(context);
    }

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public final OnItemSelectedListener getOnItemSelectedListener() {
        return mOnItemSelectedListener;
    }

    public int getCount() {
        T adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getSelectedItemPosition() {
        return getCount() > 0 ? mSelectedPosition : INVALID_POSITION;
    }

    /**
     * Hands the current selection to the listener.
     */
    protected void fireOnSelected() {
        if (mOnItemSelectedListener == null) {
            return;
        }
        // A position of 0 or more means getCount() was positive, so the adapter is non-null here
        // and getItemId can be called; getSelectedView may still return null, which is passed on
        // as is.
        int position = getSelectedItemPosition();
        if (position >= 0) {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), position,
                    getAdapter().getItemId(position));
        } else {
            mOnItemSelectedListener.onNothingSelected(this);
        }
    }
}
