/*
 * Lets the user choose a thermostat fan mode for one device and send it. The initial mode arrives
 * in the constructor as a numeric string and is shown through mLowHighStr. Tapping the row opens a
 * K1ZwaveModePopupWindow whose callback updates both the label and the pending mode. The confirm
 * button in the activity's action bar sends the pending mode with the device's id and type, then
 * pops the back stack; the close button pops without sending. The fragment stays registered with
 * the EventBusFactory bus from onCreate to onDestroy.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

@SuppressLint("ValidFragment")
public class K1WaveFanModeFragment extends K1BaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private ImageButton actionBack;
    private View view;
    private K1DeviceListCache mGItme;
    /**
     * Passed unchanged to the popup window.
     */
    private final String version;
    /**
     * Initial fan mode as a 1-based numeric string; may be null.
     */
    private final String FanMode;
    private TextView fanmode_tv;
    /**
     * Pending mode to send, kept 1-based as a string: seeded from FanMode and replaced on each
     * popup pick.
     */
    private String mode;
    /**
     * Labels indexed by mode minus one: mode "1" is Low, "2" is Auto Low, "3" is High.
     */
    private String[] mLowHighStr = {"Low", "Auto Low", "High"};

    public K1WaveFanModeFragment(K1DeviceListCache mGItme, String version, String FanMode) {
        super();
        this.mGItme = mGItme;
        this.version = version;
        this.FanMode = FanMode;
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
        view = inflater.inflate(R.layout.zwave_frag_fanmode, null);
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

        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView titleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.k1_actionbar_text));
        titleName.setText(com.module.base.R.string.k2_ac_set_thermostas_fanmode);
        actionBack.setImageResource(R.drawable.k1_setting_close);
        actionBack.setColorFilter(getResources().getColor(R.color.k1_actionbar_text));
        actionBack.setOnClickListener(this);
        final ImageButton rightImage = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(com.selnevik.selnevik.R.drawable.k1_a_ok);
        // The confirm action sends whatever mode holds at tap time; if FanMode was null and no
        // pick was made, mode is still null here.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSetThrmoFanMode("smart_thrmo_set_fan_mode", mGItme.getmDeviceId(),
                        mGItme.getmDevType(), mode
                        , "0");
                // Pops the screen right after the send call returns.
                getFragmentManager().popBackStack();
            }
        });

    }

    private void initView() {

        RelativeLayout fanmode_rl = (RelativeLayout) view.findViewById(R.id.fanmode_rl);
        fanmode_tv = (TextView) view.findViewById(R.id.fanmode_tv);
        if (FanMode != null) {
            mode = FanMode;
            // Integer.valueOf throws NumberFormatException for a non-numeric FanMode. A value of 0
            // or below leaves the label as the layout set it, while 2 shows mLowHighStr[1], Auto
            // Low.
            int mode_num = Integer.valueOf(FanMode);
            if (mode_num > 0) {
                fanmode_tv.setText(mLowHighStr[mode_num-1]);
            }
        }

        fanmode_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, and its callback closes over fanmode_tv and
                // mode.
                K1ZwaveModePopupWindow mK1ZwaveModePopupWindow = new K1ZwaveModePopupWindow(getActivity(), 2, version, new K1ZwaveOnCallback() {
                    @Override
                    public void onPickCallBack(int num, int ischek) {
                        // The callback's num is 0-based while mode is 1-based: picking num 2 shows
                        // High and stores mode "3"; ischek is not used.
                        fanmode_tv.setText(mLowHighStr[num]);
                        mode = (num+1)+"";
                    }
                });
                // Anchored to an activity-level view at the bottom, centred horizontally, with no
                // offset.
                mK1ZwaveModePopupWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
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
    public boolean onBack() {

        // Leaving by the close button discards the pending mode, since only the confirm button
        // sends it.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        }

    }


}
