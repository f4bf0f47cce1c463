/*
 * Builds a bottom pop-up that offers five mode choices: cool, heat, combined cool-heat, eco and
 * off. The constructor inflates the layout and greys out each choice the two flags do not allow,
 * leaving it without a listener. Every allowed choice goes to the single click listener the caller
 * passes in, which can tell them apart by the clicked view's ID. Cancel and a release above the
 * panel both dismiss the window.
 */
package com.selnevik.k1.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class k1NestCoolHeatPopWind extends PopupWindow {

    private View mMenuView;
    private LinearLayout cool,heat,coolheat,nest_eco,nest_off;

    private TextView btn_cancel;

    /**
     * isCool and isHeat control which mode rows become clickable; rows left without a listener
     * stay on screen but do nothing when tapped.
     */
    public k1NestCoolHeatPopWind(Context context, View.OnClickListener itemsOnClick, boolean isCool, boolean isHeat) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.k1_nest_coolheat_pwind, null);
        cool = (LinearLayout) mMenuView.findViewById(R.id.nest_cool_llt);
        heat = (LinearLayout) mMenuView.findViewById(R.id.nest_heat_llt);
        coolheat = (LinearLayout) mMenuView.findViewById(R.id.nest_coolheat_llt);

        btn_cancel = (TextView) mMenuView.findViewById(R.id.nest_cancel);

        nest_eco = (LinearLayout) mMenuView.findViewById(R.id.nest_eco_llt);
        nest_off = (LinearLayout) mMenuView.findViewById(R.id.nest_off_llt);

        TextView coolHeat = (TextView) mMenuView.findViewById(R.id.nest_set_coolheat_tv);
        TextView textHeat = (TextView) mMenuView.findViewById(R.id.nest_set_heat_tv);
        TextView textCool = (TextView) mMenuView.findViewById(R.id.nest_set_cool_tv);

        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        if (isCool) {
            // Worked case isCool=true, isHeat=false: cool turns black and clickable, heat turns
            // grey, and the combined row is greyed by the heat branch below and never gets a
            // listener.
            textCool.setTextColor(context.getResources().getColor(com.module.base.R.color.black));
            cool.setOnClickListener(itemsOnClick);
        } else {
            textCool.setTextColor(context.getResources().getColor(R.color.nest_text_gray));
            coolHeat.setTextColor(context.getResources().getColor(R.color.nest_text_gray));
        }
        if (isHeat) {
            textHeat.setTextColor(context.getResources().getColor(com.module.base.R.color.black));
            heat.setOnClickListener(itemsOnClick);
        } else {
            textHeat.setTextColor(context.getResources().getColor(R.color.nest_text_gray));
            coolHeat.setTextColor(context.getResources().getColor(R.color.nest_text_gray));
        }
        // The combined row needs both modes; either else-branch above has already greyed it, so it
        // only turns black and clickable here when both flags are true.
        if (isHeat && isCool) {
            coolHeat.setTextColor(context.getResources().getColor(com.module.base.R.color.black));
            coolheat.setOnClickListener(itemsOnClick);
        }
        // Off and eco do not depend on the flags and are always clickable.
        nest_off.setOnClickListener(itemsOnClick);
        nest_eco.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Compares the touch's y in mMenuView against the top edge of the inner panel; a
                // release above that edge counts as a tap outside.
                int height = mMenuView.findViewById(R.id.nest_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches this listener, including ones
                // inside the panel.
                return true;
            }
        });
    }

    public void setValue() {
    }
}
