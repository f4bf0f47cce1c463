/*
 * Settings screen for one motion-sensor node. It shows the node's name and group location,
 * switches for home mode, timer mode, delay and chime, and a three-level sensitivity picker.
 * onCreate registers on the event bus and asks for the delay time. onCreateView builds the views
 * and fills them from the SystemUy caches through updateAssocDevice. Each switch change is sent at
 * once as a one-element JSON array through sendSetUpdateNodes, and a sensitivity change goes
 * through sendSetUpdateAttrs. Replies arrive as bus events that refresh the screen. A changed name
 * is sent only when the user leaves through onBack. The isUpdateCheck flag is shared by every
 * handler and keeps screen refills from being treated as user input.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.event.DelayTimeEvent;
import com.base.event.K1AssocDeviceEvent;
import com.base.event.ResponseMessageEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.DelayTimeWheelPopupWindow;
import com.selnevik.custom.view.StateImageView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class k1MotionSettingFragment extends K1BaseFragment implements
        View.OnClickListener {

    /**
     * Assigned in itinView, where delayAlarm_sw comes from the view id indicatorLightSwitchBtn and
     * bellMode_sw from alarm_delaySwitchBtn. Each gets its change handler in showTextView.
     */
    private SwitchButton bellMode_sw, homeAlarm_sw, timeAlarm_sw, delayAlarm_sw;

    /**
     * Full-screen wait dialog opened by showBuild while a sensitivity change is pending. The next
     * K1AssocDeviceEvent dismisses it and sets this field back to null.
     */
    private Dialog build;
    RelativeLayout chooseSenRel;
    RelativeLayout sensitivityRel;
    private TextView stateText;
    private LinearLayout back_lyt;
    private TextView menuLeftName, where_tv;
    private TextView timealarm_tv;
    private RelativeLayout where_rl;
    private ImageButton actionBack;
    private RelativeLayout mTitlt_rl;
    private K1DeviceListCache k1DeviceListCache;
    private K1Sensor kSensor;
    private EditText access_name_ed;
    private TextView bellmode_tv, home_tv, disarm_tv, bottom_disarm_tv;
    /**
     * Chime flag as "0" or "1". It is copied from kSensor in updateAssocDevice and written back to
     * kSensor after each toggle, so the cache and the switch stay in step.
     */
    private String bellMode;
    /**
     * Delay-enable flag as "0" or "1". It has the same round trip through kSensor as bellMode.
     */
    private String alarmDelay;
    /**
     * Delay time in seconds, kept as a decimal string. It seeds the time wheel through
     * Integer.valueOf, so it must always hold a parseable integer. It stays "0" until a reply or a
     * wheel choice replaces it.
     */
    private String alarmDelayTime = "0";
    /**
     * Mode list value as sent to the node. "1" pairs with homeAlarm_sw and "3" with timeAlarm_sw;
     * any other value turns both switches off in updateAssocDevice. The handlers treat the two
     * switches as exclusive.
     */
    private String modeEnable;
    private View view;
    private String mSensitivity;
    /**
     * Attribute id used by onBackIndex when it sends a new sensitivity. While this is null,
     * picking a level sends nothing.
     */
    private String mSensitivityID;
    private boolean isCheck;
    /**
     * Gate read by every event handler and every switch listener. updateAssocDevice clears it
     * while it sets the switches itself, so a listener that fires then returns before building any
     * command. onStop also clears it so that events arriving while stopped are ignored.
     */
    private boolean isUpdateCheck;
    private static final Log LOG = Log.getLog();
    private String[] mStateStrs;
    private EditText name_ed;
    private DelayTimeWheelPopupWindow mDelayTimePopWin;
    // state
    boolean stateHide = true;
    private StateImageView mStateView;
    /**
     * Loop bound for the label lookup in onClick. It must not exceed the length of mStates or
     * mStateStrs, which both hold three entries.
     */
    private int mStateNum = 3;
    // 状态集合 默认3个状态
    private int[] mStates = {1, 2, 3};
    /**
     * Stays null until the user opens the location picker. It then holds the name being typed, so
     * that a later refill leaves the edit box alone instead of overwriting it with the cached
     * name.
     */
    private String deviceName = null;
    private ImageView access_name_ed_delete, access_name_ed_editx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before the delay-time request, so a reply posted to the bus can
        // already reach this fragment.
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        sendGetAlarmDelay();
        // Enables event handling from creation onward. This matters because onResume is not
        // reached before the first events can arrive.
        isUpdateCheck = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Re-opens the gate that onStop closed, so bus events and switch changes are acted on
        // again after the screen returns.
        isCheck = true;
        isUpdateCheck = true;
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // itinView must run after this inflate because it looks up child views and calls
        // updateAssocDevice. initActionTitle looks up the activity's title bar views, not this
        // layout.
        view = inflater.inflate(R.layout.k1_fragment_set_motion_detection, null);
        showActionTitle();
        itinView();
        initActionTitle();
        return view;
    }

    /**
     * Uses the plain onEvent name and then switches to the UI thread itself. updateAssocDevice and
     * dialog dismissal both touch views.
     */
    public void onEvent(K1AssocDeviceEvent event) {
        if (!isUpdateCheck) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The refill is followed by closing any pending sensitivity wait dialog. The field
                // is nulled so that showBuild does not dismiss a dialog that is already gone.
                updateAssocDevice();
                if (build != null) {
                    build.dismiss();
                    build = null;
                }
            }
        });
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        if (!isUpdateCheck) {
            return;
        }
        String message = event.getMsg();
        // Only replies whose text mentions AlarmDelayTime are of interest. The value itself is
        // read from the shared memory cache, keyed by the group id joined with that word, not from
        // the message. An empty or missing entry leaves the current time and label unchanged.
        if (message != null && message.contains("AlarmDelayTime")) {
            String cachedDelayTime = mMemoryCache.get(mApp.getCache().getGid()
                    + "AlarmDelayTime");
            if (cachedDelayTime != null && !cachedDelayTime.equals("")) {
                alarmDelayTime = cachedDelayTime;
                // The label reads as the delay title plus the seconds. For example, a cached "15"
                // gives the title followed by " (15s)".
                timealarm_tv.setText(getString(com.module.base.R.string.k1_set_delay_alarm)
                        + " (" + alarmDelayTime + "s)");
            }
        }
    }

    /**
     * Delivered when the delay time wheel opened by the delay switch is closed.
     */
    public void onEventMainThread(DelayTimeEvent event) {
        if (!isUpdateCheck) {
            return;
        }
        int delayTime = event.getmDelayTime();
        boolean isDelay = event.getisDelay();
        // A time of -1 with isDelay false means the wheel was cancelled. The switch is turned back
        // off here, and any command that follows is up to the switch's own listener.
        if (delayTime == -1 && !isDelay) {
            delayAlarm_sw.setChecked(false);
        } else {
            // Any other result is taken as the chosen seconds. It is sent to the device and shown
            // at once, so a choice of 30 gives the label suffix " (30s)".
            alarmDelayTime = delayTime + "";
            if (alarmDelayTime != null && !alarmDelayTime.equals("")) {
                sendSetAlarmDelayTime(alarmDelayTime);
                timealarm_tv.setText(getString(com.module.base.R.string.k1_set_delay_alarm)
                        + " (" + alarmDelayTime + "s)");
            }
        }
    }

    /**
     * Reloads the device and node objects from SystemUy and sets every control from them. Empty or
     * missing values fall back to defaults: chime, delay and mode default to "0", and sensitivity
     * defaults to "1".
     */
    private void updateAssocDevice() {
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();
        // The name is taken from the device when the device has at most one node, and from the
        // node's user name otherwise. onBack uses the same split when it decides what to rename.
        if (deviceName == null) {
            if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            }else{
                access_name_ed.setText(kSensor.getUserName());
            }
        }
        String gid = k1DeviceListCache.getmGid();
        // Closed from here to the end of the method. The setChecked calls below are then seen by
        // the switch listeners as refills, not as user changes.
        isUpdateCheck = false;
        // The group id must be a decimal string. 0 shows the default-group text, and n of 1 or
        // more shows entry n-1 of the where array, so "2" gives where[1]. A negative value leaves
        // the text unchanged.
        int position = Integer.valueOf(gid);
        String where[] = getResources().getStringArray(com.module.base.R.array.where);
        if (position >= 1) {
            where_tv.setText(where[position - 1]);
        }
        if (position == 0) {
            where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        }
        // The trim calls remove surrounding spaces, so " 1" still compares equal to "1" below.
        if (kSensor.getChime() != null) {
            bellMode = kSensor.getChime().trim();
        }
        if (kSensor.getAlarmDelay() != null) {
            alarmDelay = kSensor.getAlarmDelay().trim();
        }
        if (kSensor.getModeEnableList() != null) {
            modeEnable = kSensor.getModeEnableList().trim();
        }
        if (k1DeviceListCache.getmSensitivity() != null) {
            mSensitivity = k1DeviceListCache.getmSensitivity().trim();
        }
        if (k1DeviceListCache.getmSensitivityID() != null) {
            mSensitivityID = k1DeviceListCache.getmSensitivityID().trim();
        }
        // A blank or missing value here falls back to the default. The string comparisons below
        // therefore never see null.
        if (bellMode == null || bellMode.equals("")) {
            bellMode = "0";
        }
        if (alarmDelay == null || alarmDelay.equals("")) {
            alarmDelay = "0";
        }
        if (modeEnable == null || modeEnable.equals("")) {
            modeEnable = "0";
        }
        if (mSensitivity == null || mSensitivity.equals("")) {
            mSensitivity = "1";
        }
        if (bellMode.equals("0")) {
            bellMode_sw.setChecked(false);
        } else {
            bellMode_sw.setChecked(true);
        }
        // The delay label is drawn in the dimmed door colour when delay is off and in the normal
        // set colour when it is on.
        if (alarmDelay.equals("0")) {
            delayAlarm_sw.setChecked(false);
            timealarm_tv.setTextColor(getResources().getColor(
                    R.color.k1_group_door));
        } else {
            delayAlarm_sw.setChecked(true);
            timealarm_tv.setTextColor(getResources().getColor(
                    com.module.base.R.color.k1_set_text));
        }
        // Mode "0", or any value other than "1" and "3", turns both mode switches off and leaves
        // the text colours as the delay branch above set them.
        if (modeEnable.equals("0")) {
            homeAlarm_sw.setChecked(false);
            timeAlarm_sw.setChecked(false);
        } else if (modeEnable.equals("1")) {
            homeAlarm_sw.setChecked(true);
            timeAlarm_sw.setChecked(false);
            timealarm_tv.setTextColor(getResources().getColor(
                    com.module.base.R.color.k1_set_text));
            bellmode_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));

        } else if (modeEnable.equals("3")) {
            delayAlarm_sw.setChecked(false);
            homeAlarm_sw.setChecked(false);
            timeAlarm_sw.setChecked(true);
            bellMode_sw.setChecked(false);
            timealarm_tv.setTextColor(getResources().getColor(
                    R.color.k1_group_door));
            bellmode_tv.setTextColor(getResources().getColor(R.color.k1_group_door));

        }
        // "1", "2" and "3" map to low, medium and high. Any other value shows low but is still
        // passed unchanged to the state view.
        if (mSensitivity.equals("1")) {
            stateText.setText(getString(com.module.base.R.string.k1_ac_group_motion_low));
        } else if (mSensitivity.equals("2")) {
            stateText
                    .setText(getString(com.module.base.R.string.k1_ac_group_motion_medium));
        } else if (mSensitivity.equals("3")) {
            stateText.setText(getString(com.module.base.R.string.k1_ac_group_motion_high));
        } else {
            stateText.setText(getString(com.module.base.R.string.k1_ac_group_motion_low));
        }
        mStateView.setSensitivityState(mSensitivity);
        isUpdateCheck = true;
    }

    /**
     * Reuses the host activity's title bar: it sets the title, shows a back arrow that routes to
     * onBack through onClick, and hides the right-hand image.
     */
    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(
                com.module.cloud.R.id.action_title_background);
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        TextView title = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText(com.module.base.R.string.k1_ac_group_motion);
        actionBack.setImageResource(R.drawable.k1_accessories_black_back);
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        ImageButton wifiTagLight = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        wifiTagLight.setVisibility(View.GONE);
    }

    /**
     * Binds the views and installs the listeners. It prepares the sensitivity picker before the
     * first updateAssocDevice call, because that call sets the picker's state.
     */
    private void itinView() {
        // Labels are kept in the same order as mStates, so index i names level mStates[i].
        mStateStrs = new String[]{getString(com.module.base.R.string.k1_ac_group_motion_low),
                getString(com.module.base.R.string.k1_ac_group_motion_medium),
                getString(com.module.base.R.string.k1_ac_group_motion_high)};
        back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
        access_name_ed_delete = (ImageView) view.findViewById(R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView) view.findViewById(R.id.access_name_ed_editx);
        where_tv = (TextView) view.findViewById(R.id.where_tv);
        access_name_ed_delete.setVisibility(View.GONE);
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
        where_rl.setOnClickListener(this);

        disarm_tv = (TextView) view.findViewById(R.id.disarm_tv);
        home_tv = (TextView) view.findViewById(R.id.home_tv);

        homeAlarm_sw = (SwitchButton) view
                .findViewById(R.id.home_SwitchBtn);
        timeAlarm_sw = (SwitchButton) view
                .findViewById(R.id.disarm_SwitchBtn);
        delayAlarm_sw = (SwitchButton) view
                .findViewById(R.id.indicatorLightSwitchBtn);
        bellMode_sw = (SwitchButton) view
                .findViewById(R.id.alarm_delaySwitchBtn);
        timealarm_tv = (TextView) view.findViewById(R.id.timealarm_tv);
        bellmode_tv = (TextView) view.findViewById(R.id.bellmode_tv);

        sensitivityRel = (RelativeLayout) view.findViewById(R.id.rl_sensitivity_setting);
        sensitivityRel.setOnClickListener(this);
        stateText = (TextView) view.findViewById(R.id.text_state);
        chooseSenRel = (RelativeLayout) view
                .findViewById(R.id.rl_sensitivity_state);
        // Only the switch listeners are installed here. They stay inert during the refill below
        // because updateAssocDevice closes the isUpdateCheck gate while it runs.
        showTextView();
        mStateView = (StateImageView) view.findViewById(R.id.image_choose_state);
        mStateView.setContext(this);
        mStateView.setStateNum(mStateNum);
        mStateView.setStateStrs(mStateStrs);
        mStateView.setStates(mStates);
        // Starts at level 1. updateAssocDevice replaces this with the cached sensitivity on the
        // next line.
        mStateView.setSensitivityState("1");
        updateAssocDevice();
        // Limits the name by its byte size as it is typed, not by its character count.
        ByteLimitWatcher watcher = new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(watcher);
        // On the keyboard's Done action, focus moves to the outer layout so the edit box loses it,
        // and the keyboard is hidden.
        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    back_lyt.setFocusable(true);
                    back_lyt.setFocusableInTouchMode(true);
                    back_lyt.requestFocus();
                    back_lyt.findFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning false lets the default editor action run as well.
                return false;
            }
        });
        // While the box has focus, the clear icon shows; otherwise the edit icon shows. Only one
        // of the two is visible at a time.
        access_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    access_name_ed_delete.setVisibility(View.VISIBLE);
                    access_name_ed_editx.setVisibility(View.GONE);
                } else {
                    access_name_ed_delete.setVisibility(View.GONE);
                    access_name_ed_editx.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Closing the gate here means any events still delivered before onDestroy unregisters are
        // ignored.
        isCheck = false;
        isUpdateCheck = false;
        super.onStop();
    }

    /**
     * Installs one change handler per switch. Each handler does nothing while isUpdateCheck is
     * false, updates its local flag, and sends a single-element JSON array containing UUID and the
     * changed key. It then mirrors the new flag into kSensor.
     */
    private void showTextView() {
        homeAlarm_sw
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!isUpdateCheck) {
                            return;
                        }
                        // Turning home off clears the mode only if it is currently "1". If the
                        // mode is "3", the command resends "3" unchanged.
                        if (isChecked == false) {
                            homeAlarm_sw.setChecked(false);
                            if (modeEnable.equals("1")) {
                                modeEnable = "0";
                            }
                            String modeEnableList = modeEnable;
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("UUID", kSensor.getUid());
                                obj.put("modeEnableList",
                                        modeEnableList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(obj);

                            sendSetUpdateNodes(jsonArray);

                        } else {
                            // Home on replaces a timer mode: the timer switch is unchecked, both
                            // labels get the normal colour, and "1" is sent.
                            if (modeEnable.equals("3")) {
                                timeAlarm_sw.setChecked(false);
                            }
                            timealarm_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                            bellmode_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                            modeEnable = "1";
                            String modeEnableList = modeEnable;
                            homeAlarm_sw.setChecked(true);
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("UUID", kSensor.getUid());
                                obj.put("modeEnableList",
                                        modeEnableList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(obj);

                            sendSetUpdateNodes(jsonArray);

                        }
                        // Runs on both paths, so the cached node always holds the mode string that
                        // was just sent.
                        kSensor.setModeEnableList(modeEnable);
                    }
                });
        timeAlarm_sw
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!isUpdateCheck) {
                            return;
                        }
                        // Timer off clears the mode only from "3". Both labels return to the
                        // normal colour whatever the old mode was.
                        if (isChecked == false) {
                            if (modeEnable.equals("3")) {
                                modeEnable = "0";
                            }
                            String modeEnableList = modeEnable;
                            timeAlarm_sw.setChecked(false);
                            timealarm_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                            bellmode_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("UUID", kSensor.getUid());
                                obj.put("modeEnableList",
                                        modeEnableList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(obj);

                            sendSetUpdateNodes(jsonArray);

                        } else {
                            // Timer on replaces home mode. It dims both labels and sets the mode
                            // to "3".
                            if (modeEnable.equals("1")) {
                                homeAlarm_sw.setChecked(false);
                            }
                            modeEnable = "3";
                            String modeEnableList = modeEnable;
                            timeAlarm_sw.setChecked(true);
                            timealarm_tv.setTextColor(getResources().getColor(R.color.k1_group_door));
                            bellmode_tv.setTextColor(getResources().getColor(R.color.k1_group_door));
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("UUID", kSensor.getUid());
                                obj.put("modeEnableList",
                                        modeEnableList);
                                // 重设延时模式
                                if (alarmDelay.equals("1")) {
                                    alarmDelay = "0";
                                    String alarmDelayEnable = alarmDelay;
                                    obj.put("alarmDelayEnable",
                                            alarmDelayEnable);
                                    delayAlarm_sw.setChecked(false);
                                    kSensor.setAlarmDelay(alarmDelay);

                                }
                                // If delay or chime is on, the same command also turns it off in
                                // one message. For example, with delay "1" and chime "1", the
                                // object carries modeEnableList "3", alarmDelayEnable "0" and
                                // chime "0".
                                if (bellMode.equals("1")) {
                                    bellMode = "0";
                                    String chime = bellMode;
                                    obj.put("chime",
                                            chime);
                                    bellMode_sw.setChecked(false);
                                    kSensor.setChime(bellMode);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(obj);

                            sendSetUpdateNodes(jsonArray);


                        }
                        // Stores the sent mode in the node cache. A later updateAssocDevice then
                        // redraws the same state.
                        kSensor.setModeEnableList(modeEnable);
                    }
                });
        delayAlarm_sw
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!isUpdateCheck) {
                            return;
                        }
                        // Delay cannot be turned on while in mode "3". The switch is pushed back
                        // off and nothing is sent.
                        if (modeEnable.equals("3")) {
                            delayAlarm_sw.setChecked(false);
                            return;
                        }
                        if (isChecked == false) {
                            // Turning delay off sends only the enable flag. The stored delay time
                            // is kept and will seed the wheel next time.
                            alarmDelay = "0";
                            String alarmDelayEnable = alarmDelay;
                            delayAlarm_sw.setChecked(false);
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("UUID", kSensor.getUid());
                                obj.put("alarmDelayEnable",
                                        alarmDelayEnable);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(obj);

                            sendSetUpdateNodes(jsonArray);

                        } else {
                            delayAlarm_sw.setChecked(true);
                            timealarm_tv.setTextColor(getResources().getColor(
                                    com.module.base.R.color.k1_set_text));
                            // The enable flag is sent at once, before any time is chosen. The time
                            // follows separately through the DelayTimeEvent handler.
                            alarmDelay = "1";
                            String alarmDelayEnable = alarmDelay;
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("UUID", kSensor.getUid());
                                obj.put("alarmDelayEnable",
                                        alarmDelayEnable);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(obj);

                            sendSetUpdateNodes(jsonArray);

                            // Turning the delay on opens the time wheel, seeded with the last
                            // known delay time (0 until one is known). Its choice or cancel comes
                            // back as a DelayTimeEvent.
                            mDelayTimePopWin = new DelayTimeWheelPopupWindow(
                                    getActivity(), Integer.valueOf(alarmDelayTime), true);
                            mDelayTimePopWin.showAtLocation((View) getActivity()
                                    .findViewById(com.module.cloud.R.id.RelativeLayout01),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                        // Stored on both paths, so kSensor keeps the enable flag that was just
                        // sent.
                        kSensor.setAlarmDelay(alarmDelay);
                    }
                });
        bellMode_sw
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (!isUpdateCheck) {
                            return;
                        }
                        // Like delay, the chime is locked off in mode "3".
                        if (modeEnable.equals("3")) {
                            bellMode_sw.setChecked(false);
                            return;
                        }
                        // Maps the switch state to "1" or "0". The same string is sent as chime
                        // and stored in kSensor.
                        bellMode = isChecked ? "1" : "0";
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("UUID", kSensor.getUid());
                            obj.put("chime", bellMode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(obj);

                        sendSetUpdateNodes(jsonArray);
                        kSensor.setChime(bellMode);
                    }
                });
    }

    /**
     * Any dialog still open is dismissed before a new one replaces it in build, so at most one
     * wait dialog is referenced.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_dialog_later);
        // The dialog cannot be closed by touching outside it. With its reminder text and cancel
        // button hidden, it stays until the K1AssocDeviceEvent handler dismisses it.
        build.setCanceledOnTouchOutside(false);
        TextView reminderTV = (TextView) build.findViewById(R.id.reminder_tv);
        Button buttonCANCEL = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        reminderTV.setVisibility(View.GONE);
        buttonCANCEL.setVisibility(View.GONE);
    }

    /**
     * Takes a sensitivity level as "1", "2" or "3". It sends the level as the value of the
     * attribute mSensitivityID, and updates the device cache and the label without waiting for a
     * reply. The wait dialog shown first is closed by the next K1AssocDeviceEvent.
     */
    public void onBackIndex(final String state) {
        if (mSensitivityID != null) {
            showBuild();
            JSONObject obj = new JSONObject();
            try {
                obj.put("AttrID", mSensitivityID);
                obj.put("AttrValue", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);
            sendSetUpdateAttrs(jsonArray);
            // Writes the level into the device cache and stores it back through SystemUy, so a
            // refill before the device answers shows the new value.
            k1DeviceListCache.setmSensitivity(state);

            SystemUy.setK1AccessChache(k1DeviceListCache);

            // Only the three known levels change the label. Any other string is still sent and
            // cached but leaves the text as it was.
            if (state.equals("1")) {
                stateText.setText(getString(com.module.base.R.string.k1_ac_group_motion_low));
            } else if (state.equals("2")) {
                stateText.setText(getString(com.module.base.R.string.k1_ac_group_motion_medium));
            } else if (state.equals("3")) {
                stateText.setText(getString(com.module.base.R.string.k1_ac_group_motion_high));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            case R.id.where_rl:
                // Remembers the typed name before leaving. Coming back then skips the name
                // overwrite in updateAssocDevice.
                deviceName = access_name_ed.getText().toString();
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                k1ACWhereFragment if_fragment = new k1ACWhereFragment();
                Bundle bundle = new Bundle();
                // The location picker is opened with flag "0" and added to the back stack, so
                // returning brings this screen back.
                bundle.putString("flag", "0");
                if_fragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, if_fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.back_lyt:
                // A tap on the outer layout takes focus away from the name box and hides the
                // keyboard, the same steps as the Done action.
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.rl_sensitivity_setting: {
                // The first tap opens the level chooser. The second closes it and sets the label
                // to the name of whichever entry in mStates equals the view's current state.
                if (stateHide) {
                    chooseSenRel.setVisibility(View.VISIBLE);
                    stateHide = false;
                } else {
                    chooseSenRel.setVisibility(View.GONE);
                    stateHide = true;
                    // If the picker reports 2, it matches mStates[1], and the label becomes
                    // mStateStrs[1], the medium text. A value outside 1 to 3 matches nothing and
                    // leaves the label unchanged.
                    for (int i = 0; i < mStateNum; i++) {
                        if (mStateView.getSensitivityState() == mStates[i]) {
                            stateText.setText(mStateStrs[i].toString());
                        }
                    }
                }
            }
            break;
            case R.id.access_name_ed_delate:
                // Clears the text only. The byte-limit watcher and the focus listener are
                // unaffected.
                access_name_ed.setText("");
                break;
            case R.id.access_name_ed_editx:
                // Gives the name box focus and puts the cursor after the last character before
                // showing the keyboard. The focus listener then swaps the edit icon for the clear
                // icon.
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                access_name_ed.setSelection(access_name_ed.getText().length());
                InputMethodManager inputManager =
                        (InputMethodManager) access_name_ed.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(access_name_ed, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBack() {
        // Saves the typed name before leaving, then pops this screen. A device name and a node
        // user name may each be sent, depending on the node count.
        InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
        String edittext = access_name_ed.getText().toString();

        // With at most one node, the device name is what the screen showed. It is sent through
        // sendSetDeviceGroup with the device id and its current group id, and only if it differs
        // from the cached device name.
        if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
            String properties = k1DeviceListCache.getmDevName();
            if (edittext != null && !edittext.equals(properties)) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("DevId",
                            k1DeviceListCache.getmDeviceId());
                    obj.put("DevName", edittext);
                    obj.put("GID",
                            k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendSetDeviceGroup(obj);
                k1DeviceListCache.setmDevName(edittext);
                Map<String, List<K1DeviceListCache>> k1DeviceList = SystemUy
                        .getK1DeviceList();
                List<K1DeviceListCache> k1DeviceListCache_list = k1DeviceList
                        .get(SystemUy.GROUP_INDEX);
                // Replaces each entry in the list for SystemUy.GROUP_INDEX that has the same
                // device id with the renamed cache object, then stores the whole map back.
                for (int i = 0; i < k1DeviceListCache_list.size(); i++) {
                    if (k1DeviceListCache_list.get(i).getmDeviceId()
                            .equals(k1DeviceListCache.getmDeviceId())) {
                        k1DeviceListCache_list.set(i, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(k1DeviceList);
            }
            // Written back whenever the single-node branch runs, even when the name did not
            // change.
            SystemUy.setK1AccessChache(k1DeviceListCache);

        }
        // The node's user name is compared and updated on every exit, whatever the node count. A
        // single-node device can therefore send both a device rename and a node rename.
        if(!kSensor.getUserName().equals(edittext)){
            JSONObject obj = new JSONObject();
            try {
                obj.put("UUID", kSensor.getUid());
                obj.put("UserName", edittext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(obj);

            sendSetUpdateNodes(jsonArray);
            kSensor.setUserName(edittext);
            SystemUy.setK1DevNodeChache(kSensor);
        }
        FragmentManager manager = getFragmentManager();
        // Pops this screen before handing off to the base class's back handling, whose result is
        // returned.
        manager.popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }

}
