/*
 * Shows a bottom-sliding menu built from the shared db20_set_popwind layout, relabelled for night
 * vision, with the caller's current mode highlighted. All four buttons report to the single
 * listener passed in. Nothing here applies a mode or closes the window on a tap, so both are up to
 * that listener. A release above the button block dismisses the window.
 */
package com.selnevik.db20.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selnevik.selnevik.R;

/**
 * Bottom popup of the night-vision mode: auto, on, off (buttons one..three, state 0..2) and a
 * cancel button (four). All buttons go to the caller's listener, which tells them apart by id.
 */
public class SetVideoQualityWindow extends PopupWindow {
    private View mMenuView;
    private Button one_btn, two_btn, three_btn, four_btn;

    public SetVideoQualityWindow(Activity context, View.OnClickListener itemsOnClick, int index) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.db20_set_popwind, null);
        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);
        four_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_four_btn);
        one_btn.setText(com.module.base.R.string.db20_night_vision_auto);
        two_btn.setText(com.module.base.R.string.db20_night_vision_open);
        three_btn.setText(com.module.base.R.string.db20_night_vision_off);
        four_btn.setText(com.module.base.R.string.selnevik_cancle);
        // Visibility is forced on here, so the shared layout's setting for the fourth button does
        // not matter.
        four_btn.setVisibility(View.VISIBLE);
        // The current choice is shown in the highlight colour.
        Button[] buttons = {one_btn, two_btn, three_btn};
        // Only the three mode buttons can be highlighted. Index 0 colours auto, while -1 or 3
        // leave every button in its default colour.
        if (index >= 0 && index < buttons.length) {
            buttons[index].setTextColor(context.getResources().getColor(com.module.base.R.color.db20_button_blue));
        }
        // Taps do not dismiss the window themselves; the listener must call dismiss after acting
        // on the chosen id.
        one_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);
        three_btn.setOnClickListener(itemsOnClick);
        four_btn.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // The transparent drawable draws nothing, but giving PopupWindow a background lets it
        // handle back-key and outside-touch dismissal.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A release above the buttons dismisses the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button block's top in root coordinates; any release with a smaller y is
                // treated as a tap outside the menu.
                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for ACTION_DOWN keeps the gesture here so that ACTION_UP arrives.
                return true;
            }
        });
    }
}
