/*
 * Shows a full-screen, bottom-animated popup with take-photo, pick-photo and cancel rows. Cancel
 * dismisses it, and the other two pass their clicks to the caller's listener.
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
 * 头像选择弹出框（拍照、从相册选择、取消）。
 */
public class SelectPicPopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView btn_take_photo, btn_pick_photo, btn_cancel;

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selnevik_fragment_headicon_dialog, null);

		btn_take_photo = (TextView) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (TextView) mMenuView.findViewById(R.id.btn_pick_photo);
		// The cancel id comes from the base module's R class, not from this module's R.
		btn_cancel = (TextView) mMenuView.findViewById(com.module.base.R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		// 设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		// Both choices share one listener, which receives the clicked view and can tell the two
		// apart by its id. Cancel is not forwarded, so the caller gets no call when the user
		// cancels.
		btn_take_photo.setOnClickListener(itemsOnClick);

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background));
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
