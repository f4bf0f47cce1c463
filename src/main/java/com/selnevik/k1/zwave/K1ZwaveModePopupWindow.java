/*
 * Shows a full-screen wheel picker filled with one of four fixed string lists and reports the
 * chosen index back through K1ZwaveOnCallback. The constructor picks the list from type and binds
 * it to the wheel through the inner adapter. The selection listener keeps position in step with
 * the wheel. Submit hands position and the original type to the callback and then dismisses;
 * cancel only dismisses. Callers map the index to their own values, so the order of each list is
 * part of the contract.
 */
package com.selnevik.k1.zwave;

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

import com.selnevik.custom.view.TosAdapterView;
import com.selnevik.custom.view.TosGallery;
import com.selnevik.custom.view.WheelView;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

public class K1ZwaveModePopupWindow extends PopupWindow {
    private View mMenuView;
    private Context context;
    private TextView mSubmit;
    private TextView mCancel;
    WheelView YearMonthWheel = null;
    View mDecorView = null;
    boolean mStart = false;
    private int position;

    /**
     * Fourteen-entry list used for type 0 unless version is "1". The first eleven entries match
     * mModeStr1, so an index means the same thing in both lists.
     */
    private String[] mModeStr = {"Off", "Heat", "Cool", "Auto", "Auxiliary/Emergency Heat", "Resume", "Fan only",
            "Cycle fan to circulate air", "Dry Dehumidification", "Moist Humidification", "Auto Changeover",
            "Heat Energy Saving Heating", "Cool Energy Saving Cooling", "Away mode"};
    private String[] mModeStr1 = {"Off", "Heat", "Cool", "Auto", "Auxiliary/Emergency Heat", "Resume", "Fan only",
            "Cycle fan to circulate air", "Dry Dehumidification", "Moist Humidification", "Auto Changeover"};
    /**
     * Set-point type list for type 1. Callers turn the reported index into a code, so inserting or
     * reordering entries changes what they send.
     */
    private String[] mTypeStr = {"Heating", "Cooling", "Furnace", "Dry Air", "Moist Air", "Auto Changeover",
            "Energy Save Heating", "Energy Save Cooling", "Away Heating"};
    private String[] mTypeStr1 = {"Heating", "Cooling", "Furnace", "Dry Air", "Moist Air", "Auto Changeover"};
    private String[] mLowHighStr = {"Low", "Auto Low", "High"};
    private String[] mTP = {"℃", "F"};
    private String[] mStr;
    /**
     * Type codes accepted by the constructor, checked in this order. Any other value leaves mStr
     * null, and the adapter then reports zero rows.
     */
    private int TMS = 0;
    private int TSP = 1;
    private int TFM = 2;
    private int TP = 3;

    public K1ZwaveModePopupWindow(Context context, int type, String version, final K1ZwaveOnCallback onCallback) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.zwave_popwind, null);
        mCancel = (TextView) mMenuView.findViewById(R.id.sd_playback_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_playback_submit);
        if (type == TMS) {
            // Only the exact string "1" selects the shorter list; a null or any other version gets
            // the full one.
            if (version != null && version.equals("1")) {
                mStr = mModeStr1;
            } else {
                mStr = mModeStr;
            }
        } else if (type == TSP) {
            if (version != null && version.equals("1")) {
                mStr = mTypeStr1;
            } else {
                mStr = mTypeStr;
            }
        } else if (type == TFM) {
            mStr = mLowHighStr;
        } else if (type == TP) {
            mStr = mTP;
        }

        setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(this.context.getResources()
                .getColor(com.module.base.R.color.smnaos_dialog_background));
        this.setBackgroundDrawable(dw);
        YearMonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_yearMonth);
        YearMonthWheel.setScrollCycle(false);
        YearMonthWheel.setAdapter(new NumberYearMonthAdapter());
        YearMonthWheel.setOnItemSelectedListener(mListener);
        // Seeds position from the wheel's current selection, so a submit made without scrolling
        // still reports the wheel's current index.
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
                // Here type is the constructor argument, so a shared callback can tell which list
                // the index belongs to.
                onCallback.onPickCallBack(position, type);
                dismiss();
            }
        });
        YearMonthWheel.setSelection(0);
    }

    private void startScrolling() {
        YearMonthWheel.postDelayed(new ScrollRunnable(YearMonthWheel), 50);
    }

    /**
     * Copies the wheel's selected index into position, which is the only value the submit button
     * reads.
     */
    private void formatData() {
        position = YearMonthWheel.getSelectedItemPosition();
    }

    /**
     * The wheel calls this whenever the highlighted row changes, which keeps position current
     * while the user scrolls.
     */
    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int itemPosition, long id) {
            formatData();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    private class ScrollRunnable implements Runnable {
        WheelView mWheelView;

        public ScrollRunnable(WheelView wheelView) {
            mWheelView = wheelView;
        }

        @Override
        public void run() {
            int pos = mWheelView.getSelectedItemPosition();
            int count = mWheelView.getCount();
            int next = (pos + 1) % count;
            mWheelView.setSelection(next);
            if (mStart) {
                mWheelView.postDelayed(this, 0);
            }
        }

    }

    /**
     * Builds one centred black TextView for each entry of mStr. getItem returns null and getItemId
     * returns 0, so only the index from the wheel carries meaning.
     */
    private class NumberYearMonthAdapter extends BaseAdapter {
        int mHeight = 50;

        public NumberYearMonthAdapter() {
            // The row height starts at 50, is passed once through MyUtil.pixelToDp, and every row
            // shares the result.
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        public int getCount() {
            return mStr != null ? mStr.length : 0;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView text = null;
            // A recycled row already has its layout and style, so only new views are configured
            // here. In both cases the text is set below.
            if (view == null) {
                text = new TextView(context);
                TosGallery.LayoutParams params = new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mHeight);
                text.setLayoutParams(params);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
            }
            // i comes from the wheel and must lie between 0 and getCount() - 1.
            String tt = mStr[i];
            if (text == null) {
                text = (TextView) view;
            }
            text.setText(tt);
            return text;
        }

    }
}
