/*
 * Shows a full-screen popup for picking a month from a wheel holding "ALL" plus the current month
 * and the 23 before it, and reports the choice to a NotificationFragment. The constructor builds
 * two index-aligned lists, labels for display and codes such as a six-digit year and month, and
 * binds the label list to the inner adapter. Every selection event calls formatData to turn the
 * wheel position into the stored code and index. Submit passes that code and index to the
 * fragment's onPickCallBack and then closes the popup; cancel only closes it.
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

import com.selnevik.pt180.fragment.NotificationFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 自定义Popupwindow
 */
public class NotificationWheelPopupWindow extends PopupWindow {

	private Context context;
	private View mMenuView;
	private TextView mCancel, mSubmit;
	
	//自定义滚轮视图
	WheelView YearMonthWheel  = null;
	View      mDecorView      = null;
    boolean   mStart          = false;
    
    private String dayTime;     // 当前选择的年月
	
    private int yearMonthIndex;		// 选中年.月的下标
    
    private String[] listDate;
    
    private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
	private ArrayList<String> yearMonthNumList = new ArrayList<String>();
	
   // 数据格式化
	private void formatData() {
		// Position 0 maps to "ALL" and position n to the month n-1 months back, because both lists
		// were filled in the same order.
		yearMonthIndex = YearMonthWheel.getSelectedItemPosition();
		dayTime = yearMonthNumList.get(yearMonthIndex); // 取出选中项对应的年月字符串，如200712
	}
	
	//滚动时启动的的消息
    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view,
                int position, long id) {
            //触发onItemSelected
            formatData();
        }
        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
            
        }
    };

    /**
     * Posts ScrollRunnable on the wheel after 50 ms; it keeps reposting itself only while mStart
     * is true.
     */
    private void startScrolling() {
        WheelView wv = YearMonthWheel;
        ScrollRunnable scroll = new ScrollRunnable(wv);
        wv.postDelayed(scroll, 50);
    }
    
    
    private class ScrollRunnable implements Runnable {
        WheelView mWheelView = null;
        public ScrollRunnable(WheelView wv) {
            mWheelView = wv;
        }
        
        @Override
        public void run() {
            int position = mWheelView.getSelectedItemPosition();
            int total    = mWheelView.getCount();
            // Moves one entry forward, wrapping from the last entry back to 0.
            position = (1 + position) % total;
            mWheelView.setSelection(position);
            if (mStart) {
                mWheelView.postDelayed(this, 0);
            }
        }
    }
    
	public NotificationWheelPopupWindow(Context context,int positionIndex,final NotificationFragment mNotificationFragment) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pt180_dialog_notificationalert, null);

		mCancel = (TextView) mMenuView
				.findViewById(R.id.sd_playback_cancel);
		mSubmit = (TextView) mMenuView.findViewById(R.id.sd_playback_submit);
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the increment below gives 1 to 12.
		int month = calendar.get(Calendar.MONTH);
		calendar.get(Calendar.DAY_OF_MONTH);
		++month;
		
		listDate = context.getResources().getStringArray(R.array.list_date);
		
		yearMonthShowViewList.clear();
		yearMonthNumList.clear();
		yearMonthNumList.add("ALL");
		yearMonthShowViewList.add("ALL");
		
		// 从当前月份往前列出24个月
		for (int k = 1; k < 25; k++) {
			// Stepping back past month 1 wraps to 12 and lowers the year. Example from month 1 of
			// year Y: the first pass gives code Y01, the second (Y-1)12. Since month - 1 indexes
			// listDate from 0 to 11, the array needs at least 12 labels.
			if (month == 0) {
				month = 12;
				--year;
			}

			String monthStr = listDate[month - 1];

			yearMonthShowViewList.add(monthStr + " " + year);

			// year + "0" is a String, so month is appended as text, giving e.g. Y05; the "" in the
			// else branch stops year + month being added numerically.
			if (month < 10) {
				yearMonthNumList.add(year + "0" + month);
			} else {
				yearMonthNumList.add("" + year + month);
			}

			--month;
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
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(this.context.getResources()
				.getColor(com.module.base.R.color.smnaos_dialog_background));
		this.setBackgroundDrawable(dw);
		
		//自定义滚轮
		YearMonthWheel = (WheelView)mMenuView.findViewById(R.id.wheel_yearMonth);
		YearMonthWheel.setScrollCycle(false);
		InnerYearMonthAdapter yearMonthAdapter=new InnerYearMonthAdapter();
		YearMonthWheel.setAdapter(yearMonthAdapter);
		YearMonthWheel.setOnItemSelectedListener(mListener);
		// Run once right after the adapter is attached so that dayTime is set even if submit is
		// pressed before any selection event.
		formatData();
		
		
		// 取消按钮
		mCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		mSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(dayTime.isEmpty()){
					return;
				}
				// Hands over the code, either "ALL" or a year-month string, with the wheel index.
				mNotificationFragment.onPickCallBack(dayTime,yearMonthIndex);
				// 销毁弹出框
				dismiss();
			}
		});
		
		// Applies the caller's start position last, after the adapter and listener are attached.
		YearMonthWheel.setSelection(positionIndex);
	}
	
	//最内部的年月适配器，日期是写不死的 需要根据年和月来决定
    private  class InnerYearMonthAdapter extends BaseAdapter 
    {
    	/**
    	 * Row height, converted through MyUtil.pixelToDp in the constructor and applied to every
    	 * newly built row.
    	 */
    	int mHeight = 50;
    	
    	public InnerYearMonthAdapter() {
    		mHeight    = (int)MyUtil.pixelToDp(context, mHeight);
    	}
    	
    	@Override
		public int getCount()     {
		    //返回总的数据项数目
			return (yearMonthShowViewList != null) ? yearMonthShowViewList.size() : 0 ;
		}
		
		@Override
		public long getItemId(int position) {
		    //返回第position行的数据项ID
			return 0;
			
		}
		
		/**
		 * Neither getItem nor getItemId carries data; getView reads yearMonthShowViewList
		 * directly.
		 */
		@Override
		public Object getItem(int position) {
		    //返回第position行的数据项
			return null;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			TextView view = null;
			// A recycled row is reused as is; only new rows get the fixed height and 25dip black
			// centred text.
			if (convertView == null) {
				TosGallery.LayoutParams params = new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
				view = new TextView(context);
				view.setLayoutParams(params);
				view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				view.setTextColor(0xff000000);
				view.setGravity(Gravity.CENTER);	

			} else {
				view = (TextView) convertView;
			}

			String data = yearMonthShowViewList.get(position);
			view.setText(data);
			return view;
		}
	}

}
