/*
 * Reuses the photo-choice layout as a two-option frequency picker. The first row and view1 are
 * hidden, and the other two rows are labelled 50 Hz and 60 Hz and sent to the caller's listener.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.selnevik.R;

/**
 * 视频频率选择弹出框（50 Hz / 60 Hz）。
 */
public class SetVideoFrequencyWindow extends PopupWindow {
	private View mMenuView;
	private TextView btn_take_photo, btn_pick_photo, btn_cancel;

	public SetVideoFrequencyWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selnevik_fragment_headicon_dialog, null);

		btn_take_photo = (TextView) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (TextView) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (TextView) mMenuView.findViewById(com.module.base.R.id.btn_cancel);
		// These distance labels are replaced below: btn_take_photo is hidden and the other two
		// rows get literal text, so none of the three strings is shown.
		btn_take_photo.setText(com.module.base.R.string.pt180_set_motion_near);
		btn_pick_photo.setText(com.module.base.R.string.pt180_set_motion_recommemd);
		btn_cancel.setText(com.module.base.R.string.pt180_set_motion_far);
		btn_take_photo.setVisibility(View.GONE);
		mMenuView.findViewById(com.module.view.R.id.view1).setVisibility(View.GONE);
		// The ids map to values as btn_pick_photo for 50 Hz and the base btn_cancel row for 60 Hz.
		btn_pick_photo.setText("50 Hz");
		btn_cancel.setText("60 Hz");


		// 设置按钮监听
		btn_cancel.setOnClickListener(itemsOnClick);
		// The hidden btn_take_photo gets no listener, and neither remaining row calls dismiss() in
		// this class, so closing after a choice is left to itemsOnClick.
		btn_pick_photo.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
