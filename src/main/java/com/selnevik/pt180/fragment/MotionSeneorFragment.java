/*
 * Edits the motion-sensor (PIR) settings of the current device: an enable switch, a timed-schedule
 * switch with start and end times, and a detection distance. The values are read from mMemoryCache
 * in onResume and again on every ResponseMessageEvent from the event bus. They are pushed back to
 * the device in onStop, but only after a load found a mode value. PT180MainActivity.IS_PT180_H
 * chooses between two formats for both reading and writing. The H format uses separate cache keys,
 * HHMM integer times and sendSetInternalPirMode_H. The other format uses differently named keys, a
 * JSON array of time ranges and sendSetInternalPirMode. The time and distance pickers only change
 * on-screen labels and indexDistance, which onStop later gathers.
 */
package com.selnevik.pt180.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.module.base.R;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.SetPirDistanceWindow;
import com.selnevik.custom.view.SetPirTimingWheelPopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.utils.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionSeneorFragment extends SettingBaseFragment {
    private View view;
    private FragmentManager ftm;
    private LinearLayout pir_set_star;
    private TextView pir_set_star_tv, distance_tv;
    private TextView pir_set_end_tv;
    private LinearLayout pir_set_end;
    /**
     * Label the open time picker is editing; set in onClick before the picker is shown and read by
     * onPickCallBack.
     */
    private TextView time_tv;
    private LinearLayout pir_time;
    private LinearLayout pir_time_set;
    private RelativeLayout Distance_rl;
    private static final Log LOG = Log.getLog();
    private SwitchButton mNightvisionSwitchBtn;
    private SwitchButton mMotionTimingSwitchBtn;
    /**
     * Hold "0"/"1" flags for the mode and timing, and "0"–"2" for strength. They are filled from
     * the cache in updateViewDevice and overwritten from the switches when settings are sent.
     */
    private String pirMode_status, pirstrength_status, pirTime_status, pirStart;
    private String pir_start_tm, pir_end_tm, hour, minute, gid;
    /**
     * indexDistance is the detection distance: 0 near, 1 medium, 2 far. It is sent to the device
     * exactly as stored.
     */
    private int hourint, minint, indexDistance;
    private SetPirTimingWheelPopupWindow DeviceWindow;
    private SetPirDistanceWindow menuWindowSelectPic;
    private ImageButton actionok;
    /**
     * Stays false until updateViewDevice finds a non-empty mode value; onStop uses it so that
     * untouched default views are never sent to the device.
     */
    private boolean mSettingsLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so cache refreshes can arrive even
        // while the view is stopped or not yet created.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(com.selnevik.selnevik.R.layout.pt180_fragment_motion_senesor, null);
        gid = getCache().getGid();
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        hideMainBottom();
        initView();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        RelativeLayout action_title_background = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        action_title_background.setBackgroundColor(getResources().getColor(com.selnevik.selnevik.R.color.color_f0f0f0));
        ImageButton back_bt = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView setting_callanddoor = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        setting_callanddoor.setText(R.string.pt180_set_videosetting);
        setting_callanddoor.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.color_1C2229));
        setting_callanddoor.setOnClickListener(this);
        setting_callanddoor.setVisibility(View.VISIBLE);
        setting_callanddoor.setText(R.string.pt180_set_motion_seneor);
        setting_callanddoor.setVisibility(View.VISIBLE);
        back_bt.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_settings_black_back);
        back_bt.setOnClickListener(this);
        actionok = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionok.setImageResource(com.selnevik.selnevik.R.drawable.selnevik_pt180_ic_ok);
        // The OK button in the shared title bar is hidden; saving happens in onStop instead.
        actionok.setVisibility(View.GONE);
        actionok.setOnClickListener(this);
    }

    private void initView() {
        pir_time_set = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.pir_time_set);
        // The start and end rows start hidden until the timing switch, or loaded settings, turns
        // them on.
        pir_time_set.setVisibility(View.GONE);
        pir_set_star = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.pir_set_star);
        pir_set_star.setOnClickListener(this);
        pir_set_end = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.pir_set_end);
        pir_set_end.setOnClickListener(this);
        pir_set_star_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.pir_set_star_tv);
        pir_set_end_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.pir_set_end_tv);
        pir_time = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.pir_time);
        distance_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.distance_tv);
        Distance_rl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.Distance_rl);
        Distance_rl.setOnClickListener(this);
        mMotionTimingSwitchBtn = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.MotionTimingSwitchBtn);
        mNightvisionSwitchBtn = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.NightVisionSwitchBtn);
        // Despite its name, this switch is the motion-detection enable: turning it off hides both
        // the schedule block and the distance row.
        mNightvisionSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pir_time.setVisibility(View.VISIBLE);
                    Distance_rl.setVisibility(View.VISIBLE);
                } else {
                    pir_time.setVisibility(View.GONE);
                    Distance_rl.setVisibility(View.GONE);
                }
            }
        });

        mMotionTimingSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pir_time_set.setVisibility(View.VISIBLE);
                } else {
                    pir_time_set.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.selnevik.selnevik.R.id.pir_set_star:
                // Remembers which label the picker is editing; onPickCallBack writes the picked
                // time into it.
                time_tv = pir_set_star_tv;
                pirStart = time_tv.getText().toString();
                // The label must hold text such as "07:30": the first two and last two characters
                // give the hour and minute passed to the wheel picker (7 and 30); text shorter
                // than two characters or not numeric throws.
                hour = pirStart.substring(0, 2);
                minute = pirStart.substring(pirStart.length() - 2, pirStart.length());
                hourint = Integer.valueOf(hour);
                minint = Integer.valueOf(minute);
                DeviceWindow = new SetPirTimingWheelPopupWindow(getActivity(), this, hourint, minint);
                DeviceWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case com.selnevik.selnevik.R.id.pir_set_end:
                time_tv = pir_set_end_tv;
                pirStart = time_tv.getText().toString();
                hour = pirStart.substring(0, 2);
                minute = pirStart.substring(pirStart.length() - 2, pirStart.length());
                hourint = Integer.valueOf(hour);
                minint = Integer.valueOf(minute);
                DeviceWindow = new SetPirTimingWheelPopupWindow(getActivity(), this, hourint, minint);
                DeviceWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case com.selnevik.selnevik.R.id.Distance_rl:
                // The popup reports the chosen distance through itemsOnClick.
                menuWindowSelectPic = new SetPirDistanceWindow(getActivity(), itemsOnClick);
                menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case com.module.cloud.R.id.action_menuAndback:
                // Going back only pops the fragment; the settings are sent by onStop, which runs
                // as the fragment leaves.
                ftm.popBackStack();
                break;

            default:
                break;

        }
    }

    /**
     * Sends the settings in the H format: switch states become 0/1 ints, and each "HH:MM" label
     * becomes an HHMM int, so "07:30" gives 7*100+30 = 730 and "18:05" gives 1805. The labels must
     * be in HH:MM form with at least five characters, or substring or valueOf throws.
     */
    private void setPirPT180H() {
        int pirMode = 0;
        int pirTime = 0;
        if (mNightvisionSwitchBtn.isChecked()) {
            pirMode_status = "1";
        } else {
            pirMode_status = "0";
        }
        if (mMotionTimingSwitchBtn.isChecked()) {
            pirTime_status = "1";
        } else {
            pirTime_status = "0";
        }
        pirMode = Integer.valueOf(pirMode_status);
        pirTime = Integer.valueOf(pirTime_status);
        String pirTStartHour = "00";
        String pirTStartMin = "00";
        String pirTStarttm = pir_set_star_tv.getText().toString();
        String pirTEndtm = pir_set_end_tv.getText().toString();
        int startPirTime = 0;
        int endPirTime = 0;
        // getText().toString() does not return null, so both times are converted whenever this
        // runs.
        if (pirTStarttm != null && pirTEndtm != null) {
            pirTStartHour = pirTStarttm.substring(0, 2);
            pirTStartMin = pirTStarttm.substring(3, 5);
            startPirTime = Integer.valueOf(pirTStartHour) * 100 + Integer.valueOf(pirTStartMin);
            pirTStartHour = pirTEndtm.substring(0, 2);
            pirTStartMin = pirTEndtm.substring(3, 5);
            endPirTime = Integer.valueOf(pirTStartHour) * 100 + Integer.valueOf(pirTStartMin);
        }
        sendSetInternalPirMode_H(pirMode, pirTime, startPirTime, endPirTime, indexDistance);
    }

    /**
     * Sends the settings in the other format. A single range object with id "0" and the non-empty
     * begin/end label texts is put in a one-element array, while the flags and distance go as
     * strings.
     */
    private void setPir() {
        JSONObject actions = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String starttm = pir_set_star_tv.getText().toString();
        String endtm = pir_set_end_tv.getText().toString();

        try {
            actions.put("id", "0");
            // An empty label leaves its key out of the range object, so no empty time string is
            // sent.
            if (starttm != null && starttm.length() != 0) {
                actions.put("time_begin", pir_set_star_tv.getText().toString());
            }
            if (endtm != null && endtm.length() != 0) {
                actions.put("time_end", pir_set_end_tv.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mNightvisionSwitchBtn.isChecked()) {
            pirMode_status = "1";
        } else {
            pirMode_status = "0";
        }
        if (mMotionTimingSwitchBtn.isChecked()) {
            pirTime_status = "1";
        } else {
            pirTime_status = "0";
        }
        jsonArray.put(actions);
        // For example, enabled with timing off and medium distance sends "1", "0", "1" plus the
        // range array.
        sendSetInternalPirMode(pirMode_status, pirTime_status, indexDistance + "", jsonArray);
    }

    public void onResume() {
        super.onResume();
        // The view is filled from the cache each time the fragment resumes, including when it
        // returns from another screen.
        updateViewDevice();
    }

    /**
     * Settings are pushed every time the fragment stops, once cached settings have been shown;
     * there is no explicit save step. The
     * branch must match the one in updateViewDevice so that values are read and written in the
     * same format.
     */
    public void onStop() {
        super.onStop();
        // If no mode value was ever loaded, nothing is sent, so the device keeps its settings.
        if (!mSettingsLoaded) {
            return;
        }
        if (PT180MainActivity.IS_PT180_H) {
            setPirPT180H();
        } else {
            setPir();
        }
    }


    //消息事件
    public void onEventMainThread(ResponseMessageEvent event) {
        // Any response event causes a full reload from the cache, whatever the event contains.
        updateViewDevice();
    }

    private void updateViewDevice() {
        if (PT180MainActivity.IS_PT180_H) {
            // H devices keep each field under its own key, formed as gid plus the field name.
            pirMode_status = mMemoryCache.get(gid + "pir_sn_mode");
            pirstrength_status = mMemoryCache.get(gid + "pir_sensitivity");
            pirTime_status = mMemoryCache.get(gid + "pir_tm_state");
            String startTm = mMemoryCache.get(gid + "pir_start_tm");
            String endTm = mMemoryCache.get(gid + "pir_end_tm");
            // times are stored as HHMM integers
            if (startTm != null && startTm.length() != 0) {
                // Converts an HHMM integer to "HH:MM" with zero padding: "730" gives hour 7 and
                // minute 30, so "07:30"; "1805" gives "18:05". setPirPT180H reverses this when
                // sending.
                int startTm1 = Integer.valueOf(startTm);
                int starthour = startTm1 / 100;
                int startmin = startTm1 % 100;
                if (starthour < 10) {
                    pir_start_tm = "0" + starthour;
                } else {
                    pir_start_tm = starthour + "";
                }
                if (startmin < 10) {
                    pir_start_tm = pir_start_tm + ":" + "0" + startmin;
                } else {
                    pir_start_tm = pir_start_tm + ":" + startmin;
                }
            }
            if (endTm != null && endTm.length() != 0) {
                int endTm1 = Integer.valueOf(endTm);
                int endhour = endTm1 / 100;
                int endmin = endTm1 % 100;
                if (endhour < 10) {
                    pir_end_tm = "0" + endhour;
                } else {
                    pir_end_tm = endhour + "";
                }
                if (endmin < 10) {
                    pir_end_tm = pir_end_tm + ":" + "0" + endmin;
                } else {
                    pir_end_tm = pir_end_tm + ":" + endmin;
                }
            }
        } else {
            pirMode_status = mMemoryCache.get(gid + "center_enable");
            pirstrength_status = mMemoryCache.get(gid + "pir_strength");
            pirTime_status = mMemoryCache.get(gid + "time_mode_enable");
            String time_mode = mMemoryCache.get(gid + "time_mode");
            // In this format the times come as JSON and getpirTimeSet writes them straight into
            // the labels, bypassing pir_start_tm and pir_end_tm.
            getpirTimeSet(time_mode);
        }

        LOG.i("pirMode==" + pirMode_status);

        // With no mode cached yet, the dependent rows are hidden and the method returns before
        // anything else is changed, so mSettingsLoaded keeps its old value.
        if (pirMode_status == null || pirMode_status.length() == 0) {
            pir_time.setVisibility(View.GONE);
            Distance_rl.setVisibility(View.GONE);
            return;
        }
        mSettingsLoaded = true;
        // These fields keep their last value across calls; an empty cache entry leaves the label
        // unchanged and does not clear it.
        if (pir_start_tm != null && pir_start_tm.length() != 0) {
            pir_set_star_tv.setText(pir_start_tm);
        }
        if (pir_end_tm != null && pir_end_tm.length() != 0) {
            pir_set_end_tv.setText(pir_end_tm);
        }

        LOG.i("pirstrength_status==" + pirstrength_status);
        LOG.i("pirTime_status==" + pirTime_status);
        // Mode values other than "0" and "1" leave the switch and rows as they were.
        if (pirMode_status.equals("0")) {
            mNightvisionSwitchBtn.setChecked(false);
            pir_time.setVisibility(View.GONE);
            Distance_rl.setVisibility(View.GONE);
        } else if (pirMode_status.equals("1")) {
            mNightvisionSwitchBtn.setChecked(true);
            pir_time.setVisibility(View.VISIBLE);
            Distance_rl.setVisibility(View.VISIBLE);
        }

        if (pirTime_status.equals("0")) {
            mMotionTimingSwitchBtn.setChecked(false);
            pir_time_set.setVisibility(View.GONE);
        } else if (pirTime_status.equals("1")) {
            mMotionTimingSwitchBtn.setChecked(true);
            pir_time_set.setVisibility(View.VISIBLE);
        }

        // Maps the cached strength to the distance index and label ("0" near, "1" medium, "2"
        // far); any other value keeps the previous indexDistance.
        if (pirstrength_status.equals("0")) {
            indexDistance = 0;
            distance_tv.setText(R.string.pt180_set_motion_near);
        } else if (pirstrength_status.equals("1")) {
            indexDistance = 1;
            distance_tv.setText(R.string.pt180_set_motion_mediun);
        } else if (pirstrength_status.equals("2")) {
            indexDistance = 2;
            distance_tv.setText(R.string.pt180_set_motion_far);
        }
    }

    /**
     * Parses a JSON array whose elements are JSON object strings, such as
     * [{"time_begin":"08:00","time_end":"18:00"}]. It copies time_begin and time_end into the
     * labels and ignores other keys. When there are several entries, the last one wins. A parse
     * error is logged, and labels already set stay as they are.
     */
    private void getpirTimeSet(String data) {
        try {
            JSONArray props;
            JSONObject prop;
            String key, value;
            props = new JSONArray(data);
            int list = props.length();

            for (int i = 0; i < list; i++) {
                String itemString = props.getString(i);
                prop = new JSONObject(itemString);
                Iterator<String> it = prop.keys();
                while (it.hasNext()) {
                    key = it.next().toString();
                    value = prop.getString(key);
                    if (key.equals("time_end")) {
                        pir_set_end_tv.setText(value);
                    } else if (key.equals("time_begin")) {
                        pir_set_star_tv.setText(value);
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    // distance choice from the popup window
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                // Choosing the cancel button sets far (2), as the code stands, not "no change".
                case R.id.btn_cancel:
                    indexDistance = 2;
                    distance_tv.setText(R.string.pt180_set_motion_far);
                    break;
                case com.selnevik.selnevik.R.id.btn_pick_photo:
                    indexDistance = 1;
                    distance_tv.setText(R.string.pt180_set_motion_mediun);
                    break;
                case com.selnevik.selnevik.R.id.btn_take_photo:
                    indexDistance = 0;
                    distance_tv.setText(R.string.pt180_set_motion_near);
                    break;
            }
        }
    };

    /**
     * Called by the time picker with the chosen "HH:MM" text.
     */
    public void onPickCallBack(String time) {
        // The picked time goes into whichever label was opened last; it reaches the device only on
        // the next onStop.
        time_tv.setText(time);
        String pirTStartHour = null;
        String pirTStartMin = null;
        int startPirTime = 0;
        int endPirTime = 0;
        String pirTStarttm = pir_set_star_tv.getText().toString();
        String pirTEndtm = pir_set_end_tv.getText().toString();
        if (pirTStarttm != null && pirTEndtm != null) {
            pirTStartHour = pirTStarttm.substring(0, 2);
            pirTStartMin = pirTStarttm.substring(3, 5);
            startPirTime = Integer.valueOf(pirTStartHour) * 100 + Integer.valueOf(pirTStartMin);
            pirTStartHour = pirTEndtm.substring(0, 2);
            pirTStartMin = pirTEndtm.substring(3, 5);
            endPirTime = Integer.valueOf(pirTStartHour) * 100 + Integer.valueOf(pirTStartMin);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the bus does not keep
        // delivering events to a destroyed fragment.
        EventBusFactory.getInstance().unregister(this);
    }

    //消息事件
    public void onEvent(EventMessage event) {

    }

}
