/*
 * Shows and edits the settings of a single accessory node: its name, its group location and four
 * switches. updateAssocDevice loads the node and its device list entry from SystemUy's caches into
 * the views, with isShow held false so that most switch listeners ignore those programmatic
 * changes. Each switch listener updates the local strings modeEnable, alarmDelay or bellMode,
 * builds a one-element JSONArray keyed by the node's UUID, passes it to sendSetUpdateNodes and
 * copies the value onto kSensor. The delay time is picked in DelayTimeWheelPopupWindow and comes
 * back as a DelayTimeEvent over the event bus. Name changes are written only when leaving through
 * onBack.
 */
package com.selnevik.k1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.DelayTimeWheelPopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the title back button, back_lyt, the name field's edit and delete icons and
 * the location row through the single onClick switch.
 */
public class k1DoorWindowFragment extends K1BaseFragment implements View.OnClickListener{
    private static final Log LOG = Log.getLog();
    /**
     * title
     */
    private RelativeLayout mTitlt_rl;
    private ImageButton actionBack;
    private TextView menuLeftName;
    /**
     * True from onResume until onStop, so K1AssocDeviceEvent refreshes are applied only while the
     * fragment is visible.
     */
    private boolean isCheck;
    /**
     * Holds "0", "1" or "3" as used by the switch listeners; empty or null values from the node
     * are normalised to "0" in updateAssocDevice.
     */
    private String modeEnable;
    private EditText access_name_ed;
    private ImageView access_name_ed_delete;
    private ImageView access_name_ed_editx;
    private TextView where_tv;
    private TextView disarm_tv;
    private TextView home_tv;
    private RelativeLayout where_rl;
    private SwitchButton homeAlarm_sw;
    private SwitchButton timeAlarm_sw;
    private SwitchButton bellMode_sw;
    private SwitchButton delayAlarm_sw;
    private TextView timealarm_tv;
    private TextView bellmode_tv;
    /**
     * False while updateAssocDevice sets switches in code; the home, time, delay and bell
     * listeners return early on false, so the initial load sends no updates.
     */
    private boolean isShow;
    private LinearLayout back_lyt;
    private EditText name_ed;
    private K1Sensor kSensor;
    private K1DeviceListCache k1DeviceListCache;
    private TextView  armHome_tv;
    private View view;

    /**
     * 相关参数
     */
    private String bellMode;
    private String alarmDelay;
    /**
     * Must stay a decimal integer string, because the delay listener parses it with
     * Integer.valueOf as the popup's starting value.
     */
    private String alarmDelayTime = "0";
    private DelayTimeWheelPopupWindow mDelayTimePopWin;
    /**
     * Stays null until the location row is tapped; after that updateAssocDevice no longer writes
     * the cached name into the field.
     */
    private String deviceName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the event handlers stay active for the
        // fragment's whole life, not only while its view exists.
        EventBusFactory.getInstance().register(this);
        sendGetAlarmDelay();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_set_doorwin, null);
        // itinView must run after the inflate, because every findViewById in it reads from view.
        itinView();
        showActionTitle();
        initActionTitle();
        return view ;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so that association events arriving from then on trigger
        // updateAssocDevice.
        isCheck = true;
        super.onResume();
    }

    /**
     * 获取延时时间
     */
    public void onEventMainThread(ResponseMessageEvent event){
        String mMsg = event.getMsg();
        if(mMsg == null){
            return;
        }

        // Any message mentioning AlarmDelayTime triggers a reread of the memory cache under the
        // group id plus "AlarmDelayTime". For example, gid "abc" reads key "abcAlarmDelayTime",
        // and a cached "30" makes the label end in " (30s)".
        if (mMsg.contains("AlarmDelayTime")) {
            String cachedDelayTime = mMemoryCache.get(mApp.getCache().getGid()+"AlarmDelayTime");
            if (cachedDelayTime != null && !cachedDelayTime.equals("")) {
                alarmDelayTime = cachedDelayTime;
                timealarm_tv.setText(getString(com.module.base.R.string.k1_set_delay_alarm) + " (" + alarmDelayTime + "s)");
            }
        }
    }

    /**
     * Ignored between onStop and the next onResume, so hidden instances do not rewrite their
     * views.
     */
    public void onEventMainThread(final K1AssocDeviceEvent event) {
        if (!isCheck) {
            return;
        }
        updateAssocDevice();
    }

    /**
     * 延时Eventbus
     *
     * @param mEven
     */
    public void onEventMainThread(DelayTimeEvent mEven) {
        boolean mIsClick = mEven.getisDelay();
        int mTime = mEven.getmDelayTime();
        // Only -1 together with no click is treated as a cancel that unchecks the switch. Every
        // other combination, including -1 with a click, takes the else branch and stores the
        // number as given.
        if (mTime == -1 && mIsClick == false) {
            delayAlarm_sw.setChecked(false);
        } else {
            // The chosen seconds are sent through sendSetAlarmDelayTime, and separately
            // alarmDelayEnable "1" goes in a node update, so the time and the enable flag travel
            // in two requests.
            alarmDelayTime = mTime + "";
            if (alarmDelayTime != null && !alarmDelayTime.equals("")) {
                sendSetAlarmDelayTime(alarmDelayTime);
                timealarm_tv.setText(getString(com.module.base.R.string.k1_set_delay_alarm) + " (" + alarmDelayTime + "s)");
            }
            delayAlarm_sw.setChecked(true);
            timealarm_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
            alarmDelay = "1";
            JSONObject object = new JSONObject();
            try {
                object.put("UUID", kSensor.getUid());
                object.put("alarmDelayEnable", alarmDelay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray array = new JSONArray();
            array.put(object);
            sendSetUpdateNodes(array);
        }

    }

    private void updateAssocDevice() {
        // Both caches are reread on each call, so kSensor and k1DeviceListCache always point at
        // whatever SystemUy currently holds.
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();
        if(deviceName == null){
            // A device list entry with at most one node shows the device's own name; with several
            // nodes it shows the node's user name instead. onBack uses the same size test to
            // decide which name to write back.
            if(k1DeviceListCache.getmDevNodeslist().size() <= 1){
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            }else{
                access_name_ed.setText(kSensor.getUserName());
            }
        }

        // The cached gid must parse as an integer. Values from 1 upward index the where array from
        // zero, so gid "2" shows wheres[1]; gid 0 shows the default group text, and a negative gid
        // leaves where_tv unchanged.
        int groupId = Integer.valueOf(k1DeviceListCache.getmGid());
        String[] wheres = getResources().getStringArray(
                com.module.base.R.array.where);
        if (groupId >= 1) {
            where_tv.setText(wheres[groupId - 1]);
        }
        if (groupId == 0) {
            where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        }
        isShow = false;
        bellMode = kSensor.getChime();
        alarmDelay = kSensor.getAlarmDelay();
        modeEnable = kSensor.getModeEnableList();
        // Missing or empty values default to "0", so the equals checks below never see null.
        if (bellMode == null || bellMode.equals("")) {
            bellMode = "0";
        }
        if (alarmDelay == null || alarmDelay.equals("")) {
            alarmDelay = "0";
        }
        if (modeEnable == null || modeEnable.equals("")) {
            modeEnable = "0";
        }
        if (bellMode.equals("0")) {
            bellMode_sw.setChecked(false);
        } else {
            bellMode_sw.setChecked(true);
        }
        if (alarmDelay.equals("0")) {
            delayAlarm_sw.setChecked(false);
        } else {
            delayAlarm_sw.setChecked(true);
        }
        // Any modeEnable other than "0", "1" or "3" matches no branch and leaves the home and time
        // switches as they were.
        if (modeEnable.equals("0")) {
            homeAlarm_sw.setChecked(false);
            timeAlarm_sw.setChecked(false);
        } else if(modeEnable.equals("1")){
            homeAlarm_sw.setChecked(true);
            timeAlarm_sw.setChecked(false);
            timealarm_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
            bellmode_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
        }else if(modeEnable.equals("3")){
            delayAlarm_sw.setChecked(false);
            homeAlarm_sw.setChecked(false);
            timeAlarm_sw.setChecked(true);
            bellMode_sw.setChecked(false);

            timealarm_tv.setTextColor(getResources().getColor(R.color.smasnos_cancel_color));
            bellmode_tv.setTextColor(getResources().getColor(R.color.smasnos_cancel_color));
        }
        // Listeners are re-enabled only after all switches hold their loaded states.
        isShow = true;
    }

    /*初始化ActionTitle*/
    private void initActionTitle() {
        // These views belong to the hosting activity's title bar, so this must run after the
        // activity layout exists; it is called at the end of onCreateView.
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView menuCenterName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        menuCenterName.setVisibility(View.VISIBLE);
        menuCenterName.setText(com.module.base.R.string.k1_contact);
        actionBack.setImageResource(R.drawable.k1_accessories_black_back);
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        // The right-hand action icon is hidden because this screen has no action there.
        ImageButton actionIgbtn = (ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionIgbtn.setVisibility(View.GONE);
    }

    private void itinView(){
        back_lyt = (LinearLayout)view.findViewById(R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText)view.findViewById(R.id.access_name_ed);
        access_name_ed_delete = (ImageView)view.findViewById(R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView)view.findViewById(R.id.access_name_ed_editx);
        armHome_tv = (TextView)view.findViewById(R.id.armHome_bottom_tv) ;
        String gid = mApp.getCache().getGid();
        // The bottom hint text depends on whether the current group id is a K1 device according to
        // SystemUtility.isK1Device.
        if (SystemUtility.isK1Device(gid)) {
            armHome_tv.setText(getString(com.module.base.R.string.k1_a_doorwin_enable2));
        }else {
            armHome_tv.setText(getString(com.module.base.R.string.k2_a_doorwin_enable2));

        }

        ByteLimitWatcher watcher = new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(watcher);

        //监听软键盘事件
        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 当按了完成之后关闭软键盘
                    back_lyt.setFocusable(true);
                    back_lyt.setFocusableInTouchMode(true);
                    back_lyt.requestFocus();
                    back_lyt.findFocus();
                    ((InputMethodManager) getActivity().getSystemService(
                            getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view
                            .getWindowToken(), 0);
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });

        // The delete icon appears only while the name field has focus; otherwise the edit icon is
        // shown.
        access_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    access_name_ed_delete.setVisibility(View.VISIBLE);
                    access_name_ed_editx.setVisibility(View.GONE);
                }else{
                    access_name_ed_delete.setVisibility(View.GONE);
                    access_name_ed_editx.setVisibility(View.VISIBLE);
                }
            }
        });
        where_tv = (TextView)view.findViewById(R.id.where_tv);
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        // Starts in the unfocused state, since the focus listener fires only on later changes.
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setVisibility(View.GONE);
        where_rl = (RelativeLayout)view.findViewById(R.id.where_rl);
        where_rl.setOnClickListener(this);
        disarm_tv = (TextView)view.findViewById(R.id.disarm_tv);
        home_tv = (TextView)view.findViewById(R.id.home_tv);
        homeAlarm_sw = (SwitchButton)view.findViewById(R.id.home_SwitchBtn);
        timeAlarm_sw = (SwitchButton)view.findViewById(R.id.disarm_SwitchBtn);
        delayAlarm_sw = (SwitchButton)view.findViewById(R.id.indicatorLightSwitchBtn);
        bellMode_sw = (SwitchButton)view.findViewById(R.id.alarm_delaySwitchBtn);
        timealarm_tv = (TextView)view.findViewById(R.id.timealarm_tv);
        bellmode_tv = (TextView)view.findViewById(R.id.bellmode_tv);
        // Listeners are installed before updateAssocDevice sets the initial states; isShow, not
        // the order, keeps the home and time listeners from sending during that load.
        showTextView();
        updateAssocDevice();
    }

    @Override
    public void onStop() {
        isCheck = false;
        super.onStop();
    }

    private void showTextView(){

        homeAlarm_sw.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isShow) {
                    return;
                }
                // Unchecking clears modeEnable only when it was "1"; if it was "3" the update
                // still sends "3", so turning home off never changes the time mode.
                if (!isChecked) {
                    homeAlarm_sw.setChecked(false);
                    if (modeEnable.equals("1")) {
                        modeEnable = "0";
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("UUID", kSensor.getUid());
                        object.put("modeEnableList", modeEnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray array = new JSONArray();
                    array.put(object);
                    sendSetUpdateNodes(array);
                } else {
                    // Turning home on while the time mode is active unchecks the time switch, so
                    // only one of the two modes holds at a time.
                    if(modeEnable.equals("3")){
                        timeAlarm_sw.setChecked(false);
                    }
                    timealarm_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                    bellmode_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                    modeEnable = "1";
                    homeAlarm_sw.setChecked(true);
                    if (!isShow) {
                        return;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("UUID", kSensor.getUid());
                        object.put("modeEnableList", modeEnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray array = new JSONArray();
                    array.put(object);
                    sendSetUpdateNodes(array);
                }
                // kSensor's cached mode is kept in step with the value just sent, so a later
                // updateAssocDevice shows the same state.
                kSensor.setModeEnableList(modeEnable);
            }
        });
        timeAlarm_sw.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isShow) {
                    return;
                }
                // Unchecking resets modeEnable only from "3"; from "1" the home mode is kept and
                // resent unchanged. The labels turn back to the normal colour either way.
                if (!isChecked) {
                    if (modeEnable.equals("3")) {
                        modeEnable = "0";
                    }
                    timeAlarm_sw.setChecked(false);
                    timealarm_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                    bellmode_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                    JSONObject object = new JSONObject();
                    try {
                        object.put("UUID", kSensor.getUid());
                        object.put("modeEnableList", modeEnable);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray array = new JSONArray();
                    array.put(object);
                    sendSetUpdateNodes(array);
                } else {
                    // Turning the time mode on clears the home switch, then folds any delay or
                    // chime reset into the same object. For example, with alarmDelay "1" and
                    // bellMode "0", one update carries UUID, modeEnableList "3" and
                    // alarmDelayEnable "0".
                    if(modeEnable.equals("1")){
                        homeAlarm_sw.setChecked(false);
                    }
                    modeEnable = "3";
                    timeAlarm_sw.setChecked(true);
                    timealarm_tv.setTextColor(getResources().getColor(R.color.smasnos_cancel_color));
                    bellmode_tv.setTextColor(getResources().getColor(R.color.smasnos_cancel_color));
                    JSONObject object = new JSONObject();
                    try {
                        object.put("UUID", kSensor.getUid());
                        object.put("modeEnableList", modeEnable);
                        if (alarmDelay.equals("1")) {
                            alarmDelay = "0";
                            object.put("alarmDelayEnable", alarmDelay);
                            delayAlarm_sw.setChecked(false);
                        }
                        if (bellMode.equals("1")) {
                            bellMode = "0";
                            object.put("chime", bellMode);
                            bellMode_sw.setChecked(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray array = new JSONArray();
                    array.put(object);
                    sendSetUpdateNodes(array);
                }
                kSensor.setModeEnableList(modeEnable);
            }
        });
        delayAlarm_sw.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This check runs before the isShow guard, so in mode "3" the delay switch is
                // forced off even during updateAssocDevice.
                if(modeEnable.equals("3")){
                    delayAlarm_sw.setChecked(false);
                    return;
                }
                if (!isShow) {
                    return;
                }
                // Turning the delay off sends alarmDelayEnable "0" at once. Turning it on only
                // opens the time picker, and the actual enable comes later from the DelayTimeEvent
                // handler.
                if (!isChecked) {
                    alarmDelay = "0";
                    delayAlarm_sw.setChecked(false);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("UUID", kSensor.getUid());
                        object.put("alarmDelayEnable", alarmDelay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray array = new JSONArray();
                    array.put(object);
                    sendSetUpdateNodes(array);
                } else {
                    // The popup starts from the last known delay time and reports its result as a
                    // DelayTimeEvent.
                    mDelayTimePopWin = new DelayTimeWheelPopupWindow(getActivity(), Integer.valueOf(alarmDelayTime), true);
                    mDelayTimePopWin.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // In the checked case alarmDelay still holds its previous value here; it becomes
                // "1" only when the popup's event arrives.
                kSensor.setAlarmDelay(alarmDelay);
            }
        });
        bellMode_sw.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // As with the delay switch, mode "3" keeps the bell off, and this check runs
                // before the isShow guard.
                if(modeEnable.equals("3")){
                    bellMode_sw.setChecked(false);
                    return;
                }
                if (!isShow) {
                    return;
                }
                if (!isChecked) {
                    bellMode = "0";
                    bellMode_sw.setChecked(false);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("UUID", kSensor.getUid());
                        object.put("chime", bellMode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray array = new JSONArray();
                    array.put(object);
                    sendSetUpdateNodes(array);
                } else {
                    bellMode_sw.setChecked(true);
                    bellmode_tv.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
                    // Turning the bell on also unchecks the time switch; modeEnable cannot be "3"
                    // at this point because of the early return above.
                    timeAlarm_sw.setChecked(false);
                    bellMode = "1";
                    JSONObject object = new JSONObject();
                    try {
                        object.put("UUID", kSensor.getUid());
                        object.put("chime", bellMode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray array = new JSONArray();
                    array.put(object);
                    sendSetUpdateNodes(array);
                }
                kSensor.setChime(bellMode);
            }
        });

    }
    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = null;
        switch (v.getId()){
            // Tapping the background pulls focus off the name field, which toggles its icons
            // through the focus listener, and then hides the keyboard.
            case R.id.back_lyt:
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();
                ((InputMethodManager) getActivity().getSystemService(
                        getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view
                        .getWindowToken(), 0);


                break;
            case R.id.access_name_ed_editx:
                // The field is made focusable, given focus with the caret at the end of its text,
                // and the keyboard is opened for it.
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                access_name_ed.setSelection(access_name_ed.getText().length());
                ((InputMethodManager) access_name_ed.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).showSoftInput(access_name_ed, 0);
                break;
            case R.id.access_name_ed_delate:
                access_name_ed.setText("");
                break;
            case R.id.where_rl:
                // The typed name is kept in deviceName before leaving, so updateAssocDevice will
                // not overwrite it when this view is rebuilt after the location screen returns.
                deviceName = access_name_ed.getText().toString();
                transaction = getFragmentManager().beginTransaction();
                k1ACWhereFragment fragment = new k1ACWhereFragment();
                Bundle bundle = new Bundle();
                // The location fragment is opened with flag "0" and added to the back stack, so
                // back navigation returns here.
                bundle.putString("flag","0");
                fragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();

                break;

            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onBack() {
        // Both name updates happen only here, so leaving the screen any other way does not write a
        // changed name.
        InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
        String uName = access_name_ed.getText().toString();
        // For a device with at most one node, the typed name also renames the device. The cache
        // entry is updated and every entry in the GROUP_INDEX list with the same device id is
        // replaced by it before sendSetDeviceGroup is called.
        if(k1DeviceListCache.getmDevNodeslist().size() <= 1){
            String mDevName = k1DeviceListCache.getmDevName();
            if (uName != null && !uName.equals(mDevName)) {
                JSONObject object = new JSONObject();
                try {
                    object.put("DevId", k1DeviceListCache.getmDeviceId());
                    object.put("DevName", uName);
                    object.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // modify device name in cache, and group device list
                k1DeviceListCache.setmDevName(uName);
                Map<String, List<K1DeviceListCache>> k1DeviceList = SystemUy.getK1DeviceList();
                List<K1DeviceListCache> k1DevList = k1DeviceList.get(SystemUy.GROUP_INDEX);
                for (int i =0;i<k1DevList.size();i++) {
                    if (k1DevList.get(i).getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
                        k1DevList.set(i, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(k1DeviceList);
                sendSetDeviceGroup(object);
            }
        }

        // Independently, the node's user name is updated whenever it differs from the typed text,
        // so a single-node device can send both a device rename and a node rename.
        if (!kSensor.getUserName().equals(uName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("UUID", kSensor.getUid());
                object.put("UserName", uName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray array = new JSONArray();
            array.put(object);
            sendSetUpdateNodes(array);
        }
        // The back stack is popped before delegating to the base class's onBack.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    public void callback(int wResult, boolean flag) {

    }
}
