/*
 * Shows a bottom popup that offers three date display orders on a wheel: year/month/day,
 * month/day/year and day/month/year. The labels are built from the localized year, month and day
 * strings. Submit passes the wheel's selected index and its label to the given DB20TimeFragment,
 * then dismisses the popup. Cancel, or a release above the panel, dismisses without a callback.
 */
package com.selnevik.db20.view;

import android.content.Context;
import android.graphics.Color;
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
import com.selnevik.db20.fragment.DB20TimeFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

public class DB20TimeWheel extends PopupWindow {
    WheelView YearMonthWheel = null;
    private View mMenuView;
    View mDecorView = null;
    private String dayTime;
    private Context context;
    boolean mStart = false;
    private TextView mCancel;
    private TextView mSubmit;
    private int selection;

    /**
     * Stores the index and moves the wheel to it. The index follows the order of
     * yearMonthShowViewList, so 0 is year first, 1 is month first and 2 is day first.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        this.YearMonthWheel.setSelection(selection);
    }

    private ArrayList<String> yearMonthShowViewList = new ArrayList<String>();

    public DB20TimeWheel(final Context context, final DB20TimeFragment mDB20TimeFragment) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pt180_dialog_devicetime, null);
        mCancel = (TextView) mMenuView.findViewById(R.id.sd_device_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_device_submit);
        mSubmit.setTextColor(context.getResources().getColor(com.module.base.R.color.db20_button_blue));
        mCancel.setTextColor(context.getResources().getColor(R.color.gray));
        // 三种日期显示格式
        yearMonthShowViewList.clear();
        String year = context.getResources().getString(com.module.base.R.string.selnevik_year);
        String month = context.getResources().getString(com.module.base.R.string.selnevik_month);
        String date = context.getResources().getString(com.module.base.R.string.selnevik_day);
        yearMonthShowViewList.add(year+" / "+month+" / "+date);
        yearMonthShowViewList.add(month+" / "+date+" / "+year);
        yearMonthShowViewList.add(date+" / "+month+" / "+year);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Consumes every touch on the root view. A release above the top of pop_layout closes the
        // popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();
                int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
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
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel position is used both as the format code and as the list index for the
                // label, so it must lie between 0 and 2.
                int selectPostion = YearMonthWheel.getSelectedItemPosition();
                mDB20TimeFragment.onPickCallBack(selectPostion, yearMonthShowViewList.get(selectPostion));
                dismiss();
            }
        });
    }

    // WheelAdapter
    private class NumberYearMonthAdapter extends BaseAdapter {
        /**
         * Row height starts at 50 and is passed once through MyUtil.pixelToDp when the adapter is
         * built. Every row uses the result.
         */
        int mHeight = 50;

        public NumberYearMonthAdapter() {
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        @Override
        public int getCount() {
            // Falls back to 0 rows if the list is null. The list is created with the field, so it
            // normally has the three formats.
            return yearMonthShowViewList != null ? yearMonthShowViewList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return yearMonthShowViewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so selection is tracked by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = null;
            // A new view is styled only on first creation: full width, the computed height, 16 dip
            // black centered text. A recycled view keeps that styling and only gets new text.
            if (convertView == null) {
                convertView = new TextView(context);
                convertView.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                view = (TextView) convertView;
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                view.setTextColor(Color.BLACK);
                view.setGravity(Gravity.CENTER);
            }
            String text = yearMonthShowViewList.get(position);
            // When convertView was supplied by the wheel, view is still null here, so the recycled
            // TextView is used instead.
            view = view != null ? view : (TextView) convertView;
            view.setText(text);
            return convertView;
        }
    }
}
