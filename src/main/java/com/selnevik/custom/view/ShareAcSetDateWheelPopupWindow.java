/*
 * Builds a full-screen popup where the user picks a date on three wheels and hands the chosen
 * parts back to the fragment. The constructor splits an eight-character year-month-day string and
 * fills the three display lists, recording each part's start index. It then wires the adapters and
 * one shared selection listener and finally moves the wheels to those indices. Each selection
 * change runs formatData, which turns the wheel positions into the year, month and day fields and
 * rewrites the title, and then rebuilds the day list for the chosen year and month. The Submit
 * handler reads those fields, so it always sends the result of the last formatData call.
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

import com.selnevik.MainApplication;
import com.selnevik.fragment.AcessSettingFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

/**
 * Popup with cyclic year, month and day wheels. Submit passes the zero-padded year, month and day
 * strings to AcessSettingFragment.onPickCallBackDate.
 */
public class ShareAcSetDateWheelPopupWindow extends PopupWindow {

    WheelView DayWheel = null;
    private WheelView MonthWheel;
    WheelView YearWheel = null;
    View mDecorView = null;
    boolean mStart = false;
    private Context context;
    private View mMenuView;

    /**
     * The adapters read these lists live: years "2016" to "2115", month labels from
     * R.array.list_date_share, and zero-padded day numbers that the listener rebuilds for each
     * month.
     */
    private ArrayList<String> yearShowViewList = new ArrayList<>();
    private ArrayList<String> MonthShowViewList = new ArrayList<>();
    private ArrayList<String> daysShowViewList = new ArrayList<>();
    private TextView mCancel;
    private TextView mSubmit;
    private String[] listDate;
    /**
     * Start positions found in the constructor; each stays 0 when its part of the date matches no
     * entry.
     */
    private int mYearIndex, mMonthIndex, mDayIndex;
    /**
     * Zero-padded parts are written only by formatData and read by the Submit handler; the
     * constructor's locals of the same names shadow them.
     */
    private String year, month, day;
    /**
     * Kept as a field so the listener can call notifyDataSetChanged after rebuilding the day list.
     */
    private NumberDayAdapter adpter;
    private TextView date_title;
    private MainApplication mApp;


    public ShareAcSetDateWheelPopupWindow(Context context,
                                          final AcessSettingFragment playBackPageFragment, MainApplication application, String date) {
        super(context);
        this.context = context;
        this.mApp = application;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pt180_dialog_share_date, null);

        mCancel = (TextView) mMenuView.findViewById(R.id.sd_playback_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_playback_submit);
        date_title = (TextView) mMenuView.findViewById(com.module.view.R.id.date_title);

        // The date is read as yyyyMMdd: "20240315" gives year "2024", month "03" and day "15"; a
        // string shorter than six characters throws StringIndexOutOfBoundsException.
        listDate = context.getResources().getStringArray(R.array.list_date_share);
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, date.length());
        yearShowViewList.clear();
        MonthShowViewList.clear();
        daysShowViewList.clear();
        // Position i stands for year 2016 + i, so "2024" gives mYearIndex 8; a year outside 2016
        // to 2115 leaves the index at 0.
        for (int i = 0; i < 100; i++) {
            int j = i + 2016;
            yearShowViewList.add("" + j);
            if (year.equals("" + j)) {
                this.mYearIndex = i;
            }
        }

        // Always lists 31 days here, so any day from "01" to "31" finds its index, e.g. "05" gives
        // 4; the match needs the two-digit form.
        for (int i = 1; i <= 31; i++) {
            if (i >= 1 && i < 10) {
                daysShowViewList.add("0" + i);
                if (day.equals("0" + i)) {
                    this.mDayIndex = i - 1;
                }
            } else {
                daysShowViewList.add("" + i);
                if (day.equals("" + i)) {
                    this.mDayIndex = i - 1;
                }
            }
        }
        // The labels come from the resource array, but the match compares the numeric month with
        // position + 1, so "03" selects index 2 whatever the labels say; a non-numeric month
        // throws NumberFormatException.
        for (int i = 0; i < listDate.length; i++) {
            MonthShowViewList.add(listDate[i]);
            if (Integer.valueOf(month) == (i + 1)) {
                mMonthIndex = i;
            }
        }

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出动画
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(
                this.context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background)));

        DayWheel = (WheelView) mMenuView.findViewById(R.id.wheel_day);
        MonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_month);
        YearWheel = (WheelView) mMenuView.findViewById(R.id.wheel_year);

        DayWheel.setScrollCycle(true);
        YearWheel.setScrollCycle(true);
        MonthWheel.setScrollCycle(true);

        adpter = new NumberDayAdapter();
        DayWheel.setAdapter(adpter);
        YearWheel.setAdapter(new NumberYearAdapter());
        MonthWheel.setAdapter(new NumberMonthAdapter());

        // One listener for all three wheels, so moving any of them, the day wheel included, reruns
        // formatData and rebuilds the day list.
        DayWheel.setOnItemSelectedListener(mListener);
        MonthWheel.setOnItemSelectedListener(mListener);
        YearWheel.setOnItemSelectedListener(mListener);

        // Runs once here, before the setSelection calls below, so it reads whatever positions the
        // wheels hold at this point.
        formatData();

        // 取消按钮
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 确认按钮
        mSubmit.setOnClickListener(new View.OnClickListener() {

            // Sends the values captured by the most recent formatData, not a fresh read of the
            // wheels.
            public void onClick(View v) {
                playBackPageFragment.onPickCallBackDate(ShareAcSetDateWheelPopupWindow.this.year,
                        ShareAcSetDateWheelPopupWindow.this.month, ShareAcSetDateWheelPopupWindow.this.day);

                dismiss();
            }
        });

        DateUtils.getMonth();
        DateUtils.getDay();
        // Done after the adapters are set, so the parsed indices refer to the filled lists.
        DayWheel.setSelection(mDayIndex);
        YearWheel.setSelection(mYearIndex);
        MonthWheel.setSelection(mMonthIndex);
    }

    /**
     * The month string is built from the wheel position, not from the label text, so position 10
     * gives "11" and position 2 gives "03".
     */
    private void formatData() {
        int index = DayWheel.getSelectedItemPosition();
        int j = YearWheel.getSelectedItemPosition();
        int k = MonthWheel.getSelectedItemPosition() + 1;
        // The day list can end before the last selected position after a month change; position 30
        // against a 30-item list is clamped to 29, giving "30".
        if (index >= daysShowViewList.size()) {
            index = daysShowViewList.size() - 1;
        }
        day = daysShowViewList.get(index);
        year = yearShowViewList.get(j);
        month = "01";
        if (k < 10) {
            month = "0" + k;
        } else {
            month = "" + k;
        }
        // The title's date order follows the device's time format setting
        String deviceTime = mApp.getCache().getDeviceTime(mApp.getCache().getGid());
        // With year 2024, month 03 and day 15: "0" shows 2024/03/15, "1" shows 03/15/2024, and "2"
        // or any other value shows 15/03/2024; a null value throws NullPointerException at the
        // switch.
        switch (deviceTime) {
            case "0":
                date_title.setText(year + "/" + month + "/" + day);
                break;
            case "1":
                date_title.setText(month + "/" + day + "/" + year);
                break;
            case "2":
                date_title.setText(day + "/" + month + "/" + year);
                break;
            default:
                date_title.setText(day + "/" + month + "/" + year);
                break;
        }
    }

    /**
     * Because getCount reads daysShowViewList each time, rebuilding that list in place and calling
     * notifyDataSetChanged is enough to resize the day wheel.
     */
    private class NumberDayAdapter extends BaseAdapter {

        int mHeight = 50;

        public NumberDayAdapter() {
            // The 50 row height is passed once through MyUtil.pixelToDp and used for every row
            // this adapter creates.
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        @Override
        public int getCount() {
            return daysShowViewList != null ? daysShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            TextView text = null;

            // Creates and styles a TextView only when no recycled view is given; a recycled row
            // keeps its earlier layout and style.
            if (arg1 == null) {
                text = new TextView(context);
                TosGallery.LayoutParams lp = new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, mHeight);
                arg1 = text;
                arg1.setLayoutParams(lp);

                // change font size
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                // change text color
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
            }

            String yt = daysShowViewList.get(arg0);
            // For a recycled row text is still null, so the given view is cast and only its text
            // changes.
            text = text == null ? (TextView) arg1 : text;
            text.setText(yt);

            return arg1;
        }

    }

    /**
     * Feeds the fixed year list; getItem returns the year string at that position.
     */
    private class NumberYearAdapter extends BaseAdapter {
        int mHeight = 50;

        public NumberYearAdapter() {
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        @Override
        public int getCount() {
            return yearShowViewList != null ? yearShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {

            return yearShowViewList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            TextView text = null;

            if (arg1 == null) {
                text = new TextView(context);

                TosGallery.LayoutParams lp = new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, mHeight);
                arg1 = text;
                arg1.setLayoutParams(lp);

                // change font size
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                // change text color
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
            }

            String yt = yearShowViewList.get(arg0);
            text = text == null ? (TextView) arg1 : text;
            text.setText(yt);

            return arg1;
        }

    }

    /**
     * Feeds the month labels; the label text is shown but never parsed, since formatData derives
     * the month from the position.
     */
    private class NumberMonthAdapter extends BaseAdapter {
        int mHeight = 50;

        public NumberMonthAdapter() {
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        @Override
        public int getCount() {
            return MonthShowViewList != null ? MonthShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {

            return MonthShowViewList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            TextView text = null;

            if (arg1 == null) {
                text = new TextView(context);

                TosGallery.LayoutParams lp = new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, mHeight);
                arg1 = text;
                arg1.setLayoutParams(lp);

                // change font size
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                // change text color
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
            }

            String yt = MonthShowViewList.get(arg0);
            text = text == null ? (TextView) arg1 : text;
            text.setText(yt);

            return arg1;
        }

    }

    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View arg1, int arg2,
                                   long arg3) {
            // formatData runs before the day list is rebuilt, so the fields and title use the
            // previous list, and its clamp covers a day past that list's end.
            formatData();
            int year = YearWheel.getSelectedItemPosition() + 2016;
            int month = MonthWheel.getSelectedItemPosition() + 1;
            // The selected year (position i is 2016 + i) and the 1-based month decide how many
            // days are listed.
            int day = DateUtils.getDays(year, month);
            // Refills the same list the adapter holds; if DateUtils.getDays returns 29 for year
            // 2024 and month 2, the list becomes "01" to "29".
            daysShowViewList.clear();
            for (int i = 1; i <= day; i++) {
                if (i < 10) {
                    daysShowViewList.add("0" + i);
                } else {
                    daysShowViewList.add("" + i);
                }
            }
            adpter.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

}
