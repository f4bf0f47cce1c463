/*
 * Shows a full-screen popup with a non-cyclic wheel of three date-order labels and hands the
 * chosen one straight to a DeviceTimeFragment. The constructor builds the labels from localized
 * year, month and day words, inflates the layout, and connects the wheel to an inner adapter that
 * reads the same list. It then preselects an entry. Confirm passes both the position and its label
 * to the fragment's onPickCallBack, while cancel only dismisses.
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

import com.selnevik.pt180.fragment.DeviceTimeFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class DeviceTimeWheelPopupWindow extends PopupWindow {
	
	private Context context;
	private int mindex;
	private View mMenuView;
	private TextView mCancel;
	private TextView mSubmit;
	WheelView YearMonthWheel = null;
	View mDecorView = null;
	private String dayTime;
	boolean mStart = false;
	/**
	 * Shared with the adapter and read again on confirm to fetch the label at the chosen position.
	 */
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
	
	public DeviceTimeWheelPopupWindow(Context context,final DeviceTimeFragment mPlayBackFragment,int mindex) {
		super(context);
		this.context=context;
		this.mindex=mindex;
		// 初始化布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pt180_dialog_devicetime, null);
		mCancel = (TextView) mMenuView.findViewById(R.id.sd_device_cancel);
		mSubmit = (TextView) mMenuView.findViewById(R.id.sd_device_submit);

		String year = context.getResources().getString(com.module.base.R.string.selnevik_year);
		String month = context.getResources().getString(com.module.base.R.string.selnevik_month);
		String day = context.getResources().getString(com.module.base.R.string.selnevik_day);

		// The words come from resources and so follow the device language, while the order is
		// fixed: position 0 is year/month/day, 1 is month/day/year and 2 is day/month/year.
		yearMonthShowViewList.clear();
		yearMonthShowViewList.add(year + " / " + month + " / " + day);
		yearMonthShowViewList.add(month + " / " + day + " / " + year);
		yearMonthShowViewList.add(day + " / " + month + " / " + year);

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

		YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
		YearMonthWheel.setScrollCycle(false);
		YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
		YearMonthWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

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
				// Unlike confirm, nothing is sent to the fragment here, so it hears nothing of a
				// cancel.
				DeviceTimeWheelPopupWindow.this.dismiss();
			}
		});

		// 确定按钮
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For example, position 2 sends 2 together with the day/month/year label before
				// the popup closes.
				int position = YearMonthWheel.getSelectedItemPosition();
				mPlayBackFragment.onPickCallBack(position, yearMonthShowViewList.get(position));
				DeviceTimeWheelPopupWindow.this.dismiss();
			}
		});

		// 默认选中位置
		if (mindex != -1) {
			YearMonthWheel.setSelection(mindex);
		} else {
			YearMonthWheel.setSelection(1);
		}
	}

	private class NumberYearMonthAdapter extends BaseAdapter {
		int mHeight = 50;

		public NumberYearMonthAdapter() {
			// Row height starts at 50 and is converted once through MyUtil.pixelToDp, so all rows
			// share it.
			mHeight = (int) MyUtil.pixelToDp(context, mHeight);
		}

		@Override
		public int getCount() {
			return (yearMonthShowViewList != null) ?  yearMonthShowViewList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return yearMonthShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, and rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView text = null;
			// Styling happens only when a row is created, and recycled rows just get their text
			// replaced.
			if (convertView == null) {
				convertView = new TextView(context);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				text = (TextView) convertView;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				text.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
				text.setGravity(Gravity.CENTER);
			}
			String message = yearMonthShowViewList.get(position);
			if (text == null) {
				// A recycled row leaves text null, so convertView is cast, relying on it being a
				// TextView made above.
				text = (TextView) convertView;
			}
			text.setText(message);
			return convertView;
		}

	}
}
