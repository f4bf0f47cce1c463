/*
 * Shows a full-screen popup with two cyclic wheels for hour and minute, filled from lists of
 * zero-padded strings built in the constructor. The adapters read those lists and the context
 * field from the outer instance, so the context is stored first and the lists are filled before
 * the wheels get their adapters. The starting positions are applied last, once the adapters exist.
 * Cancel only dismisses, while submit reads both positions, maps them back through the same lists
 * and then dismisses.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.pt180.fragment.MotionSeneorFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

/**
 * Hour and minute wheel picker. On submit it sends "HH:mm" to
 * MotionSeneorFragment.onPickCallBack.
 */
public class SetPirTimingWheelPopupWindow extends PopupWindow   {

	private TextView mCancel,mSubmit;
	private View mMenuView;
	private Context context;


	WheelView hourWheel= null;
	WheelView minuteWheel= null;
	View mDecorView = null;
	boolean mStart = false;
	private ArrayList<String> hourShowViewList = new ArrayList<String>();
	private ArrayList<String> minuteShowViewList = new ArrayList<String>();
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();


	/**
	 * hourSelect and minuteSelect are list positions, and they equal the hour and minute values
	 * because the lists run from 0 upward; for example, 9 and 30 start on "09" and "30".
	 */
	public SetPirTimingWheelPopupWindow(final Context context, MotionSeneorFragment mMotionSeneorFragment, int hourSelect,int minuteSelect) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pt180_dialog_devicetime, null);
		mCancel = (TextView)mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (TextView)mMenuView.findViewById(R.id.sd_device_submit);

		yearMonthShowViewList.clear();

		// Values below 10 get a leading "0", so 0..23 become "00".."23" and every entry has two
		// characters.
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hourShowViewList.add("0" + i);
			} else {
				hourShowViewList.add("" + i);
			}
		}

		minuteShowViewList.clear();

		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minuteShowViewList.add("0" + i);
			} else {
				minuteShowViewList.add("" + i);
			}
		}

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
		ColorDrawable dw = new ColorDrawable(this.context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		hourWheel = (WheelView)mMenuView.findViewById(R.id.format_day);
		minuteWheel = (WheelView)mMenuView.findViewById(R.id.format_Math);

		minuteWheel.setVisibility(View.VISIBLE);
		hourWheel.setScrollCycle(true);
		hourWheel.setAdapter(new hourAdapter());
		minuteWheel.setScrollCycle(true);
		minuteWheel.setAdapter(new minuteAdapter());
		mCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Positions index straight into the lists. For example, hour 7 and minute 5 give
				// "07" + ":" + "05" = "07:05".
				int hourIndex = hourWheel.getSelectedItemPosition();
				int minuteIndex = minuteWheel.getSelectedItemPosition();
				String hour = hourShowViewList.get(hourIndex);
				String minute = minuteShowViewList.get(minuteIndex);
				mMotionSeneorFragment.onPickCallBack(hour + ":" + minute);
				dismiss();
			}
		});
		// The selection is set after the adapters are attached, so the wheels already have items
		// to position on.
		hourWheel.setSelection(hourSelect);
		minuteWheel.setSelection(minuteSelect);
	}


	/**
	 * Supplies the minute rows from minuteShowViewList. As an inner class it uses the outer
	 * context and list, so it must be created after both are set.
	 */
	private class minuteAdapter extends BaseAdapter {
		int mHeight = 50;
		public minuteAdapter() {
			// The row height is the value MyUtil.pixelToDp returns for 50. It is computed once per
			// adapter and used for every row.
			mHeight = (int) MyUtil.pixelToDp(context, mHeight);
		}
		@Override
		public int getCount() {
			return minuteShowViewList != null ? minuteShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return minuteShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;
			// A new TextView is styled only when no view is recycled; a recycled view keeps its
			// earlier styling and only its text is replaced below.
			if(convertView==null){
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				text = (TextView)convertView;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				text.setTextColor(Color.BLACK);
				text.setGravity(Gravity.CENTER);
			}
			String itemText = minuteShowViewList.get(position);
			if(text!=null)
				text.setText(itemText);
			else
				((TextView)convertView).setText(itemText);
			return convertView;
		}		
	}

	/**
	 * Works the same as minuteAdapter but over hourShowViewList, with 24 rows instead of 60.
	 */
	private class hourAdapter extends BaseAdapter {
		int mHeight = 50;
		public hourAdapter() {
			mHeight = (int) MyUtil.pixelToDp(context, mHeight);
		}
		@Override
		public int getCount() {
			return hourShowViewList != null ? hourShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return hourShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = null;
			if(convertView==null){
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				text = (TextView)convertView;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				text.setTextColor(Color.BLACK);
				text.setGravity(Gravity.CENTER);
			}
			String itemText = hourShowViewList.get(position);
			if(text!=null)
				text.setText(itemText);
			else
				((TextView)convertView).setText(itemText);
			return convertView;
		}		
	}
}
