/*
 * Builds a full-screen popup with three mode rows and a cancel row. The three rows forward clicks
 * to the caller's listener and cancel dismisses the popup. The row for the mode passed in gets its
 * _02 icon and its label set from resources.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

/**
 * 定时任务的模式选择弹出框（布防、撤防、在家布防）。
 */
public class SelectModePopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView homeTv;
	private TextView disarmTv;
	private TextView armTv;
	/**
	 * The field btn_cancel holds the homearm row, not the cancel row; the real cancel row is later
	 * found into a local of the same name.
	 */
	private RelativeLayout btn_take_photo, btn_pick_photo, btn_cancel; //arm，disarm，homearm

	private ImageView homeIcon;
	private ImageView disarmIcon;
	private ImageView armIcon;

	public SelectModePopupWindow(final Context context, View.OnClickListener itemsOnClick, String mode) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.k1_timed_group_dialog, null);
		btn_take_photo = mMenuView.findViewById(R.id.btn_arm);
		btn_pick_photo =  mMenuView.findViewById(R.id.btn_disarm);
		btn_cancel = mMenuView.findViewById(R.id.btn_homearm);

		// 设置按钮监听
		btn_cancel.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(itemsOnClick);

		// 取消按钮
		RelativeLayout btn_cancel= mMenuView.findViewById(com.module.base.R.id.btn_cancel);
		// The listener goes on the local btn_cancel, which shadows the field, so the field still
		// refers to the homearm row wired to itemsOnClick above.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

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


		armTv = mMenuView.findViewById(R.id.arm_tv);
		armIcon = mMenuView.findViewById(R.id.arm_iv);

		homeTv = mMenuView.findViewById(R.id.home_tv);
		homeIcon = mMenuView.findViewById(R.id.home_iv);

		disarmTv = mMenuView.findViewById(R.id.disarm_tv);
		disarmIcon = mMenuView.findViewById(R.id.disarm_iv);

		// A null mode or "0" keeps the layout's default icons and labels.
		if (mode!=null && !mode.equals("0")){

			// Mode strings map to rows in reverse order: "1" gives p = 2 (home), "2" gives p = 1
			// (disarm) and "3" gives p = 0 (arm). Any other string leaves p at -1, which matches
			// no case below.
			int p  = -1;
			switch (mode){
				case "1":
					p = 2;
					break;

				case "2":
					p = 1;
					break;

				case "3":
					p = 0;
					break;
			}

			// Only the row for p changes: its icon becomes the _02 drawable and its label is set
			// from the matching string resource.
			switch (p){
				case 0:
					armIcon.setImageResource(R.drawable.k1_settings_timers_arm02);
					armTv.setText(context.getString(com.module.base.R.string.k1_arm));
					break;

				case 1:
					disarmIcon.setImageResource(R.drawable.k1_settings_timers_disarm02);
					disarmTv.setText(context.getString(com.module.base.R.string.k1_disarm));
					break;

				case 2:
					homeIcon.setImageResource(R.drawable.k1_settings_timers_home02);
					homeTv.setText(context.getString(com.module.base.R.string.k1_home_arm));
					break;
			}
		}

	}

}
