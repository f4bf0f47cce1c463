/*
 * Shows a full-screen popup with a single wheel of alarm-time labels and reports the chosen entry
 * back to the beam sensors fragment. The constructor inflates the layout, wires the cancel and
 * submit buttons, and sets the wheel's starting position. The inner adapter draws each label from
 * the array the caller passed in. Submitting hands the fragment the wheel's zero-based position
 * and then closes the popup; cancelling closes it without a callback.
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

import com.selnevik.k1.fragment.k1IRBeamSensorsFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

public class AlarmTimeWheelPopupWindow extends PopupWindow {
    WheelView mDealyTimeWheel = null;
    View mDecorView = null;
    boolean mStart = false;
    private View mMenuView;
    private TextView mCancel;
    private TextView mSubmit;
    private Context context;
    private String dayTime;
    private String[] alarmTimeList;
    private k1IRBeamSensorsFragment beamSensorsFragment;
    /**
     * Incoming selection index, read as one-based unless it is -1.
     */
    private int mindex;

    public AlarmTimeWheelPopupWindow(Context myContext, int index, String[] alarmTimeList, k1IRBeamSensorsFragment myBeamSensorsFragment) {
        super(myContext);
        context = myContext;
        mindex = index;
        this.alarmTimeList = alarmTimeList;
        beamSensorsFragment = myBeamSensorsFragment;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the size settings below come from the popup window, not from
        // the layout root.
        mMenuView = inflater.inflate(R.layout.aw1s_popwin_delay_time, null);

        mCancel = (TextView) mMenuView.findViewById(R.id.sd_device_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_device_submit);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // Focusable so the popup receives touches and back presses instead of the window behind
        // it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(com.module.base.R.color.smnaos_dialog_background)));

        mDealyTimeWheel = (WheelView) mMenuView.findViewById(R.id.format_day);
        mDealyTimeWheel.setScrollCycle(false);
        mDealyTimeWheel.setAdapter(new DelayTimeAdapter());
        mDealyTimeWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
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
                // Zero-based position in alarmTimeList. With a preset index of 3 the wheel starts
                // at position 2, so submitting without scrolling passes 2 to the fragment.
                int delayTime = mDealyTimeWheel.getSelectedItemPosition();
                beamSensorsFragment.callback(delayTime);
                dismiss();
            }
        });
        // -1 means there is no previous choice, so the first entry is selected. Any other value is
        // shifted down by one to match the wheel's zero-based positions.
        if (mindex != -1) {
            mDealyTimeWheel.setSelection(mindex - 1);
        } else {
            mDealyTimeWheel.setSelection(0);
        }
    }

    /**
     * Supplies the wheel with one centred text row per alarmTimeList entry.
     */
    private class DelayTimeAdapter extends BaseAdapter {
        int mHeight = 50;

        public DelayTimeAdapter() {
            // Row height starts at 50 and is converted once per adapter through MyUtil.pixelToDp.
            mHeight = (int) MyUtil.pixelToDp(context, (float) mHeight);
        }

        public int getCount() {
            // A null list gives an empty wheel instead of throwing when the length is read.
            if (alarmTimeList != null) {
                return alarmTimeList.length;
            } else {
                return 0;
            }
        }

        public Object getItem(int index) {
            return alarmTimeList[index];
        }

        public long getItemId(int index) {
            return 0;
        }

        public View getView(int index, View convertView, ViewGroup parent) {
            TextView textview = null;

            // Only newly created rows get layout params and styling. Recycled rows keep theirs and
            // just receive new text.
            if (convertView == null) {
                convertView = new TextView(context);
                convertView
                        .setLayoutParams(new TosGallery.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                textview = (TextView) convertView;

                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textview.setTextColor(0xff000000);
                textview.setGravity(Gravity.CENTER);
            }

            String text = alarmTimeList[index];

            if (textview == null)
                textview = (TextView) convertView;
            textview.setText(text);

            return convertView;
        }

    }

}
