/*
 * Screen for viewing and editing a wireless siren accessory: its name, location group, arm tone,
 * indicator light, tamper alarm, volume and siren duration. Values are read from caches held by
 * SystemUy. updateAssocDevice copies them into the widgets when the view is built, and again for
 * each K1AssocDeviceEvent that arrives between onResume and onStop. Switch toggles and picker
 * callbacks send AttrID/AttrValue pairs through sendSetUpdateAttrs; picker changes also show a
 * blocking dialog that the next event closes. Name changes are sent only when leaving the screen
 * through onBack.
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
import android.view.WindowManager;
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
 * Acts as its own click listener, seek bar touch receiver and callback for both the volume picker
 * and the duration picker.
 */
public class K1WirelessSirenSettingFragment extends K1BaseFragment implements View.OnClickListener, CustomSeekBar.ResponseOnTouch, VolumeStateInterface, PealLengStateInterface {

    private static final Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;
    private CustomSeekBar mCustomseekbar;
    private EditText access_name_ed;
    private ImageView access_name_ed_delete;
    private ImageView access_name_ed_editx;
    private RelativeLayout where_rl;
    private FragmentManager ftm;
    private TextView where_tv;
    /**
     * Stays null until the location row is tapped; from then on updateAssocDevice no longer writes
     * the cached name into the name field, so the user's typed text is kept.
     */
    private String deviceName = null;
    private LinearLayout back_lyt;

    /**
     * Both the device record and the sensor node are fetched again from SystemUy on every
     * updateAssocDevice call; the listeners and onBack read whatever was fetched last.
     */
    private K1DeviceListCache k1DeviceListCache;
    private K1Sensor kSensor;

    private LinearLayout arm_tone_lit;    //arm tone linearLyt

    private LinearLayout indicator_light_lit;  //LED light
    private LinearLayout tampering_alarm_lit;

    private String mIndicateBell;    // "1" on, "0" off
    private SwitchButton mIndicate_swBtn;
    private SwitchButton tampering_alarm_switchBtn;

    private String mLed;   // 0 OFF;1 to be turned on
    private SwitchButton mLed_swBen;

    private String mTamper;   // 0 OFF;1 to be turned on

    private String mShoundTime; // siren duration in seconds

    private String mVolume;   //0___mute 1___low 2____high

    /**
     * Gate for the three switch listeners. It is false while updateAssocDevice sets switch states
     * from the cache, so those calls send nothing; it is also false after onStop.
     */
    private boolean isUpdateCheck;
    /**
     * Gate for incoming device events: true only from onResume until onStop.
     */
    private boolean isCheck;

    /**
     * Track whether the volume and duration picker panels are collapsed; row clicks toggle them
     * and onResume resets both to collapsed.
     */
    boolean isVolumeHide = true;
    boolean isPealHide = true;
    private String[] mPealStateStrs;
    private String[] mVolumeStateStrs;
    RelativeLayout volumeRl;
    RelativeLayout volumeStateRl;
    RelativeLayout peallenthRl;
    RelativeLayout peallenthStateRl;
    TextView mVolumeStateText;
    TextView mPealStateText;
    /**
     * Index into mVolumeStateStrs, from 0 to 2 after clamping in updateAssocDevice.
     */
    private int mVolumeStateNum = 3;
    private int[] mVolumeStates = new int[]{0, 1, 2};

    /**
     * Siren duration in whole minutes, from 1 to 5. onClick also uses it as the search bound over
     * mPealStates.
     */
    private int mPealStateNum = 5;
    private int[] mPealStates = new int[]{1, 2, 3, 4, 5};

    StateVolumeView mVolumeStateView;
    StatePealLenghtView mPealLengthStateView;

    /**
     * Waiting dialog shown while a picker change is pending; set to null once dismissed.
     */
    private Dialog build;
    private ArrayList<String> volume_sections = new ArrayList<>();

    public K1WirelessSirenSettingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events reach the fragment for its whole life;
        // isCheck filters out the ones that arrive while it is not resumed.
        EventBusFactory.getInstance().register(this);
        isUpdateCheck = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Re-opens both gates and collapses both picker panels each time the screen comes back.
        isUpdateCheck = true;
        isCheck = true;
        isVolumeHide = true;
        isPealHide = true;
        volumeStateRl.setVisibility(View.GONE);
        peallenthStateRl.setVisibility(View.GONE);
        super.onResume();

    }

    @Override
    public void onStop() {
        isUpdateCheck = false;
        isCheck = false;
        super.onStop();
    }

    @Override
    public void onEvent(EventMessage event) {
    }

    /**
     * Called on the main thread for device updates. It refreshes the widgets, then closes any
     * waiting dialog, because the update counts as the reply to a picker change.
     */
    public void onEventMainThread(K1AssocDeviceEvent event) {
        if (!isCheck) return;

        updateAssocDevice();

        if (build != null) {
            build.dismiss();
            build = null;
        }
    }

    /**
     * Copies the cached device state into every widget. Attribute fields are only overwritten when
     * the cache holds a non-null value, so otherwise the last known value stays.
     */
    private void updateAssocDevice() {
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();
        if (null == deviceName) {
            // With zero or one node the device's own name is shown; with more nodes (a group) the
            // sensor node's user name is shown.
            if(k1DeviceListCache.getmDevNodeslist().size() <= 1) {
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            }else{ // group
                access_name_ed.setText(kSensor.getUserName());
            }
        }
        String gid = k1DeviceListCache.getmGid();
        isUpdateCheck = false;
        // The group id selects a label from the where array, offset by one. For example, gid "3"
        // shows wheres[2] and gid "0" shows the default group text; a negative value leaves the
        // text unchanged.
        int where = Integer.valueOf(gid);
        String[] wheres = getResources().getStringArray(R.array.where);
        if (where >= 1) {
            where_tv.setText(wheres[where - 1]);
        }
        if (where == 0) {
            where_tv.setText(getString(R.string.k1_group_default));
        }

        if (k1DeviceListCache.getmSoundTime() != null) {
            mShoundTime = k1DeviceListCache.getmSoundTime().trim();
        }

        // Each settings row is shown only when the cache has an attribute id for it, i.e. the
        // device exposes that setting.
        if (k1DeviceListCache.getmIndicateBellID() == null) {
            arm_tone_lit.setVisibility(View.GONE);
        } else {
            arm_tone_lit.setVisibility(View.VISIBLE);
            if (k1DeviceListCache.getmIndicateBell() != null) {
                mIndicateBell = k1DeviceListCache.getmIndicateBell().trim();
            }
        }
        if (k1DeviceListCache.getmLedID() == null) {
            indicator_light_lit.setVisibility(View.GONE);
        } else {
            indicator_light_lit.setVisibility(View.VISIBLE);
            if (k1DeviceListCache.getmLed() != null) {
                mLed = k1DeviceListCache.getmLed().trim();
            }
        }

        if (k1DeviceListCache.getmTamperID() == null) {
            tampering_alarm_lit.setVisibility(View.GONE);
        } else {
            tampering_alarm_lit.setVisibility(View.VISIBLE);
            if (k1DeviceListCache.getmTamper() != null) {
                mTamper = k1DeviceListCache.getmTamper().trim();
            }
        }
        if (k1DeviceListCache.getmVolume() != null) {
            mVolume = k1DeviceListCache.getmVolume().trim();
        }

        // Only the exact string "1" turns a switch on; null, "0" or any other value leaves it off.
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
        if (mTamper != null && mTamper.equals("1")) {
            tampering_alarm_switchBtn.setChecked(true);
        } else {
            tampering_alarm_switchBtn.setChecked(false);
        }
        // Values above 2 are clamped to high. For example, "5" becomes "2", which selects
        // mVolumeStateStrs[2] and picker state 2.
        if (mVolume != null && !mVolume.equals("")) {
            if (Integer.valueOf(mVolume) >= 2)
                mVolume = "2";
            mVolumeStateNum = Integer.valueOf(mVolume);
            mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(mVolume)].toString());
            mVolumeStateView.setVolumeState(mVolumeStateNum);

        } else {
            // A missing or empty volume shows the low label and state 1, but leaves
            // mVolumeStateNum unchanged.
            mVolumeStateText.setText(mVolumeStateStrs[1].toString());
            mVolumeStateView.setVolumeState(1);
        }


        // The stored duration is in seconds and is turned into minutes, then clamped to 1..5. For
        // example, "180" gives 3 (third label), "30" gives 0 and is raised to 1, and "600" gives
        // 10 and is lowered to 5.
        if (mShoundTime == null || mShoundTime.equals("") || mShoundTime.equals("0")) {
            mPealStateNum = 1;
            mPealStateText.setText(mPealStateStrs[mPealStateNum - 1].toString());
            mPealLengthStateView.setPealState(mPealStateNum);
        } else {
            mPealStateNum = Integer.valueOf(mShoundTime) / 60;
            if (mPealStateNum <= 0) {
                mPealStateNum = 1;
            }
            if (mPealStateNum > mPealStates.length) {
                mPealStateNum = mPealStates.length;
            }
            mPealStateText.setText(mPealStateStrs[mPealStateNum - 1].toString());
            mPealLengthStateView.setPealState(mPealStateNum);
        }

        // Switch changes made by the user are sent again from here on.
        isUpdateCheck = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the returned view is attached by the fragment framework.
        view = inflater.inflate(com.selnevik.selnevik.R.layout.k1_fragment_wireless_siren_setting, null);
        initView();
        initActionTitle();
        // Kept for the location-screen transaction started in onClick.
        ftm = getActivity().getSupportFragmentManager();
        return view;
    }

    /**
     * Reuses the hosting activity's title bar. The back button is routed to onClick and then to
     * onBack, and the right-hand image is hidden.
     */
    private void initActionTitle() {
        showActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView title = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.et_add_accessory_wireless_siren);
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        ((ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image)).setVisibility(View.GONE);
    }

    private void initView() {
        // Label indexes match the picker values: duration minutes 1..5 map to index 0..4, and
        // volume values 0..2 map to index 0..2.
        mPealStateStrs = new String[]{getString(R.string.selnevik_1min),
                getString(R.string.selnevik_2min), getString(R.string.selnevik_3min),
                getString(R.string.selnevik_4min),
                getString(R.string.selnevik_5min)};
        mVolumeStateStrs = new String[]{getString(R.string.et_add_accessory_wireless_mute),
                getString(R.string.et_add_accessory_wireless_low), getString(R.string.et_add_accessory_wireless_high)};
        back_lyt = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText) view.findViewById(com.selnevik.selnevik.R.id.access_name_ed);
        access_name_ed_delete = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.access_name_ed_editx);
        ByteLimitWatcher m_textWatcherUser = new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(m_textWatcherUser);

        // The Done key moves focus to back_lyt and hides the keyboard. Returning false lets the
        // editor's default Done handling still run.
        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    back_lyt.setFocusable(true);
                    back_lyt.setFocusableInTouchMode(true);
                    back_lyt.requestFocus();
                    back_lyt.findFocus();
                    InputMethodManager methodManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(view.getWindowToken(),
                            0);
                }

                return false;
            }
        });

        // While the name field has focus the clear icon replaces the edit icon, and the two swap
        // back when focus leaves.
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
        access_name_ed_delete.setVisibility(View.GONE);
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        where_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.where_tv);

        where_rl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.where_rl);
        where_rl.setOnClickListener(this);

        arm_tone_lit = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.arm_tone_lit);
        indicator_light_lit = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.indicator_light_lit);
        tampering_alarm_lit = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.tampering_alarm_lit);

        mIndicate_swBtn = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.indicate_switchBtn);
        tampering_alarm_switchBtn = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.tampering_alarm_switchBtn);
        mLed_swBen = (SwitchButton) view.findViewById(com.selnevik.selnevik.R.id.led_switchBtn);

        volumeRl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_volume_setting);
        volumeRl.setOnClickListener(this);

        mVolumeStateText = (TextView) view.findViewById(com.selnevik.selnevik.R.id.text_voluem_state);
        volumeStateRl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_volume_state);

        peallenthRl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_peal_length_setting);
        peallenthRl.setOnClickListener(this);
        mPealStateText = (TextView) view.findViewById(com.selnevik.selnevik.R.id.text_peal_state);
        peallenthStateRl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_peal_length_state);

        mVolumeStateView = (StateVolumeView) view.findViewById(com.selnevik.selnevik.R.id.image_volume_state);
        // Each picker gets its state count, labels, values and this fragment as its callback
        // target, which leads to onPickCallBack or onPealCallBack.
        mVolumeStateView.setStateNum(3);
        mVolumeStateView.setStateStrs(mVolumeStateStrs);
        mVolumeStateView.setStates(mVolumeStates);
        mVolumeStateView.setContext(this);


        mPealLengthStateView = (StatePealLenghtView) view.findViewById(com.selnevik.selnevik.R.id.image_peal_lenght_state);
        mPealLengthStateView.setStateNum(5);
        mPealLengthStateView.setStateStrs(mPealStateStrs);
        mPealLengthStateView.setStates(mPealStates);
        mPealLengthStateView.setContext(this);

        // Runs after every widget is looked up but before the switch listeners are attached, so
        // its setChecked calls cannot send anything.
        updateAssocDevice();

        mIndicate_swBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns early for changes made by updateAssocDevice, so refreshing from the
                // cache does not echo values back to the device.
                if (!isUpdateCheck) return;//Data update
                if (isChecked) {
                    mIndicate_swBtn.setChecked(true);
                    mIndicateBell = "1";
                } else {
                    mIndicate_swBtn.setChecked(false);
                    mIndicateBell = "0";
                }
                // The cache is updated before the JSON is built, so it holds the new value even if
                // the send fails. The payload is a single AttrID/AttrValue pair.
                k1DeviceListCache.setmIndicateBell(mIndicateBell);
                JSONArray attrs = new JSONArray();
                JSONObject obj;
                try {
                    obj = new JSONObject();
                    obj.put("AttrID", k1DeviceListCache.getmIndicateBellID());
                    obj.put("AttrValue", mIndicateBell);
                    attrs.put(obj);
                    sendSetUpdateAttrs(attrs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mLed_swBen.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isUpdateCheck) return;//Data update
                if (isChecked) {
                    mLed_swBen.setChecked(true);
                    mLed = "1";
                } else {
                    mLed_swBen.setChecked(false);
                    mLed = "0";
                }
                // Same pattern as the arm tone switch, but for the indicator light attribute.
                k1DeviceListCache.setmLed(mLed);
                JSONArray attrs = new JSONArray();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("AttrID", k1DeviceListCache.getmLedID());
                    obj.put("AttrValue", mLed);
                    attrs.put(obj);
                    sendSetUpdateAttrs(attrs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tampering_alarm_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isUpdateCheck) return;//Data update
                if (isChecked) {
                    tampering_alarm_switchBtn.setChecked(true);
                    mTamper = "1";
                } else {
                    tampering_alarm_switchBtn.setChecked(false);
                    mTamper = "0";
                }
                // Same pattern again, for the tamper alarm attribute.
                k1DeviceListCache.setmTamper(mTamper);
                JSONArray attrs = new JSONArray();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("AttrID", k1DeviceListCache.getmTamperID());
                    obj.put("AttrValue", mTamper);
                    attrs.put(obj);
                    sendSetUpdateAttrs(attrs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // A transaction is opened on every click but committed only in the location-row branch.
        FragmentTransaction fft = ftm.beginTransaction();
        switch (v.getId()) {
            case com.selnevik.selnevik.R.id.access_name_ed_delate:
                access_name_ed.setText("");
                break;
            case com.selnevik.selnevik.R.id.access_name_ed_editx:
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                // Puts the cursor at the end of the current name before showing the keyboard.
                access_name_ed.setSelection(access_name_ed.getText()
                        .length());
                InputMethodManager methodManager = (InputMethodManager) access_name_ed
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                methodManager.showSoftInput(access_name_ed, 0);
                break;
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            case com.selnevik.selnevik.R.id.back_lyt:
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus moves to the outer layout so the name field loses focus and its icons
                // switch back.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                break;
            case com.selnevik.selnevik.R.id.where_rl:
                // Recording the typed name stops updateAssocDevice from overwriting it after the
                // location screen returns.
                deviceName = access_name_ed.getText().toString();
                // 跳转 k1ACWhereFragment
                k1ACWhereFragment  k1ACWhereFragmenttem = new k1ACWhereFragment();
                Bundle bundle = new Bundle();
                // The location screen receives the argument flag "0".
                bundle.putString("flag","0");
                k1ACWhereFragmenttem.setArguments(bundle);
                fft.replace(com.selnevik.selnevik.R.id.content_frame, k1ACWhereFragmenttem);
                fft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Added to the back stack so the back key returns to this screen.
                fft.addToBackStack(null);
                fft.commit();
                break;
            case com.selnevik.selnevik.R.id.rl_volume_setting:
                if (isVolumeHide) {
                    volumeStateRl.setVisibility(View.VISIBLE);
                    isVolumeHide = false;
                } else {
                    volumeStateRl.setVisibility(View.GONE);
                    isVolumeHide = true;
                    // On collapse the label is refreshed from the picker's current state, which is
                    // used directly as the label index 0..2.
                    mVolumeStateText.setText(mVolumeStateStrs[mVolumeStateView.getVolumeState()].toString());
                }
                break;
            case com.selnevik.selnevik.R.id.rl_peal_length_setting:
                if (isPealHide) {
                    peallenthStateRl.setVisibility(View.VISIBLE);
                    isPealHide = false;
                } else {
                    peallenthStateRl.setVisibility(View.GONE);
                    isPealHide = true;
                    // Looks up the picker's minute value in mPealStates and shows the label at the
                    // matching index. For example, state 4 matches index 3, the fourth label.
                    for (int i = 0; i < mPealStateNum; i++) {
                        if (mPealLengthStateView.getPealState() == mPealStates[i]) {
                            mPealStateText.setText(mPealStateStrs[i].toString());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any open dialog with a full-screen one that cannot be dismissed by an outside
     * touch. Its reminder text and cancel button are hidden, so only an event or onDestroy closes
     * it.
     */
    private void showBuild() {
        if (build != null)
            build.dismiss();
        build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(com.selnevik.selnevik.R.layout.selnevik_dialog_later);
        build.setCanceledOnTouchOutside(false);
        TextView re_msg = (TextView) build.findViewById(com.selnevik.selnevik.R.id.reminder_tv);
        re_msg.setVisibility(View.GONE);
        Button button = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        button.setVisibility(View.GONE);
    }


    /**
     * Hides the keyboard, sends any name change, then pops this screen. Returning true tells the
     * caller that back was handled.
     */
    @Override
    public boolean onBack() {
        InputMethodManager methodManager = (InputMethodManager) access_name_ed
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        methodManager.hideSoftInputFromWindow(access_name_ed.getWindowToken(),
                0);
        String UserName = access_name_ed.getText().toString();
        // For a single-node device, a changed name is sent as a device update carrying DevId,
        // DevName and the unchanged GID. It is also written into the cached device list.
        if(k1DeviceListCache.getmDevNodeslist().size()<=1) {
            String temDevName = k1DeviceListCache.getmDevName();

            // single-node device: rename the device itself
            if (null != UserName && !UserName.equals(temDevName)) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("DevId", k1DeviceListCache.getmDeviceId());
                    obj.put("DevName", UserName);
                    obj.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendSetDeviceGroup(obj);
                k1DeviceListCache.setmDevName(UserName);
                Map<String, List<K1DeviceListCache>> lastMap = SystemUy.getK1DeviceList();
                List<K1DeviceListCache> lastList = lastMap.get(SystemUy.GROUP_INDEX);
                // Every entry in the group list with the same device id is replaced by this cache
                // object, and the map is then stored back.
                for (int i = 0; i < lastList.size(); i++) {
                    K1DeviceListCache deviceListCache = lastList.get(i);
                    if (deviceListCache.getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
                        lastList.set(i, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(lastMap);
            }

        }
        // rename the sensor node
        if(!kSensor.getUserName().equals(UserName))
        {
            // The node is renamed by UUID whenever the text differs from its user name. For a
            // single-node device, both this and the device rename may be sent.
            JSONObject obj = new JSONObject();
            try {
                obj.put("UUID", kSensor.getUid());
                obj.put("UserName", UserName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray arrayObj = new JSONArray();
            arrayObj.put(obj);
            sendSetUpdateNodes(arrayObj);
        }

        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onTouchResponse(int mResponse) {
        // Passes the touched position straight to the seek bar.
        mCustomseekbar.setProgress(mResponse);

    }

    @Override
    public void onDestroy() {
        // The waiting dialog is closed before the fragment is destroyed, so it does not outlive
        // the screen.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * The state is the volume value as text, e.g. "2", which selects the high label. The attribute
     * is added only when a volume attribute id exists, yet the array is sent and the dialog shown
     * in either case.
     */
    @Override
    public void onPickCallBack(String state) {
        showBuild();
        JSONArray array = new JSONArray();
        try {
            if (k1DeviceListCache.getmVolumeID() != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AttrID", k1DeviceListCache.getmVolumeID());
                jsonObject.put("AttrValue", "" + state);
                array.put(jsonObject);
            }
            // The label changes right away, without waiting for the device's reply.
            mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(state)].toString());
            sendSetUpdateAttrs(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The state is the duration in minutes and is sent in seconds. For example, "3" is sent as
     * "180" and shows the label at index 2.
     */
    @Override
    public void onPealCallBack(String state) {
        showBuild();
        JSONArray array = new JSONArray();
        try {
            if (k1DeviceListCache.getmSoundTimeID() != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AttrID", k1DeviceListCache.getmSoundTimeID());
                jsonObject.put("AttrValue", "" + Integer.valueOf(state) * 60);
                array.put(jsonObject);
            }
            mPealStateText.setText(mPealStateStrs[(Integer.valueOf(state) - 1)].toString());
            sendSetUpdateAttrs(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
