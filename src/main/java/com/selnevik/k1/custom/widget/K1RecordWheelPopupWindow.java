/*
 * Builds a full-screen date picker popup with two wheels: a year-month wheel listing the current
 * month and the 23 months before it, newest first, and a day wheel whose entries are rebuilt to
 * the chosen month's length. The constructor fills parallel lists of display names, yyyyMM codes
 * and month lengths, then wires both wheels to one listener. On every selection that listener runs
 * formatData, which keeps dayTime as a year-month-day string. Submit hands dayTime plus separate
 * day, month and year strings to the K1RecordsFragment passed in. Cancel, or a release above the
 * picker panel, dismisses the popup.
 */
package com.selnevik.k1.custom.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.k1.fragment.K1RecordsFragment;
import com.selnevik.selnevik.R;
import com.base.database.DateUtils;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class K1RecordWheelPopupWindow extends PopupWindow {

	private TextView mCancel ;//取消
	private TextView mSubmit ;//提交
	private View mMenuView = null;
	private Context context;
	private String dayTime;
	WheelView DayWheel = null;
	WheelView YearMonthWheel = null;
	View mDecorView = null;
	/**
	 * Month names from the list_date array, indexed by month minus one, so the array needs at
	 * least twelve entries.
	 */
	private String[] listDate;
	boolean mStart = false;
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();//求出要显示的年月 如Sep 2014
	private ArrayList<String> yearMonthNumList = new ArrayList<String>();//求出当前的年月 如201409
	private ArrayList<String> daysCountList = new ArrayList<String>();//求出年月对应的天
	private ArrayList<String> yearMonthDaysCountList = new ArrayList<String>();//每个年月对应的天数
	private NumberDayAdapter adpter ;
	@SuppressWarnings("deprecation")
	public K1RecordWheelPopupWindow(Context context, K1RecordsFragment k1RecordsFragment) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pt180_dialog_playback, null);
		mCancel = (TextView)mMenuView.findViewById(R.id.sd_playback_cancel);
		mSubmit = (TextView)mMenuView.findViewById(R.id.sd_playback_submit);
		Calendar calendar = Calendar.getInstance();
		int	year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DATE);

		listDate = context.getResources().getStringArray(R.array.list_date);

		yearMonthShowViewList.clear();
		yearMonthNumList.clear();
		yearMonthDaysCountList.clear();
		daysCountList.clear();

		int y = year;
		int m = month;
		// Walks back 24 months from the current one, writing the three parallel lists at the same
		// index. Example: starting at month 2, the loop takes 2 and 1, then m reaches 0, wraps to
		// 12 and the year drops by one.
		for(int i=0;i<24;i++) {
			if(m == 0) {
				m = 12;
				y--;
			}
			yearMonthShowViewList.add(listDate[m-1] + " " + y);
			// Pads single-digit months so each code is four year digits plus two month digits;
			// later code splits it with substring(0, 4) and the last two characters, which relies
			// on that width.
			if(m < 10) {
				yearMonthNumList.add(y + "0" + m);
			}else {
				yearMonthNumList.add("" + y + m);
			}
			int days = DateUtils.getDays(y, m);
			yearMonthDaysCountList.add("" + days);
			m--;
		}
		// Seeds the day list with the current month's length; formatData rebuilds it from
		// yearMonthDaysCountList once the wheels exist.
		int days = DateUtils.getDays(year, month);
		for(int i=0;i<days;i++) {
			daysCountList.add("" + (i+1));
		}

		// 设置PopupWindow的视图内容
		this.setContentView(mMenuView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable作为背景
		ColorDrawable dw = new ColorDrawable(this.context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background));
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			// Consumes every touch. A release whose y, measured within mMenuView, lies above the
			// top of pop_layout counts as a tap outside the picker and closes the popup.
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

		DayWheel = (WheelView) mMenuView.findViewById(R.id.wheel_day);
		YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_yearMonth);
		// Only the day wheel wraps around; the month list keeps a fixed newest and oldest end.
		DayWheel.setScrollCycle(true);
		YearMonthWheel.setScrollCycle(false);
		adpter = new NumberDayAdapter();
		DayWheel.setAdapter(adpter);
		YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
		// Both wheels share one listener, so changing either one reruns formatData.
		DayWheel.setOnItemSelectedListener(mListener);
		YearMonthWheel.setOnItemSelectedListener(mListener);

		// Runs once after the adapters and listener are attached so that dayTime holds a value
		// before any selection event arrives.
		formatData();
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dayTime.isEmpty())
					return;
				// Wheel positions are 0-based: day position 8 becomes "09" and position 9 becomes
				// "10". The year-month position indexes yearMonthNumList, which has the same order
				// as the displayed names.
				int day = DayWheel.getSelectedItemPosition();
				int yearMonth = YearMonthWheel.getSelectedItemPosition();
				String sday = "";
				String timeInList = yearMonthNumList.get(yearMonth);
				if(day<9) {
					sday = "0" + (day+1);
				}else{
					sday = "" + (day+1);
				}
				String year = timeInList.substring(0, 4);
				String month = timeInList.substring(timeInList.length()-2, timeInList.length());
				// The fragment receives both the joined text built by formatData and the day,
				// month and year strings recomputed here from the wheels.
				k1RecordsFragment.onPickCallBack(dayTime, sday, month, year);
				dismiss();
			}
		});

		// Starts on today: day position day - 1, and year-month position 0, which the loop filled
		// with the current month.
		DayWheel.setSelection(day-1);
		YearMonthWheel.setSelection(0);
	}

	/**
	 * Steps both wheels forward through ScrollRunnable, the year-month wheel 50 ms after the day
	 * wheel; each runnable reposts itself with no delay only while mStart is true.
	 */
	private void startScrolling() {
		DayWheel.post(new ScrollRunnable(DayWheel));
		YearMonthWheel.postDelayed(new ScrollRunnable(YearMonthWheel), 50);
	}
	private class ScrollRunnable implements Runnable {
		WheelView mWheelView;

		public ScrollRunnable(WheelView wheelView) {
			mWheelView = wheelView;
		}

		@SuppressWarnings("static-access")
		@Override
		public void run() {
			// The modulo wraps the last position back to 0; with 31 items, position 30 goes to 0.
			int selectedItemPosition = (mWheelView.getSelectedItemPosition() + 1) % mWheelView.getCount();
			mWheelView.setSelection(selectedItemPosition);
			if (mStart)
				mWheelView.postDelayed(this, 0);
		}
	}

	/**
	 * Supplies the year-month wheel from yearMonthShowViewList; each row is a centered 16dip
	 * TextView of height mHeight, reused when the wheel passes in a convertView.
	 */
	private class NumberYearMonthAdapter extends BaseAdapter {
		int mHeight = 50;

		public NumberYearMonthAdapter() {

			mHeight = (int)MyUtil.pixelToDp(K1RecordWheelPopupWindow.this.context, mHeight);//按屏幕密度换算行高
		}

		@Override
		public int getCount() {
			if(yearMonthShowViewList != null) {
				return yearMonthShowViewList.size();
			}else {
				return 0 ;
			}
		}

		@Override
		public Object getItem(int postion) {
			return yearMonthShowViewList.get(postion);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			if (null == convertView) {
				tv = new TextView(K1RecordWheelPopupWindow.this.context);
				ViewGroup.LayoutParams params = new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
				tv.setLayoutParams(params);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tv.setTextColor(K1RecordWheelPopupWindow.this.context.getResources().getColor(com.module.base.R.color.k1_set_text));
				tv.setGravity(Gravity.CENTER);
			}else {
				tv = (TextView) convertView;
			}
			String time = yearMonthShowViewList.get(position);
			tv.setText(time);
			return tv;
		}
	}

	/**
	 * Feeds the day wheel from daysCountList. formatData rewrites that list in place and calls
	 * notifyDataSetChanged on this instance (adpter), which is how the wheel learns that the month
	 * length changed.
	 */
	private class NumberDayAdapter extends BaseAdapter {
		int mHeight = 50;

		public NumberDayAdapter() {

			mHeight = (int)MyUtil.pixelToDp(K1RecordWheelPopupWindow.this.context, mHeight);//按屏幕密度换算行高
		}

		@Override
		public int getCount() {
			if(daysCountList != null) {
				return daysCountList.size();
			}else {
				return 0 ;
			}
		}

		@Override
		public Object getItem(int postion) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			if (null == convertView) {
				tv = new TextView(K1RecordWheelPopupWindow.this.context);
				ViewGroup.LayoutParams params = new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
				tv.setLayoutParams(params);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				tv.setTextColor(K1RecordWheelPopupWindow.this.context.getResources().getColor(com.module.base.R.color.k1_set_text));
				tv.setGravity(Gravity.CENTER);
			}else {
				tv = (TextView) convertView;
			}

			String time = daysCountList.get(position);
			tv.setText(time);
			return tv;
		}
	}

	/**
	 * Rebuilds the day list for the selected month, clamps the day selection into it and stores
	 * year-month-day, with two-digit month and day, in dayTime. Example: day position 30 (the
	 * 31st) with a 30-day month chosen gives currentDays 30, so day becomes 29, the wheel moves
	 * there and dayTime ends in -30.
	 */
	private void formatData() {
		int day = DayWheel.getSelectedItemPosition();
		int yearMonth = YearMonthWheel.getSelectedItemPosition();
		// Month lengths were stored as strings by the constructor loop and are parsed back here.
		int currentDays = Integer.valueOf(yearMonthDaysCountList.get(yearMonth));
		daysCountList.clear();
		for(int i=0;i<currentDays;i++) {
			daysCountList.add("" + (i+1));
		}
		adpter.notifyDataSetChanged();
		if(day >= currentDays) {
			day = currentDays - 1;
			DayWheel.setSelection(day);
		}
		String timeInList = yearMonthNumList.get(yearMonth);

		String sday = "";
		if(day<9) {
			sday = "0" + (day+1);
		}else{
			sday = "" + (day+1);
		}
		String year = timeInList.substring(0, 4);
		String month = timeInList.substring(timeInList.length()-2, timeInList.length());
		dayTime = year + "-" + month + "-" + sday;
	}

	/**
	 * Shared by both wheels; any new selection recomputes the day list and dayTime.
	 */
	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			formatData();
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};

}
