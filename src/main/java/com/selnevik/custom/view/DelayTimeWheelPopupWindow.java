/*
 * Shows a full-screen popup with a cyclic wheel of delay values from 0s to 300s, and reports the
 * choice through an event bus rather than a callback. The constructor builds the list, inflates
 * the layout, connects the wheel to an inner adapter that reads the same list, and then preselects
 * an entry. Confirm posts a DelayTimeEvent with the wheel position and the exit flag. Cancel posts
 * one with -1 and false.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.event.DelayTimeEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class DelayTimeWheelPopupWindow extends PopupWindow {
	
	private Context context;
	private int mindex;
	private View mMenuView;
	private TextView mCancel;
	private TextView mSubmit;
	WheelView mDealyTimeWheel = null;
	View mDecorView = null;
	private String dayTime;
	boolean mStart = false;
	/**
	 * Shared with the adapter. Index i holds i followed by "s", giving 301 entries from 0s to
	 * 300s.
	 */
	private ArrayList<String> secondeLists = new ArrayList<String>();
	private boolean isExit;
	
	public DelayTimeWheelPopupWindow(Context context, int mindex,boolean isExit) {
		super(context);
		this.context=context;
		this.mindex=mindex;
		this.isExit=isExit;
		// 初始化布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.aw1s_popwin_delay_time, null);
		mCancel = (TextView) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (TextView) mMenuView.findViewById(R.id.sd_device_submit);
		
		secondeLists.clear();
		if (secondeLists.size() == 0) {
			secondeLists.add("0s");
			// Starting at 1 after the explicit 0s keeps position and seconds equal; for example,
			// position 45 shows 45s.
			for (int i = 1; i <= 300; i++) {
				secondeLists.add(i * 1 + "s");
			}
		}

		// 设置视图
		this.setContentView(mMenuView);
		// 设置PopupWindow的宽度
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置PopupWindow的高度
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置PopupWindow可获得焦点
		this.setFocusable(true);
		// 设置PopupWindow的弹出和消失效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable
		ColorDrawable dw = new ColorDrawable(this.context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		mDealyTimeWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		mDealyTimeWheel.setScrollCycle(true);
		mDealyTimeWheel.setAdapter(new DelayTimeAdapter());
		// Both callbacks are empty, so scrolling reports nothing, and the selection is read only
		// when confirm is pressed.
		mDealyTimeWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				
			}
			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {

			}
		});

		// 取消按钮
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DelayTimeWheelPopupWindow.this.dismiss();
				// No wheel position is -1, so subscribers can tell a cancel apart from choosing
				// 0s.
				EventBusFactory.postEvent(new DelayTimeEvent(-1,false));
			}
		});

		// 确定按钮
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The position equals the delay in seconds, so it is posted as the value without
				// looking up the label.
				int position = mDealyTimeWheel.getSelectedItemPosition();
				EventBusFactory.postEvent(new DelayTimeEvent(position, isExit));
				DelayTimeWheelPopupWindow.this.dismiss();
			}
		});

		// 默认选中位置
		if (mindex != -1) {
			mDealyTimeWheel.setSelection(mindex);
		} else {
			mDealyTimeWheel.setSelection(1);
		}
	}

	private class DelayTimeAdapter extends BaseAdapter {
		int mHeight = 50;

		public DelayTimeAdapter() {
			// Row height starts at 50 and is converted once through MyUtil.pixelToDp, so every row
			// shares it.
			mHeight = (int) MyUtil.pixelToDp(context, mHeight);
		}

		@Override
		public int getCount() {
			return (secondeLists != null) ? secondeLists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return secondeLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView text = null;
			// A row is styled only when it is created, and a recycled row keeps that styling and
			// only gets new text.
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				text = (TextView) convertView;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				text.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
				text.setGravity(Gravity.CENTER);
			}
			String message = secondeLists.get(position);
			// On a recycled row text is still null, so convertView is cast, relying on it being a
			// TextView this adapter made.
			if (text == null) {
				text = (TextView) convertView;
			}
			text.setText(message);
			return convertView;
		}

	}
}
