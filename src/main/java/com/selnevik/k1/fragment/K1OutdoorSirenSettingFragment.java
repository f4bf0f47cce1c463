/*
 * Runs the settings screen for one K1 outdoor siren. It reads the siren's stored values from the
 * shared caches in SystemUy and shows them as a name field, a group label, five on/off switches
 * and two pickers, then sends changes through the inherited sendSet... calls. updateAssocDevice
 * fills every control from the cache, first when the view is built and again whenever a
 * K1AssocDeviceEvent arrives between onResume and onStop. Each switch writes its "1"/"0" value
 * into the cache and sends it at once, while the volume and ring-length pickers also show a wait
 * dialog that the next handled event closes. The name is sent from onBack, and tapping the group
 * row opens another fragment on the back stack.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.base.event.EventMessage;
import com.base.event.K1AssocDeviceEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.module.base.R;
import com.selnevik.custom.view.CustomSeekBar;
import com.selnevik.custom.view.PealLengStateInterface;
import com.selnevik.custom.view.StatePealLenghtView;
import com.selnevik.custom.view.StateVolumeView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.VolumeStateInterface;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the picker callback interfaces so the custom state views, which are handed this
 * fragment through setContext, can call back into it.
 */
public class K1OutdoorSirenSettingFragment extends K1BaseFragment implements View.OnClickListener, CustomSeekBar.ResponseOnTouch, VolumeStateInterface, PealLengStateInterface {
    private static final Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    /**
     * Shared cache entries for the device and its sensor node. Each updateAssocDevice call
     * re-reads both from SystemUy, and the switch listeners write into k1DeviceListCache directly.
     */
    private K1DeviceListCache k1DeviceListCache;
    private K1Sensor kSensor;
    /**
     * Wait dialog handle. It is null whenever no dialog is showing, because every dismiss path
     * except showBuild's also clears it.
     */
    private Dialog build;

    private EditText access_name_ed;
    private ImageView access_name_ed_delete;
    private ImageView access_name_ed_editx;
    private LinearLayout back_lyt;
    private TextView where_tv;
    private RelativeLayout where_rl;
    private ImageButton actionBack;
    private SwitchButton mIndicate_swBtn;
    private SwitchButton mLed_swBen;
    /**
     * False while updateAssocDevice pushes cached values into the switches, and between onStop and
     * onResume. The switch listeners return at once when it is false, so only user changes are
     * sent.
     */
    private boolean isUpdateCheck;
    /**
     * True only between onResume and onStop. A K1AssocDeviceEvent arriving outside that window is
     * dropped without refreshing the controls or closing the wait dialog.
     */
    private boolean isCheck;
    private SwitchButton mTamper_swBtn;
    /**
     * Switch values are kept as the strings stored in the cache, and "1" means on for every
     * switch.
     */
    private String mTamperEn;

    private String mLed;

    private SwitchButton mAlarmLed_swBtn;
    private String mAlarmLedEn;

    private SwitchButton mLowPower_swBtn;
    private String mLowPowerLedEn = null;


    /**
     * mVolume holds a volume index, which is 0 to 2 after clamping, and mShoundTime holds the ring
     * length in seconds, which updateAssocDevice converts to whole minutes.
     */
    private String mVolume;
    private String mIndicateBell;
    private String mShoundTime;
    /**
     * Null until the group row is tapped. Once it is set, updateAssocDevice no longer copies the
     * cached name into the name field.
     */
    private String deviceName = null;
    RelativeLayout volumeRl;
    RelativeLayout volumeStateRl;
    /**
     * True while the volume picker row is hidden; taps on the volume setting row toggle it.
     */
    boolean isVolumeHide = true;
    TextView mVolumeStateText;
    StateVolumeView mVolumeStateView;
    private String[] mVolumeStateStrs;
    /**
     * mVolumeStates are indices into mVolumeStateStrs, which initView fills with three labels, and
     * mVolumeStateNum holds the chosen index.
     */
    private int mVolumeStateNum = 3;
    private int[] mVolumeStates = {0,1, 2};

    RelativeLayout peallenthRl;
    RelativeLayout peallenthStateRl;
    boolean isPealHide = true;
    TextView mPealStateText;
    StatePealLenghtView mPealLengthStateView;
    /**
     * Ring-length choices in minutes. A state s is shown with mPealStateStrs[s - 1], so 3 shows
     * "3min". mPealStateNum holds the current choice, 1 to 5 after updateAssocDevice.
     */
    private int mPealStateNum = 5;
    private String[] mPealStateStrs = {"1min", "2min", "3min", "4min", "5min"};
    private int[] mPealStates = {1, 2, 3, 4, 5};

    private  ArrayList<String> volume_sections= new ArrayList<String>();

    @Override
    public void onResume() {
        // Re-enables switch sending and event handling each time the screen returns to the
        // foreground.
        isUpdateCheck = true;
        isCheck = true;
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stops switch changes from being sent and events from being handled while the screen is
        // not visible.
        isUpdateCheck = false;
        isCheck = false;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes from onCreate until onDestroy. Events that arrive outside the resumed window
        // are still delivered but are ignored through isCheck.
        EventBusFactory.getInstance().register(this);
        isUpdateCheck = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The event bus calls this on the main thread for each K1AssocDeviceEvent. It reloads every
     * control from the caches, then closes any wait dialog a picker opened, which is how a picker
     * change ends its wait.
     */
    public void onEventMainThread(K1AssocDeviceEvent message) {
        if (isCheck == false) {
            return;
        }
        updateAssocDevice();

        if (build != null) {
            build.dismiss();
            build = null;
        }
    }

    /**
     * Copies the current cache state into every control. It must run after initView has found the
     * views and built mVolumeStateStrs. It holds isUpdateCheck false until the end so that its
     * setChecked calls are not sent back as user changes.
     */
    private void updateAssocDevice() {
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();
        // The name field is filled only while deviceName is null. With at most one node in the
        // device it gets the device name, otherwise the sensor node's user name.
        if (deviceName == null) {
            if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            } else access_name_ed.setText(kSensor.getUserName());
        }

        String where_str = k1DeviceListCache.getmGid();
        isUpdateCheck = false;
        // The group ID is a decimal string. "0" shows the default group label, and n of 1 or more
        // shows entry n - 1 of the where array, so "3" shows where_strs[2].
        int where_num = Integer.valueOf(where_str);
        String[] where_strs = getResources().getStringArray(R.array.where);
        if (where_num >= 1) {
            where_tv.setText(where_strs[where_num - 1]);
        }
        if (where_num == 0) {
            where_tv.setText(getString(R.string.k1_group_default));
        }

        // Each cached value is copied only when non-null, so a missing value keeps whatever the
        // field held from an earlier call.
        if (k1DeviceListCache.getmSoundTime() != null)
            mShoundTime = k1DeviceListCache.getmSoundTime().trim();
        if (k1DeviceListCache.getmIndicateBell() != null)
            mIndicateBell = k1DeviceListCache.getmIndicateBell().trim();
        if (k1DeviceListCache.getmLed() != null)
            mLed = k1DeviceListCache.getmLed().trim();
        if (k1DeviceListCache.getmVolume() != null)
            mVolume = k1DeviceListCache.getmVolume().trim();

        if (k1DeviceListCache.getmTamperEnable() != null)
            mTamperEn = k1DeviceListCache.getmTamperEnable().trim();
        if (k1DeviceListCache.getmAlarmLedEn() != null)
            mAlarmLedEn = k1DeviceListCache.getmAlarmLedEn().trim();
        if (k1DeviceListCache.getmLowPowerLedEn() != null)
            mLowPowerLedEn = k1DeviceListCache.getmLowPowerLedEn().trim();


        // A switch is on only for the exact string "1"; null, "0" or any other value turns it off.
        if (mTamperEn != null && mTamperEn.equals("1")) {
            mTamper_swBtn.setChecked(true);
        } else {
            mTamper_swBtn.setChecked(false);
        }

        if (mAlarmLedEn != null && mAlarmLedEn.equals("1")) {
            mAlarmLed_swBtn.setChecked(true);
        } else {
            mAlarmLed_swBtn.setChecked(false);
        }

        if (mLowPowerLedEn != null && mLowPowerLedEn.equals("1")) {
            mLowPower_swBtn.setChecked(true);
        } else {
            mLowPower_swBtn.setChecked(false);
        }

        if (mIndicateBell != null && mIndicateBell.equals("1")) {
            mIndicate_swBtn.setChecked(true);
        } else {
            mIndicate_swBtn.setChecked(false);
        }
        if (mLed != null && mLed.equals("1")) {
            mLed_swBen.setChecked(true);
        } else {
            mLed_swBen.setChecked(false);
        }

        // Volume values of 2 or more are clamped to "2", the last label, so "5" becomes index 2.
        // An empty or missing volume shows label 1 and state 1.
        if (mVolume != null  && !mVolume.equals("")) {
            if(Integer.valueOf(mVolume) >= 2)
            {
                mVolume = "2";
            }
            mVolumeStateNum = Integer.valueOf(mVolume);
            mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(mVolume)].toString());
            mVolumeStateView.setVolumeState(mVolumeStateNum);

        } else {
            mVolumeStateText.setText(mVolumeStateStrs[1].toString());
            mVolumeStateView.setVolumeState(1);
        }
        // mShoundTime is in seconds and is turned into whole minutes, then clamped to 1..5. So
        // "150" gives 2 ("2min"), "30" gives 0 and therefore 1, and "600" gives 10 and therefore
        // 5. An empty, null or "0" value falls back to 1 minute.
        if (mShoundTime != null  && !mShoundTime.equals("") && !mShoundTime.equals("0")) {
            mPealStateNum = (Integer.valueOf(mShoundTime) ) / 60;
            if (mPealStateNum <= 0) {
                mPealStateNum = 1;
            }
            if (mPealStateNum > mPealStateStrs.length) {
                mPealStateNum = mPealStateStrs.length;
            }
            mPealStateText.setText(mPealStateStrs[mPealStateNum - 1].toString());
            mPealLengthStateView.setPealState(mPealStateNum);
        } else {
            mPealStateNum = 1;
            mPealStateText.setText(mPealStateStrs[mPealStateNum-1].toString());
            mPealLengthStateView.setPealState(mPealStateNum);
        }
        // Re-enabled only at the end, so any listener calls triggered by the setChecked calls
        // above are ignored.
        isUpdateCheck = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. view must be assigned before initView, which looks up every
        // child through it.
        view = inflater.inflate(com.selnevik.selnevik.R.layout.k1_fragment_outdoor_siren_setting, null);
        initView();
        initActionTitle();
        // ftm is set after initView and is used only from onClick, once the user taps.
        ftm = getActivity().getSupportFragmentManager();
        return view;
    }

    /**
     * Configures the activity's shared title bar rather than this fragment's layout. It shows the
     * siren title, routes the back button through onClick to onBack, and hides the right-hand
     * image button.
     */
    private void initActionTitle() {
        showActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView titleTv = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);

        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(R.string.k1_outdoor_siren);

        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);

        ImageButton actionFresh = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionFresh.setVisibility(View.GONE);
    }

    private void initView() {
        // Built first because updateAssocDevice and the volume state view both read these three
        // labels, indexed 0 to 2.
        mVolumeStateStrs = new String[]{getString(R.string.et_add_accessory_wireless_mute), getString(R.string.et_add_accessory_wireless_low), getString(R.string.et_add_accessory_wireless_high)};
        back_lyt = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText) view.findViewById(com.selnevik.selnevik.R.id.access_name_ed);
        access_name_ed_delete = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.access_name_ed_editx);
        ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(byteLimitWatcher);
        // On Done, focus moves to back_lyt and the keyboard is hidden. Returning false lets the
        // default Done handling still run.
        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 = EditorInfo.IME_ACTION_DONE
                if (actionId == 6) {
                    back_lyt.setFocusable(true);
                    back_lyt.setFocusableInTouchMode(true);
                    back_lyt.requestFocus();
                    back_lyt.findFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }
                return false;
            }
        });
        // While the name field has focus, the delete icon replaces the edit icon; losing focus
        // swaps them back.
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
        // The starting icons match the unfocused state.
        access_name_ed_delete.setVisibility(View.GONE);
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);

        where_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.where_tv);

        where_rl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.where_rl);
        where_rl.setOnClickListener(this);
        mIndicate_swBtn = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.status_swBtn);
        mLed_swBen = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.armhome_swBtn);

        mTamper_swBtn = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.tamper_swBtn);
        mAlarmLed_swBtn = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.alarm_led_swBtn);
        mLowPower_swBtn = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.low_battery_swBtn);
        volumeRl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_volume_setting);
        volumeRl.setOnClickListener(this);
        mVolumeStateText = (TextView) view.findViewById(com.selnevik.selnevik.R.id.text_voluem_state);
        volumeStateRl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_volume_state);
        mVolumeStateView = (StateVolumeView) view.findViewById(com.selnevik.selnevik.R.id.image_volume_state);
        mVolumeStateView.setStateNum(mVolumeStates.length);
        mVolumeStateView.setStateStrs(mVolumeStateStrs);

        // Passes this fragment, which implements the picker callback interfaces, to each state
        // view along with its labels and states.
        mVolumeStateView.setContext(this);
        mVolumeStateView.setStates(mVolumeStates);

        peallenthRl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_peal_length_setting);
        peallenthRl.setOnClickListener(this);
        mPealStateText = (TextView) view.findViewById(com.selnevik.selnevik.R.id.text_peal_state);
        peallenthStateRl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_peal_length_state);
        mPealLengthStateView = (StatePealLenghtView) view.findViewById(com.selnevik.selnevik.R.id.image_peal_lenght_state);
        mPealLengthStateView.setStateNum(mPealStates.length);
        mPealLengthStateView.setStateStrs(mPealStateStrs);
        mPealLengthStateView.setStates(mPealStates);
        mPealLengthStateView.setContext(this);

        // Runs before the switch listeners are attached, so the initial setChecked calls send
        // nothing.
        updateAssocDevice();

        // Each switch listener follows the same steps. It skips when isUpdateCheck is false, maps
        // the new state to "1" or "0", and stores it in the cache. It then sends a one-item array
        // of AttrID and AttrValue, using the attribute ID the cache keeps for that setting. Unlike
        // the pickers, the switches show no wait dialog.
        mIndicate_swBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isUpdateCheck == false) return;
                if (isChecked) {
                    mIndicate_swBtn.setChecked(true);
                    mIndicateBell = "1";
                } else {
                    mIndicate_swBtn.setChecked(false);
                    mIndicateBell = "0";
                }
                k1DeviceListCache.setmIndicateBell(mIndicateBell);

                JSONArray attrs = new JSONArray();
                try {
                    JSONObject beep_js = new JSONObject();

                    beep_js.put("AttrID", k1DeviceListCache.getmIndicateBellID());
                    beep_js.put("AttrValue", mIndicateBell);
                    attrs.put(beep_js);
                    sendSetUpdateAttrs(attrs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mLed_swBen.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isUpdateCheck == false) return;
                if (isChecked) {
                    mLed_swBen.setChecked(true);
                    mLed = "1";
                } else {
                    mLed_swBen.setChecked(false);
                    mLed = "0";
                }
                k1DeviceListCache.setmLed(mLed);


                JSONArray attrs = new JSONArray();
                JSONObject armhome_js = new JSONObject();
                try {
                    armhome_js.put("AttrID", k1DeviceListCache.getmLedID());
                    armhome_js.put("AttrValue", mLed);
                    attrs.put(armhome_js);
                    sendSetUpdateAttrs(attrs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        mTamper_swBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isUpdateCheck == false) return;
                if (isChecked) {
                    mTamper_swBtn.setChecked(true);
                    mTamperEn = "1";

                } else {
                    mTamper_swBtn.setChecked(false);
                    mTamperEn = "0";
                }
                k1DeviceListCache.setmTamperEnable(mTamperEn);

                JSONArray attrs = new JSONArray();
                try {
                    JSONObject tamper_js = new JSONObject();

                    tamper_js.put("AttrID", k1DeviceListCache.getmTamperEnableID());
                    tamper_js.put("AttrValue", mTamperEn);
                    attrs.put(tamper_js);
                    sendSetUpdateAttrs(attrs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        mAlarmLed_swBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isUpdateCheck == false) return;
                if (isChecked) {
                    mAlarmLed_swBtn.setChecked(true);
                    mAlarmLedEn = "1";

                } else {
                    mAlarmLed_swBtn.setChecked(false);
                    mAlarmLedEn = "0";
                }
                k1DeviceListCache.setmAlarmLedEn(mAlarmLedEn);
                JSONArray attrs = new JSONArray();
                try {
                    JSONObject Led_js = new JSONObject();
                    Led_js.put("AttrID", k1DeviceListCache.getmAlarmLedEnID());
                    Led_js.put("AttrValue", mAlarmLedEn);
                    attrs.put(Led_js);
                    sendSetUpdateAttrs(attrs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mLowPower_swBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isUpdateCheck == false) return;
                if (isChecked) {
                    mLowPower_swBtn.setChecked(true);
                    mLowPowerLedEn = "1";

                } else {
                    mLowPower_swBtn.setChecked(false);
                    mLowPowerLedEn = "0";
                }
                k1DeviceListCache.setmLowPowerLedEn(mLowPowerLedEn);
                JSONArray attrs = new JSONArray();
                try {
                    JSONObject Led_js = new JSONObject();
                    Led_js.put("AttrID", k1DeviceListCache.getmLowPowerLedEnID());
                    Led_js.put("AttrValue", mLowPowerLedEn);
                    attrs.put(Led_js);
                    sendSetUpdateAttrs(attrs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches taps on the name icons, the group row, the back button and the two picker rows by
     * view ID.
     */
    @Override
    public void onClick(View view) {
        FragmentTransaction transaction = ftm.beginTransaction();
        switch (view.getId()) {
            case com.selnevik.selnevik.R.id.back_lyt:
                // Moving focus onto the container takes it from the name field, which swaps the
                // icons back through the focus listener; the keyboard is then hidden.
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();
                InputMethodManager imm1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(this.view.getWindowToken(), 0);

                break;
            case com.selnevik.selnevik.R.id.access_name_ed_delate:
                // Clears the name text only; nothing is sent until onBack.
                access_name_ed.setText("");
                break;
            case com.selnevik.selnevik.R.id.access_name_ed_editx:
                // Gives the name field focus, puts the caret after the last character and asks for
                // the soft keyboard.
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                access_name_ed.setSelection(access_name_ed.getText().length());
                InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(access_name_ed, 0);
                break;
            case com.selnevik.selnevik.R.id.where_rl:
                // The typed name is kept in deviceName so the refresh on return does not replace
                // it with the cached name. The group picker then replaces this fragment in
                // content_frame on the back stack, with flag "0" as its argument.
                deviceName = access_name_ed.getText().toString();
                k1ACWhereFragment where = new k1ACWhereFragment();
                Bundle bundlewhere = new Bundle();
                bundlewhere.putString("flag", "0");
                where.setArguments(bundlewhere);
                transaction.replace(com.selnevik.selnevik.R.id.content_frame, where);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();

                break;
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            case com.selnevik.selnevik.R.id.rl_volume_setting:
                // Tapping the row toggles the picker. On hiding, the label comes from the view's
                // current state, used directly as an index into mVolumeStateStrs.
                if (isVolumeHide) {
                    //显示控件
                    volumeStateRl.setVisibility(View.VISIBLE);
                    isVolumeHide = false;
                } else {
                    //点击后隐藏控件
                    volumeStateRl.setVisibility(View.GONE);
                    isVolumeHide = true;
                    mVolumeStateText.setText(mVolumeStateStrs[mVolumeStateView.getVolumeState()].toString());

                }
                break;

            case com.selnevik.selnevik.R.id.rl_peal_length_setting:
                if (isPealHide) {
                    //显示控件
                    peallenthStateRl.setVisibility(View.VISIBLE);
                    isPealHide = false;
                } else {
                    //点击后隐藏控件
                    peallenthStateRl.setVisibility(View.GONE);
                    isPealHide = true;
                    // On hiding, the label shown is the one whose mPealStates entry equals the
                    // view's state, found by scanning the first mPealStateNum entries.
                    for (int i = 0; i < mPealStateNum; i++) {
                        if (mPealLengthStateView.getPealState() == mPealStates[i]) {
                            mPealStateText.setText(mPealStateStrs[i].toString());
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only one wait dialog exists at a time; an older one is dismissed first. It fills the screen,
     * ignores taps outside it and hides its cancel button. It stays up until the next
     * K1AssocDeviceEvent closes it, or until the screen is destroyed.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
        } 

        build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(com.selnevik.selnevik.R.layout.selnevik_dialog_later);
        build.setCanceledOnTouchOutside(false);
        Button build_Cancle = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        build_Cancle.setVisibility(View.GONE);

    }


    /**
     * Commits the name edit on leaving. After hiding the keyboard it may send two updates, then
     * pops this fragment off the back stack and returns true to report the back press as handled.
     */
    @Override
    public boolean onBack() {
        //关闭键盘
        InputMethodManager imm = (InputMethodManager) access_name_ed
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);

        String name = access_name_ed.getText().toString();

        // The device name is renamed only when the device has at most one node, matching how
        // updateAssocDevice chose the field's source. The request carries DevId, DevName and the
        // unchanged GID.
        if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
            String name_old = k1DeviceListCache.getmDevName();
            if (name != null && !name.equals(name_old)) {
                JSONObject dev_js = new JSONObject();
                try {
                    dev_js.put("DevId", k1DeviceListCache.getmDeviceId());
                    dev_js.put("DevName", name);
                    dev_js.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendSetDeviceGroup(dev_js);
                // The renamed cache entry is written over every entry with the same device ID in
                // the GROUP_INDEX list, which is then stored back through putK1DeviceList.
                k1DeviceListCache.setmDevName(name);
                Map<String, List<K1DeviceListCache>> k1DeviceListOld = SystemUy.getK1DeviceList();
                List<K1DeviceListCache> deviceListCaches = k1DeviceListOld.get(SystemUy.GROUP_INDEX);
                for (int i = 0; i < deviceListCaches.size(); i++) {
                    if (deviceListCaches.get(i).getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
                        deviceListCaches.set(i, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(k1DeviceListOld);
            }
        }
        // The sensor node's user name is sent separately whenever it differs from the field, even
        // when the device name was also sent, as a one-item node array of UUID and UserName.
        if (!kSensor.getUserName().equals(name)) {
            JSONObject jsData = new JSONObject();
            try {
                jsData.put("UUID", kSensor.getUid());
                jsData.put("UserName", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray nodes = new JSONArray();
            nodes.put(jsData);
            sendSetUpdateNodes(nodes);
        }

        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the event bus and closes any open wait dialog so it does not outlast
        // the fragment.
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        if (build != null) {
            build.dismiss();
            build = null;
        }
    }


    /**
     * Seek-bar touches need no action on this screen.
     */
    @Override
    public void onTouchResponse(int volume) {

    }

    /**
     * Called with the chosen volume index as a string, for example "1". It shows the wait dialog
     * and builds the attribute only when the cache holds a volume ID. It then updates the label at
     * once from mVolumeStateStrs and sends the array.
     */
    @Override
    public void onPickCallBack(String state) {
        showBuild();
        try {
            JSONArray attrs = new JSONArray();
            if (k1DeviceListCache.getmVolumeID() != null) {
                JSONObject silence_js = new JSONObject();
                silence_js.put("AttrID", k1DeviceListCache.getmVolumeID());
                silence_js.put("AttrValue", ""+state);
                attrs.put(silence_js);
            }
            mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(state)].toString());
            sendSetUpdateAttrs(attrs);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Generic EventMessage events are ignored on this screen.
     */
    @Override
    public void onEvent(EventMessage event) {
    }

    /**
     * Called with the chosen ring length in minutes as a string. The device value is sent in
     * seconds, so "3" sends "180" and the label shows mPealStateStrs[2], which is "3min".
     */
    @Override
    public void onPealCallBack(String state) {
        showBuild();
        try {
            JSONArray attrs = new JSONArray();
            if (k1DeviceListCache.getmSoundTimeID() != null) {
                JSONObject silence_js = new JSONObject();
                silence_js.put("AttrID", k1DeviceListCache.getmSoundTimeID());
                silence_js.put("AttrValue", ""+Integer.valueOf(state) * 60);
                attrs.put(silence_js);
            }
            mPealStateText.setText(mPealStateStrs[Integer.valueOf(state) - 1].toString());
            sendSetUpdateAttrs(attrs);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
