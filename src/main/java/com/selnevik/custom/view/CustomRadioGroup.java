/*
 * Unchecks the previously checked RadioButton whenever another one anywhere in the subtree becomes
 * checked, including buttons nested inside inner layouts, and reports the new id. attach walks the
 * tree after inflation and on each addView; it gives id-less buttons a generated id and installs
 * one shared change listener. Both that listener and attach uncheck the old button while
 * mProtectFromCheckedChange is set, so the uncheck does not re-enter the logic, and then store the
 * new id. mCheckedId is the only selection state, and getCheckedRadioButtonId reads it.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * RadioGroup that also manages RadioButtons nested inside inner layouts (rows of buttons). When
 * one button becomes checked, by a tap or by setChecked, the others are unchecked and the
 * listener is told the checked button's id.
 */
public class CustomRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    /**
     * Shared by every attached button. Uncheck events are ignored, and so are events raised while
     * the flag is set. Otherwise the old button is unchecked with the flag on, so its own callback
     * returns at once, and the new id is stored and reported.
     */
    private final CompoundButton.OnCheckedChangeListener mChildListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mProtectFromCheckedChange || !isChecked) {
                        return;
                    }
                    mProtectFromCheckedChange = true;
                    // Comparing ids keeps the newly checked button from being unchecked when it is
                    // already the recorded one.
                    if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
                        setCheckedStateForView(mCheckedId, false);
                    }
                    // The flag is cleared before the listener is told, so a listener that checks
                    // another button is handled normally.
                    mProtectFromCheckedChange = false;
                    setCheckedId(buttonView.getId());
                }
            };

    public CustomRadioGroup(Context context) {
        super(context);
        // The attribute constructor leaves orientation to the layout XML.
        setOrientation(VERTICAL);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    /**
     * Checks the button with the id (which unchecks the others).
     */
    public void check(int id) {
        View v = findViewById(id);
        // An id that is missing or names a view that is not a RadioButton does nothing. Checking
        // goes through setChecked, so the shared listener does the unchecking and reporting.
        if (v instanceof RadioButton) {
            ((RadioButton) v).setChecked(true);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Buttons added at runtime, including ones inside an added layout, are hooked at once. If
        // a button is attached again, the same listener is reinstalled and the same id recorded.
        attach(child);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Walks from the root so that buttons nested in XML rows get the listener too.
        attach(this);
    }

    /**
     * Hooks every RadioButton in the subtree; a button already checked becomes the checked one.
     */
    private void attach(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // A generated id lets findViewById find the button later and gives the listener an id
            // to report.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildListener);
            // A button that starts checked takes over; an earlier checked one is unchecked. The
            // listener is not told about this initial state.
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                mCheckedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches only this group's subtree.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }
}
