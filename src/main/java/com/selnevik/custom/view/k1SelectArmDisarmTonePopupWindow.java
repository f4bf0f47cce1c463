/*
 * Shows a full-screen picker for the arm/disarm tone with four choices and a cancel row, and
 * reports every tap to the fragment through checkItemsOnClick, passing the tapped row's view id.
 * The popup itself only recolors the option labels so the chosen one shows color_4A90E2 and the
 * other three show color_1C2229. Acting on the choice, and closing after a choice or cancel, is
 * left to the fragment. The constructor builds everything: it inflates the layout, wires the row
 * listeners, applies the starting highlight from the selected index, and adds a touch handler that
 * closes the popup on a tap above the panel.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.k1.fragment.k1GeneralFragment;
import com.selnevik.selnevik.R;

public class k1SelectArmDisarmTonePopupWindow extends PopupWindow {

    private View mMenuView;
    /**
     * Row containers whose view ids are what checkItemsOnClick receives; btn_cancel is looked up
     * from the base module's resources instead of this module's.
     */
    private RelativeLayout btn_cancel, btn_female, btn_male, btn_ringtone, btn_off;
    /**
     * Labels recolored on selection; each option handler sets all four, so exactly one is
     * highlighted once any option has been tapped.
     */
    private TextView female_tv, male_tv, ringTone_tv, off_tv;

    public k1SelectArmDisarmTonePopupWindow(final Context context, final k1GeneralFragment myFragment, int selected) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.k1_arm_disarm_tone_dialog,
                null);
        btn_female = (RelativeLayout) mMenuView.findViewById(R.id.btn_female);
        btn_male = (RelativeLayout) mMenuView.findViewById(R.id.btn_male);
        btn_ringtone = (RelativeLayout) mMenuView.findViewById(R.id.btn_ringtone);
        btn_off = (RelativeLayout) mMenuView.findViewById(R.id.btn_off);
        btn_cancel = (RelativeLayout) mMenuView.findViewById(com.module.base.R.id.btn_cancel);
        female_tv = (TextView) mMenuView.findViewById(R.id.female_tv);
        male_tv = (TextView) mMenuView.findViewById(R.id.male_tv);
        ringTone_tv = (TextView) mMenuView.findViewById(R.id.ringtone_tv);
        off_tv = (TextView) mMenuView.findViewById(R.id.off_tv);

        // Each option handler forwards its id before recoloring; the four handlers differ only in
        // the id they send and the label that gets the highlight color.
        btn_female.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myFragment.checkItemsOnClick(btn_female.getId());
                female_tv.setTextColor(context.getResources().getColor(R.color.color_4A90E2));
                male_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                ringTone_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                off_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
            }
        });
        btn_male.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myFragment.checkItemsOnClick(btn_male.getId());
                female_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                male_tv.setTextColor(context.getResources().getColor(R.color.color_4A90E2));
                ringTone_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                off_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
            }
        });
        btn_ringtone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myFragment.checkItemsOnClick(btn_ringtone.getId());
                female_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                male_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                ringTone_tv.setTextColor(context.getResources().getColor(R.color.color_4A90E2));
                off_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
            }
        });
        btn_off.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myFragment.checkItemsOnClick(btn_off.getId());
                female_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                male_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                ringTone_tv.setTextColor(context.getResources().getColor(R.color.color_1C2229));
                off_tv.setTextColor(context.getResources().getColor(R.color.color_4A90E2));
            }
        });

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key input, so the back key can close it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // The background fills the whole MATCH_PARENT window, including the area above the panel
        // that the touch handler treats as outside.
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(
                        com.module.base.R.color.smnaos_dialog_background));
        this.setBackgroundDrawable(dw);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only forwards its id; nothing here dismisses the popup on cancel.
                myFragment.checkItemsOnClick(btn_cancel.getId());
            }
        });

        // highlight the currently selected tone: 0 female, 1 male, 2 ringtone, 3 off
        switch (selected) {
            // Only the matching label is recolored here; the other three keep their layout color
            // until a tap. A value outside 0 to 3 highlights nothing.
            case 0:
                female_tv.setTextColor(context.getResources().getColor(R.color.color_4A90E2));
                break;
            case 1:
                male_tv.setTextColor(context.getResources().getColor(R.color.color_4A90E2));
                break;
            case 2:
                ringTone_tv.setTextColor(context.getResources().getColor(R.color.color_4A90E2));
                break;
            case 3:
                off_tv.setTextColor(context.getResources().getColor(R.color.color_4A90E2));
                break;
        }

        // Returning true consumes every touch on the root view. On finger-up, the y of the event
        // is compared with the top of pop_layout, and a lift above it dismisses. For example, with
        // that top at 900 a lift at y 400 closes the popup, while a lift at y 1000 inside the
        // panel does not.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(com.module.view.R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

}
