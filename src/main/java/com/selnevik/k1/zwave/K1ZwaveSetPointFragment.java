/*
 * Lets the user set a thermostat set point for one cached device by choosing a type and a
 * temperature unit from pickers and typing a value. The type picker stores a mode code and the
 * unit picker stores the unit index, both as strings. The confirm button in the action bar sends
 * mode, value and unit for the device and then pops back. The device and version arrive through
 * the constructor, and the fragment is registered with the event bus between onCreate and
 * onDestroy.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * The fragment is built with constructor arguments, which the ValidFragment lint check would flag.
 */
@SuppressLint("ValidFragment")
public class K1ZwaveSetPointFragment extends K1BaseFragment implements
        View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;
    private K1DeviceListCache mGItme;
    /**
     * Each stays empty until the matching picker reports a choice. unit holds the picker index and
     * mode holds the converted code.
     */
    private String unit = "";
    private String value = "";
    private String mode = "";
    private TextView type_tv, scale_tv;
    private EditText value_tv;

    /**
     * The index order must match the lists in K1ZwaveModePopupWindow, since the picker reports
     * only an index.
     */
    private String[] mTP = {"℃", "F"};
    private String[] mTypeStr = {"Heating", "Cooling", "Furnace", "Dry Air", "Moist Air", "Auto Changeover",
            "Energy Save Heating", "Energy Save Cooling", "Away Heating"};
    private String[] mTypeStr1 = {"Heating", "Cooling", "Furnace", "Dry Air", "Moist Air", "Auto Changeover"};
    private final String version;

    /**
     * Keeps the device entry used for the send and the version string that is passed to each
     * picker.
     */
    public K1ZwaveSetPointFragment(K1DeviceListCache mGItem, String version) {
        mGItme = mGItem;
        this.version = version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.zwave_frag_setpoint, null);
        initView();
        showActionTitle();
        initActionTitle();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initActionTitle() {
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        TextView title = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.k1_actionbar_text));
        title.setText(com.module.base.R.string.k1_ac_set_thermostas_setpoing);
        actionBack.setImageResource(R.drawable.k1_setting_close);
        actionBack.setColorFilter(getResources().getColor(R.color.k1_actionbar_text));
        actionBack.setOnClickListener(this);
        // The right-hand action bar button is reused as the confirm button and gets a fresh
        // listener each time the view is created.
        ImageButton mImageBtn = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        mImageBtn.setVisibility(View.VISIBLE);
        mImageBtn.setImageResource(R.drawable.k1_a_ok);
        mImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty value sends nothing and keeps the screen open. mode and unit are sent
                // as they are, so they are still empty strings if their pickers were never
                // confirmed.
                value = value_tv.getText().toString();
                if (value.isEmpty()) return;
                sendSetThrmoSetPoint("smart_thrmo_setpoint",
                        mGItme.getmDeviceId(),
                        mGItme.getmDevType(), mode, value, unit);
                // Leaves the screen right after sending, without waiting for any reply.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void initView() {
        RelativeLayout type = (RelativeLayout) view.findViewById(R.id.setpoint_type_rlt);
        RelativeLayout scale = (RelativeLayout) view.findViewById(R.id.setpoint_scale_rlt);
        type_tv = (TextView) view.findViewById(R.id.setpoint_type_tv);
        scale_tv = (TextView) view.findViewById(R.id.setpoint_scale_tv);
        value_tv = (EditText) view.findViewById(R.id.setpoint_value_tv);
        scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type code 3 loads the unit list, so position 0 is ℃ and position 1 is F,
                // matching mTP here.
                K1ZwaveModePopupWindow window = new K1ZwaveModePopupWindow(getActivity(),
                        3, version, new K1ZwaveOnCallback() {
                    @Override
                    public void onPickCallBack(int position, int type) {
                        // The unit is sent as its index, for example "1" for F.
                        unit = position + "";
                        scale_tv.setText(mTP[position]);
                    }
                });
                window.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type code 1 loads the set-point type list. With version "1" only six entries
                // appear, and they equal the first six of mTypeStr.
                K1ZwaveModePopupWindow window = new K1ZwaveModePopupWindow(getActivity(),
                        1, version, new K1ZwaveOnCallback() {
                    @Override
                    public void onPickCallBack(int position, int type) {
                        // The type index is mapped to a mode code. Positions 0 and 1 give "1" and
                        // "2", and positions from 2 are shifted by 5. For example, 2 (Furnace) gives
                        // "7", 3 (Dry Air) gives "8" and 8 (Away Heating) gives "13".
                        if (position <= 1) {
                            mode = (position + 1) + "";
                        } else {
                            mode = (position + 5) + "";
                        }
                        // The label lookup always uses the full list, and every index from the
                        // shorter picker list is also valid in it.
                        type_tv.setText(mTypeStr[position]);
                    }
                });
                window.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Only the action bar back button reaches this handler.
        if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        }
    }

    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return super.onBack();
    }
}
