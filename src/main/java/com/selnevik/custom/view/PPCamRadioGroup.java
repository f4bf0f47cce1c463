/*
 * Reports taps on RadioButtons to one listener even when the tapped button is already checked, a
 * case a checked-change listener never sees. hook installs one shared click listener on each
 * RadioButton in the subtree. setOnClickListener hooks the existing tree, and addView hooks
 * children added later, so inflated and runtime buttons are both covered.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Bottom tab bar: a RadioGroup that reports every tap on one of its RadioButtons, also a tap on
 * the button that is already checked, with the tapped button's id.
 */
public class PPCamRadioGroup extends RadioGroup {

    public interface OnClickListener {
        void onClick(View v, int id);
    }

    private OnClickListener mOnClickListener;

    private final View.OnClickListener mChildClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                // The id passed is the tapped view's own id; a button without an id reports
                // View.NO_ID.
                mOnClickListener.onClick(v, v.getId());
            }
        }
    };

    public PPCamRadioGroup(Context context) {
        super(context);
    }

    public PPCamRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        // Re-walks the tree so that buttons inflated before this call also get the click hook.
        hook(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        hook(child);
    }

    private void hook(View view) {
        if (view instanceof RadioButton) {
            // Only the click listener is replaced; the group tracks the checked state through a
            // separate listener.
            view.setOnClickListener(mChildClick);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hook(group.getChildAt(i));
            }
        }
    }
}
