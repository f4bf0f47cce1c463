/*
 * Bottom popup for picking a playback date from two wheels. The constructor fills three parallel
 * 24-entry month lists (display label, yyyyMM string, days in month) and fills the day list for
 * the starting month. It then wires each wheel to an adapter that reads those lists and selects
 * the starting positions. Changing the month refills daysCountList in place and notifies the day
 * adapter. Submit joins the selected yyyyMM with a two-digit day and passes it to the fragment's
 * onPickCallBack.
 */
package com.selnevik.custom.view;

import android.app.Activity;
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

import com.selnevik.pt180.fragment.NewPlayBackFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Bottom popup with a day wheel and a year-month wheel over the current month and the 23 months
 * before it. Submit hands the chosen day as yyyyMMdd to the playback fragment, which loads that
 * day's SD recordings.
 */
public class PlaybackWheelPopupWindow extends PopupWindow {

	private TextView mCancel;//取消
	private TextView mSubmit;//提交
	private View mMenuView = null;
	private Context context;
	WheelView DayWheel = null;
	WheelView YearMonthWheel = null;
	/**
	 * Month labels indexed by month minus one, so the array needs at least twelve entries.
	 */
	private String[] listDate;
	private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();//显示的年月 如Sep 2014
	private ArrayList<String> yearMonthNumList = new ArrayList<String>();//年月 如201409
	private ArrayList<String> daysCountList = new ArrayList<String>();//选中年月的天
	/**
	 * Same index as yearMonthNumList and yearMonthShowViewList.
	 */
	private ArrayList<Integer> yearMonthDaysCountList = new ArrayList<Integer>();//每个年月的天数
	private NumberDayAdapter dayAdapter;

	/**
	 * dayPosition and yearMonthPosition are wheel positions to open at; -1 opens at today.
	 */
	public PlaybackWheelPopupWindow(Activity context, final NewPlayBackFragment playBackFragment,
									int dayPosition, int yearMonthPosition) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pt180_dialog_playback, null);
		mCancel = (TextView) mMenuView.findViewById(R.id.sd_playback_cancel);
		mSubmit = (TextView) mMenuView.findViewById(R.id.sd_playback_submit);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so 1 is added to get 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);

		listDate = context.getResources().getStringArray(R.array.list_date);

		// Loop counters. m steps back each pass and wraps from 0 to 12 of the previous year;
		// starting at March 2015, the fourth pass yields December 2014.
		int y = year;
		int m = month;
		// Newest month first, so index 0 is the current month.
		for (int i = 0; i < 24; i++) {
			if (m == 0) {
				m = 12;
				y--;
			}
			yearMonthShowViewList.add(listDate[m - 1] + " " + y);
			// Pads one-digit months: year 2014, month 9 gives "201409". The "" prefix makes y + m
			// string concatenation, not integer addition.
			yearMonthNumList.add(m < 10 ? y + "0" + m : "" + y + m);
			yearMonthDaysCountList.add(DateUtils.getDays(y, m));
			m--;
		}
		// An out-of-range month position falls back to index 0, the current month.
		if (yearMonthPosition < 0 || yearMonthPosition >= yearMonthNumList.size()) {
			yearMonthPosition = 0;
		}
		// The day list must be filled before the adapter and the selection below use it.
		fillDays(yearMonthDaysCountList.get(yearMonthPosition));
		// A negative day position becomes today's day of the month, for example the 17th gives
		// index 16.
		if (dayPosition < 0) {
			dayPosition = day - 1;
		}

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(this.context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background));
		this.setBackgroundDrawable(dw);
		// A release above pop_layout closes the popup.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Without pop_layout the threshold is 0, so no touch closes the popup this way.
				// Returning true consumes every touch on the backdrop.
				View pop = mMenuView.findViewById(com.module.view.R.id.pop_layout);
				int height = pop != null ? pop.getTop() : 0;
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				return true;
			}
		});

		DayWheel = (WheelView) mMenuView.findViewById(R.id.wheel_day);
		YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_yearMonth);
		// The day wheel wraps around; the month wheel stops at both ends of the 24 months.
		DayWheel.setScrollCycle(true);
		YearMonthWheel.setScrollCycle(false);
		dayAdapter = new NumberDayAdapter();
		DayWheel.setAdapter(dayAdapter);
		YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
		// A new month gets its own number of days; the day wheel keeps its row when it still exists.
		YearMonthWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
				// The adapter reads daysCountList directly, so refilling it in place and notifying
				// is enough to show the new count.
				fillDays(yearMonthDaysCountList.get(position));
				dayAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions map directly: day position 0 is day 1, and the month position indexes
				// yearMonthNumList.
				int dayIndex = DayWheel.getSelectedItemPosition();
				int yearMonth = YearMonthWheel.getSelectedItemPosition();
				// Pads to two digits: position 4 gives "05" and position 9 gives "10". For month
				// "201409" and position 4 the fragment gets "20140905". The last two arguments are
				// always 0.
				String sday = dayIndex < 9 ? "0" + (dayIndex + 1) : "" + (dayIndex + 1);
				playBackFragment.onPickCallBack(yearMonthNumList.get(yearMonth) + sday, 0, 0);
				dismiss();
			}
		});

		YearMonthWheel.setSelection(yearMonthPosition);
		// Clamps the day to the last day of the starting month, so index 30 in a 30-day month
		// becomes 29.
		DayWheel.setSelection(Math.min(dayPosition, daysCountList.size() - 1));
	}

	/**
	 * Clears and refills the same list instance that NumberDayAdapter reads, with "1" up to the
	 * day count.
	 */
	private void fillDays(int days) {
		daysCountList.clear();
		for (int i = 0; i < days; i++) {
			daysCountList.add("" + (i + 1));
		}
	}

	/**
	 * Builds a row shared by both wheels: full width, the given fixed height, centred 16dp text.
	 */
	private TextView newRow(int height) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private class NumberYearMonthAdapter extends BaseAdapter {
		/**
		 * Row height is computed once per adapter from MyUtil.pixelToDp of 50.
		 */
		int mHeight = (int) MyUtil.pixelToDp(context, 50);

		@Override
		public int getCount() {
			return yearMonthShowViewList.size();
		}

		@Override
		public Object getItem(int position) {
			return yearMonthShowViewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only their text changes.
			TextView tv = convertView == null ? newRow(mHeight) : (TextView) convertView;
			tv.setText(yearMonthShowViewList.get(position));
			return tv;
		}
	}

	private class NumberDayAdapter extends BaseAdapter {
		int mHeight = (int) MyUtil.pixelToDp(context, 50);

		@Override
		public int getCount() {
			return daysCountList.size();
		}

		@Override
		public Object getItem(int position) {
			return daysCountList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView == null ? newRow(mHeight) : (TextView) convertView;
			tv.setText(daysCountList.get(position));
			return tv;
		}
	}
}
