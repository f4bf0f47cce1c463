/*
 * Builds a full-screen popup for picking an hour and a minute as two-digit strings. The
 * constructor splits a four-character hour-minute string and builds both lists in one loop while
 * finding each start index. It then attaches the adapters and a shared listener and moves both
 * wheels to those indices last. Submit reads the wheel positions at click time and looks them up
 * in the lists. ScrollRunnable and startScrolling step wheels forward one item at a time through
 * the view message queue.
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

import com.selnevik.fragment.AcessSettingFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

/**
 * Popup with two non-cyclic wheels. DayWheel lists "00" to "23" and YearMonthWheel lists "00" to
 * "59". Submit passes both selections to AcessSettingFragment.onPickCallBackWeek.
 */
public class ShareAcSetWeekWheelPopupWindow extends PopupWindow {
    WheelView DayWheel = null;
    WheelView YearMonthWheel = null;
    View mDecorView = null;
    /**
     * Read by ScrollRunnable: while it is true, each run posts itself again.
     */
    boolean mStart = false;
    private Context context;
    private View mMenuView;
    /**
     * Backing lists for the adapters: yearMonthShowViewList feeds YearMonthWheel and daysCountList
     * feeds DayWheel.
     */
    private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();
    private ArrayList<String> daysCountList = new ArrayList<String>();
    private TextView mCancel;
    private TextView mSubmit;
    private String[] listDate;
    /**
     * Both lists start at "00", so each index equals the numeric value: "0930" gives HHIndex 9 and
     * MMIndex 30; a part that matches no entry leaves its index at 0.
     */
    private int MMIndex, HHIndex;
    /**
     * Shared by both wheels; it calls formatData on each selection change.
     */
    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View arg1, int arg2,
                                   long arg3) {
            formatData();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };
    private NumberDayAdapter adpter;

    public ShareAcSetWeekWheelPopupWindow(Context context, final AcessSettingFragment listener, String date) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pt180_dialog_playback, null);

        mCancel = (TextView) mMenuView.findViewById(R.id.sd_playback_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_playback_submit);

        yearMonthShowViewList.clear();
        daysCountList.clear();
        // The date is read as HHmm, and the minute is everything after the second character, so
        // "0930" yields "30"; a string shorter than two characters throws
        // StringIndexOutOfBoundsException.
        String hour = date.substring(0, 2);
        String minute = date.substring(2, date.length());
        // A single pass to 59 fills the minute list on every step and the hour list only while i
        // is below 24, keeping both lists zero-padded and ascending.
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                yearMonthShowViewList.add("0" + i);
                if (minute.equals("0" + i)) {
                    this.MMIndex = i;
                }
            } else {
                yearMonthShowViewList.add("" + i);
                if (minute.equals("" + i)) {
                    this.MMIndex = i;
                }
            }
            if (i < 24) {
                if (i < 10) {
                    daysCountList.add("0" + i);
                    if (hour.equals("0" + i)) {
                        this.HHIndex = i;
                    }
                } else {
                    daysCountList.add("" + i);
                    if (hour.equals("" + i)) {
                        this.HHIndex = i;
                    }
                }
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
        YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_yearMonth);

        // No wrap-around: the hour wheel stops at "00" and "23", the minute wheel at "00" and
        // "59".
        DayWheel.setScrollCycle(false);
        YearMonthWheel.setScrollCycle(false);

        adpter = new NumberDayAdapter();
        DayWheel.setAdapter(adpter);
        YearMonthWheel.setAdapter(new NumberYearMonthAdapter());

        DayWheel.setOnItemSelectedListener(mListener);
        YearMonthWheel.setOnItemSelectedListener(mListener);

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

            public void onClick(View v) {
                // These locals shadow the start-index fields and take the wheels' current
                // positions; the strings named day and month carry the hour and the minute.
                int HHIndex = DayWheel.getSelectedItemPosition();
                int MMIndex = YearMonthWheel.getSelectedItemPosition();
                String day = daysCountList.get(HHIndex);
                String month = yearMonthShowViewList.get(MMIndex);
                listener.onPickCallBackWeek(day, month);
                dismiss();
            }
        });

        // Applied last, once the adapters hold the filled lists.
        DayWheel.setSelection(HHIndex);
        YearMonthWheel.setSelection(MMIndex);
    }

    /**
     * The hour wheel's runnable is posted at once and the minute wheel's 50 ms later.
     */
    private void startScrolling() {
        DayWheel.post(new ScrollRunnable(DayWheel));
        YearMonthWheel.postDelayed(new ScrollRunnable(YearMonthWheel), 50);

    }

    private class ScrollRunnable implements Runnable {
        WheelView mWheelView;

        public ScrollRunnable(WheelView w) {
            mWheelView = w;
        }

        /**
         * Moves one item forward and wraps with modulo, so position 23 of 24 goes to 0; a wheel
         * with zero items makes the modulo throw ArithmeticException.
         */
        public void run() {
            int index = mWheelView.getSelectedItemPosition();
            index = (index + 1) % mWheelView.getCount();
            mWheelView.setSelection(index);
            // Reposting with no delay keeps stepping on every turn of the message queue until
            // mStart turns false.
            if (mStart)
                mWheelView.postDelayed(this, 0);
        }
    }

    /**
     * Feeds the hour strings; getCount reads daysCountList each call.
     */
    private class NumberDayAdapter extends BaseAdapter {

        int mHeight = 50;

        public NumberDayAdapter() {
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        @Override
        public int getCount() {
            return daysCountList != null ? daysCountList.size() : 0;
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

            // Creates and styles a TextView only when no recycled view is given; a recycled row is
            // cast and only its text changes.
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

            String yt = daysCountList.get(arg0);
            text = text == null ? (TextView) arg1 : text;
            text.setText(yt);

            return arg1;
        }

    }

    /**
     * Feeds the minute strings; getItem returns the string at that position.
     */
    private class NumberYearMonthAdapter extends BaseAdapter {
        int mHeight = 50;

        public NumberYearMonthAdapter() {
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        @Override
        public int getCount() {
            return yearMonthShowViewList != null ? yearMonthShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {

            return yearMonthShowViewList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            TextView text = null;

            // Same recycling as the hour adapter: styling is applied only to a newly created
            // TextView.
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

            String yt = yearMonthShowViewList.get(arg0);
            text = text == null ? (TextView) arg1 : text;
            text.setText(yt);

            return arg1;
        }

    }

    private void formatData() {
    }
}
