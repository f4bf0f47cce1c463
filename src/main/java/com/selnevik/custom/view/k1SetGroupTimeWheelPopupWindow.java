/*
 * Lets the user pick an hour and a minute on two wheels and passes the pick back through
 * IGroupTimeCallback. The constructor fills the two string lists first, then gives each wheel an
 * adapter that reads its list, so list index, adapter position and wheel position all line up. The
 * wheels then get their starting selection. On submit, the selected positions are turned back into
 * strings by indexing the same lists. Cancel closes without any callback.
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

import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

/**
 * Full-screen popup with an hour wheel (00 to 23) and a minute wheel (00 to 59). Submit hands both
 * zero-padded strings to the fragment's onPickCallBack and closes.
 */
public class k1SetGroupTimeWheelPopupWindow extends PopupWindow {

    private TextView mSubmit, mCancel;
    private View mMenuView;
    private Context context;


    WheelView hourWheel = null;
    WheelView minuteWheel = null;

    View mDecorView = null;
    boolean mStart = false;
    /**
     * In both lists the index equals the value it shows, so hourShowViewList.get(7) is "07" and
     * minuteShowViewList.get(45) is "45". Submit and both adapters rely on this.
     */
    private ArrayList<String> hourShowViewList = new ArrayList<String>();
    private ArrayList<String> minuteShowViewList = new ArrayList<String>();
    private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
    private String dayTime;

    public k1SetGroupTimeWheelPopupWindow(final Context context, final IGroupTimeCallback mMotionSeneorFragment,
                                          int startHour, int startMinute) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pt180_dialog_devicetime,
                null);

        mCancel = (TextView) mMenuView
                .findViewById(R.id.sd_device_cancel);
        mSubmit = (TextView) mMenuView
                .findViewById(R.id.sd_device_submit);



        yearMonthShowViewList.clear();
        // Values below 10 get a leading "0" so every entry has two characters: 5 becomes "05" and
        // 12 stays "12". These lists are filled only here, once per popup.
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


        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(this.context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background));
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);


        // The layout's format_day wheel holds hours and its format_Math wheel holds minutes.
        hourWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
        minuteWheel = (WheelView) mMenuView.findViewById(R.id.format_Math);



        minuteWheel.setVisibility(View.VISIBLE);

        // Both wheels are given their adapters only after the lists above are filled, because
        // getCount and getView read those lists.
        hourWheel.setScrollCycle(true);
        hourWheel.setAdapter(new hourAdapter());

        minuteWheel.setScrollCycle(true);
        minuteWheel.setAdapter(new minuteAdapter());

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wheel positions map straight back to list entries, so wheels resting at 9 and 30
                // send "09" and "30". The callback runs before dismiss.
                int dayNum = hourWheel.getSelectedItemPosition();
                int mathNum = minuteWheel.getSelectedItemPosition();
                String day = hourShowViewList.get(dayNum);
                String math = minuteShowViewList.get(mathNum);
                mMotionSeneorFragment.onPickCallBack(day, math);
                dismiss();
            }
        });

        // Only the upper end is clamped: 24 or more becomes 23 and 60 or more becomes 59, so a
        // startHour of 25 selects "23". Other values go to setSelection unchanged.
        if (startHour >= 24) {
            startHour = 23;
        }
        if (startMinute >= 60) {
            startMinute = 59;
        }

        // Runs after the adapters are set. Because position equals value, a startHour of 8 selects
        // "08".
        hourWheel.setSelection(startHour);
        minuteWheel.setSelection(startMinute);
    }

    /**
     * 小时数据源适配器
     */
    private class hourAdapter extends BaseAdapter {
        /**
         * Base row height of 50, converted once in the constructor through MyUtil.pixelToDp and
         * then used as the fixed height of every row.
         */
        int mHeight = 50;

        public hourAdapter() {
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        @Override
        public int getCount() {
            // Gives 24 rows, one per entry in the hour list.
            return hourShowViewList != null ? hourShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return hourShowViewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the selection is read by position, never by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            // A TextView is created and styled only when no recycled view is passed in. A recycled
            // view keeps its size, color and gravity, and only its text is replaced below. Rows
            // take full width and mHeight through TosGallery.LayoutParams.
            if (convertView == null) {
                TextView temp = new TextView(context);
                temp.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                tv = temp;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                tv.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
                tv.setGravity(Gravity.CENTER);
                convertView = temp;
            }
            String text =  hourShowViewList.get(position);
            (tv != null ? tv : (TextView) convertView).setText(text);
            return convertView;
        }
    }

    /**
     * 分钟数据源适配器
     */
    private class minuteAdapter extends BaseAdapter {
        /**
         * Works the same way as hourAdapter but reads the minute list.
         */
        int mHeight = 50;

        public minuteAdapter() {
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);

        }

        @Override
        public int getCount() {
            // Gives 60 rows, one per entry in the minute list.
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
            TextView tv = null;
            // The same recycling rule as the hour rows applies: only a fresh view is styled, and
            // every call sets the text for the position.
            if (convertView == null) {
                TextView temp = new TextView(context);
                temp.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                tv = temp;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                tv.setTextColor(context.getResources().getColor(com.module.base.R.color.k1_set_text));
                tv.setGravity(Gravity.CENTER);
                convertView = temp;
            }
            String text = minuteShowViewList.get(position);
            (tv != null ? tv : (TextView) convertView).setText(text);
            return convertView;
        }
    }


}
