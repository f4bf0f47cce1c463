/*
 * Shows a full-screen popup inflated from zwave_popwid over the dialog background color and passes
 * clicks on its text item to a listener supplied by the caller. Both text fields are looked up
 * with the id pop_tv1, so the listener ends up on that one view. The popup slides in with the
 * AnimBottom style and is focusable.
 */
package com.selnevik.k1.zwave;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.selnevik.R;

// 自定义PopupWindow
public class K1ZwaveSetWindow extends PopupWindow {
    private View mMenuView;
    private TextView pop_tv1, pop_tv2;

    public K1ZwaveSetWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.zwave_popwid, null);

        pop_tv1 = (TextView) mMenuView.findViewById(R.id.pop_tv1);
        pop_tv2 = (TextView) mMenuView.findViewById(R.id.pop_tv1);


        pop_tv1.setOnClickListener(itemsOnClick);
        pop_tv2.setOnClickListener(itemsOnClick);

        setContentView(mMenuView);

        // FILL_PARENT in both directions makes the popup cover the whole window, so the background
        // color fills everything around the content.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(context.getResources().
                getColor(com.module.base.R.color.smnaos_dialog_background));
        this.setBackgroundDrawable(dw);
    }

}
