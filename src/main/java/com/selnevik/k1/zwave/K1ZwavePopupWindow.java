/*
 * Shows a bottom sheet of two or three buttons, all forwarding clicks to one listener from the
 * caller, which tells them apart by view id. type chooses the labels. modeStr, when given,
 * highlights the button for the current setting. A release above the button block dismisses the
 * sheet.
 */
package com.selnevik.k1.zwave;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selnevik.selnevik.R;

public class K1ZwavePopupWindow extends PopupWindow {
    private View mMenuView;
    private Button one_btn, two_btn, three_btn;
    private int mode;

    public K1ZwavePopupWindow(final Context context,
                              View.OnClickListener itemsOnClick, String modeStr, int type) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);

        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView
                .findViewById(R.id.ip116s_popwind_three_btn);
        // Type 0 offers two choices and hides the third button; type 1 offers three bit widths.
        // Any other type keeps the labels from the layout.
        if (type == 0) {

            one_btn.setText(com.module.base.R.string.zwave_default);
            two_btn.setText(com.module.base.R.string.zwave_customize);
            three_btn.setText("");
            three_btn.setVisibility(View.GONE);
        } else if (type == 1) {

            one_btn.setText("1:8bit");
            two_btn.setText("2:16bit");
            three_btn.setText("4:32bit");
            three_btn.setVisibility(View.VISIBLE);
        }

        three_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);
        one_btn.setOnClickListener(itemsOnClick);

        setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compared with the touch's y value. A release above this edge dismisses the
                // popup; for example, y = 40 with the block starting at 300 closes it. Returning
                // true consumes every touch on the background.
                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt)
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

        if (modeStr != null && !modeStr.isEmpty()) {
            // Integer.valueOf throws NumberFormatException on non-numeric text. The mapping runs
            // in reverse, so "2" highlights the first button and "0" the third; other numbers
            // highlight nothing.
            mode = Integer.valueOf(modeStr);
            if (mode == 2) {
                one_btn.setTextColor(context.getResources().getColor(
                        R.color.titblue2));
            } else if (mode == 1) {
                two_btn.setTextColor(context.getResources().getColor(
                        R.color.titblue2));
            } else if (mode == 0) {
                three_btn.setTextColor(context.getResources().getColor(
                        R.color.titblue2));
            }
        }
    }

}
