/*
 * Lets the user pick the motion-sensor distance from a three-item wheel in a popup that slides up
 * from the bottom. The constructor builds everything: it inflates the device-time dialog layout,
 * fills items, attaches ItemAdapter (which draws each row from that same list) and preselects the
 * current value. Nothing is sent until Submit, which reads the wheel position, passes it with its
 * label to the fragment's onPickCallBack and closes the popup. Cancel and a tap above the panel
 * close it without a callback.
 */
package com.selnevik.db20.view;

import android.app.Activity;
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
import com.selnevik.db20.fragment.DB20MotionSensorFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.util.ArrayList;

/**
 * Bottom wheel popup of the motion-sensor detection distance: Near, Medium, Far (index 0..2, the
 * pir_sensitivity value). Submit hands the index and its label to the fragment.
 */
public class MotionSensorWheek extends PopupWindow {
    private WheelView wheel = null;
    private View mMenuView;
    private Context context;
    private TextView mCancel;
    private TextView mSubmit;
    /**
     * The order of the labels defines the index the fragment receives: 0 is Near, 1 is Medium, 2
     * is Far.
     */
    private ArrayList<String> items = new ArrayList<String>();

    public MotionSensorWheek(final Activity context, final DB20MotionSensorFragment fragment, int selection) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pt180_dialog_devicetime, null);
        mCancel = (TextView) mMenuView.findViewById(R.id.sd_device_cancel);
        mSubmit = (TextView) mMenuView.findViewById(R.id.sd_device_submit);
        mSubmit.setTextColor(context.getResources().getColor(com.module.base.R.color.db20_button_blue));
        mCancel.setTextColor(context.getResources().getColor(R.color.gray));
        items.add("Near");
        items.add("Medium");
        items.add("Far");
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives touches and the back key, which closes it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // A non-null background, here fully transparent, is what lets the popup close on back and
        // on outside touches on older Android versions.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A release above the panel dismisses the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();
                // pop_layout's top edge is where the visible panel starts. y is measured in
                // mMenuView, so a release with y below this value lands in the area above the
                // panel.
                int height = mMenuView.findViewById(com.module.view.R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including touches that do
                // not dismiss.
                return true;
            }
        });
        wheel = (WheelView) mMenuView.findViewById(R.id.format_day);
        // No cycling, so the wheel stops at Near and Far instead of wrapping around.
        wheel.setScrollCycle(false);
        wheel.setAdapter(new ItemAdapter());
        // Only a value from 0 to 2 moves the wheel; any other value leaves it where the adapter
        // starts.
        if (selection >= 0 && selection < items.size()) {
            wheel.setSelection(selection);
        }
        wheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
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
                // The selected position indexes items directly, so the label passed matches the
                // index passed.
                int position = wheel.getSelectedItemPosition();
                fragment.onPickCallBack(position, items.get(position));
                dismiss();
            }
        });
    }

    private class ItemAdapter extends BaseAdapter {
        int mHeight = 50;

        public ItemAdapter() {
            // The height of 50 goes once through MyUtil.pixelToDp and is then the fixed row height
            // of every item.
            mHeight = (int) MyUtil.pixelToDp(context, mHeight);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The wheel reuses rows, so a TextView is created only when no view is passed in,
            // while the text is set on every call.
            if (convertView == null) {
                TextView view = new TextView(context);
                view.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                view.setTextColor(Color.BLACK);
                view.setGravity(Gravity.CENTER);
                convertView = view;
            }
            ((TextView) convertView).setText(items.get(position));
            return convertView;
        }
    }
}
