/*
 * Shows and edits the settings of one sensor accessory: its name, location group, alarm volume and
 * alarm length. The values come from the two caches held by SystemUy. onCreateView builds the
 * views and calls updateAssocDevice to fill them. The same refresh runs when a K1AssocDeviceEvent
 * arrives; that handler is registered in onCreate and unregistered in onDestroy, and it also
 * closes the waiting dialog. Choosing a volume or alarm length in the state views calls
 * onPickCallBack or onPealCallBack, which open that dialog and send attribute updates. Name
 * changes are sent only from onBack.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.event.K1AssocDeviceEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.custom.view.PealLengStateInterface;
import com.selnevik.custom.view.StatePealLenghtView;
import com.selnevik.custom.view.StateVolumeView;
import com.selnevik.custom.view.VolumeStateInterface;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K1WaterSensorSettingFragment extends K1BaseFragment implements View.OnClickListener, VolumeStateInterface, PealLengStateInterface {


    private static final Log LOG = Log.getLog();
    private ImageButton actionBack;
    private TextView titleName;
    /**
     * Holds the typed name while the location picker is open; once it is non-null,
     * updateAssocDevice stops writing the cached name into the field.
     */
    private String deviceName = null;
    private K1DeviceListCache k1DeviceListCache;
    private K1Sensor kSensor;
    private View view;
    private EditText access_name_ed;
    private LinearLayout back_lyt;
    private FragmentManager ftm;
    private ImageView access_name_ed_delete;
    private ImageView access_name_ed_editx;
    private TextView where_tv;
    private RelativeLayout where_rl;
    private RelativeLayout volumeRl;
    private TextView mVolumeStateText;
    private RelativeLayout volumeStateRl;
    private String[] mVolumeStateStrs;
    private StateVolumeView mVolumeStateView;
    /**
     * State values for the volume view, index for index with mVolumeStateStrs: 0 is mute, 1 is low
     * and 2 is high.
     */
    private int [] mVolumeStates = new int[]{0,1,2};
    /**
     * Current alarm-length choice in minutes. updateAssocDevice keeps it in 1..5, and onClick uses
     * it as the loop bound when matching the view's state.
     */
    private int mPealStateNum = 5;
    /**
     * Labels that run parallel to mPealStates, so value n is shown with the label at index n - 1.
     */
    private String[] mPealStateStrs = new String[]{"1min", "2min", "3min", "4min", "5min"};
    private int [] mPealStates = new int[]{1,2,3,4,5};
    private RelativeLayout peallenthRl;
    private TextView mPealStateText;
    private RelativeLayout peallenthStateRl;
    private StatePealLenghtView mPealLengthStateView;

    /**
     * True while a picker panel is collapsed. Each click on its row flips it, and onCreateView
     * resets both flags.
     */
    boolean isVolumeHide = true;
    boolean isPealHide = true;

    /**
     * Waiting dialog opened by showBuild; onEventMainThread dismisses it and clears the field.
     */
    private Dialog build;

    private String mVolume = null;
    /**
     * Cached sound time, trimmed. The code treats it as seconds: it is divided by 60 to pick the
     * minute entry.
     */
    private String mShoundTime = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes before anything else so that onEventMainThread can receive association
        // events; onDestroy removes the subscription.
        EventBusFactory.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.k1_fragment_water_sensor_setting, null);
        // Must run before initView, because initView ends in updateAssocDevice, which may set the
        // text of titleName.
        initActionTitle();
        initView();
        ftm = getActivity().getSupportFragmentManager();
        // A rebuilt view starts with both picker panels collapsed, so the flags must match that
        // state.
        isVolumeHide = true;
        isPealHide = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initActionTitle() {
        showActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        titleName = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(view.VISIBLE);
        titleName.setText(com.module.base.R.string.tv_add_accessory_watersensori);
        actionBack.setOnClickListener(this);

        actionBack.setVisibility(view.VISIBLE);
        ImageButton actionRight = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        actionRight.setVisibility(view.GONE);
    }

    private void initView() {
        back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
        access_name_ed_delete = (ImageView) view.findViewById(R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView) view.findViewById(R.id.access_name_ed_editx);
        ByteLimitWatcher lengthWatcher = new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(lengthWatcher);
        // On the keyboard's Done action, focus moves to back_lyt, which swaps the field's icons
        // through the focus listener, and the keyboard is hidden. Returning false leaves the
        // default Done handling in place.
        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    back_lyt.setFocusable(true);
                    back_lyt.setFocusableInTouchMode(true);
                    back_lyt.requestFocus();
                    back_lyt.findFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        // The clear icon shows only while the name field has focus; otherwise the edit icon shows.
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
        where_tv = (TextView) view.findViewById(R.id.where_tv);
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        // The starting icons match an unfocused field.
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setVisibility(View.GONE);

        where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
        where_rl.setOnClickListener(this);

        // The order mute, low, high must stay aligned with indices 0, 1 and 2 used in
        // updateAssocDevice, onClick and onPickCallBack.
        mVolumeStateStrs = new String[]{getString(com.module.base.R.string.et_add_accessory_wireless_mute),getString(com.module.base.R.string.et_add_accessory_wireless_low),getString(com.module.base.R.string.et_add_accessory_wireless_high)};
        volumeRl = (RelativeLayout) view.findViewById(R.id.volume_setting_rlt);
        volumeRl.setOnClickListener(this);
        mVolumeStateText = (TextView) view.findViewById(R.id.voluem_state_tv);
        volumeStateRl = (RelativeLayout) view.findViewById(R.id.volume_state_rlt);
        mVolumeStateView = (StateVolumeView) view.findViewById(R.id.image_volume_state);
        mVolumeStateView.setStateNum(3);
        mVolumeStateView.setStateStrs(mVolumeStateStrs);
        // Passes this fragment, which implements VolumeStateInterface and so receives
        // onPickCallBack.
        mVolumeStateView.setContext(this);
        mVolumeStateView.setStates(mVolumeStates);

        peallenthRl = (RelativeLayout) view.findViewById(R.id.peal_length_setting_rlt);
        peallenthRl.setOnClickListener(this);
        mPealStateText = (TextView) view.findViewById(R.id.peal_state_tv);
        peallenthStateRl = (RelativeLayout) view.findViewById(R.id.peal_length_state_rlt);
        mPealLengthStateView = (StatePealLenghtView) view.findViewById(R.id.image_peal_lenght_state);

        mPealLengthStateView.setStateNum(5);
        mPealLengthStateView.setStateStrs(mPealStateStrs);
        mPealLengthStateView.setStates(mPealStates);
        // Passes this fragment, which implements PealLengStateInterface and so receives
        // onPealCallBack.
        mPealLengthStateView.setContext(this);
        // Fills every field from the caches after all views are bound.
        updateAssocDevice();
    }

    /**
     * Ignores the event unless isCheckFlag() is true. Otherwise it reloads the screen and closes
     * any open waiting dialog.
     */
    public void onEventMainThread(K1AssocDeviceEvent event) {
        if (!isCheckFlag()) {
            return;
        }
        updateAssocDevice();
        if (build != null) {
            build.dismiss();
            build = null;
        }
    }

    private void updateAssocDevice() {
        // Reads both caches again on each call, so an event reflects the latest stored values.
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();
        // With at most one node in the device's list, the device name is shown; with more, the
        // sensor node's user name is shown.
        if (deviceName == null) {
            if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            } else {
                access_name_ed.setText(kSensor.getUserName());
            }
        }
        // The group id is parsed as an int and indexes the where array offset by one, so gid 3
        // shows where[2]. A gid of 0 shows the default group label, and a negative gid leaves the
        // text unchanged.
        int j = Integer.valueOf(k1DeviceListCache.getmGid());
        String[] where = getResources().getStringArray(com.module.base.R.array.where);
        if (j >= 1) {
            where_tv.setText(where[j - 1]);
        }
        if (j == 0) {
            where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        }
        // Func type "SF" or "SM" sets both the title and the hint. Any other value, or null, keeps
        // the title set in initActionTitle and the layout's hint.
        String s = kSensor.getFuncType();
        if (s != null && s.equals("SF")) {
            titleName.setText(getString(com.module.base.R.string.k1_flood));
            access_name_ed.setHint(getString(com.module.base.R.string.k1_flood));
        } else if (s != null && s.equals("SM")) {
            titleName.setText(getString(com.module.base.R.string.k1_smoke));
            access_name_ed.setHint(getString(com.module.base.R.string.k1_smoke));
        }

        if (k1DeviceListCache.getmVolume() != null) {
            mVolume = k1DeviceListCache.getmVolume().trim();
        }
        if (k1DeviceListCache.getmSoundTime() != null) {
            mShoundTime = k1DeviceListCache.getmSoundTime().trim();
        }
        // The device volume is capped at 9 and folded into three states: 0 is mute, 1 to 6 is low
        // and 7 to 9 is high. For example, "4" shows low. onPickCallBack writes back 0, 3 or 9,
        // which land in these same bands.
        if (mVolume != null && !mVolume.equals("")) {
             if (Integer.valueOf(mVolume) >= 9) {
                 mVolume = "9";
             }
            int temp = Integer.valueOf(mVolume);
            if (temp == 0) {
                mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(0)].toString());
                mVolumeStateView.setVolumeState(0);
            } else if (temp > 0 && temp <= 6) {
                mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(1)].toString());
                mVolumeStateView.setVolumeState(1);
            } else if (temp > 6 && temp <= 9) {
                mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(2)].toString());
                mVolumeStateView.setVolumeState(2);
            }
        } else {
            mVolumeStateText.setText(mVolumeStateStrs[1].toString());
            mVolumeStateView.setVolumeState(1);
        }

        // The seconds value is turned into a minute index and clamped to 1..5. For example, "180"
        // gives 3 ("3min"), "30" gives 0 and becomes 1, and "600" gives 10 and becomes 5. A null,
        // empty or "0" value shows 1 min.
        if (mShoundTime != null && !mShoundTime.equals("") && !mShoundTime.equals("0")) {
            mPealStateNum = Integer.valueOf(mShoundTime) / 60;
            if (mPealStateNum <= 0) {
                mPealStateNum = 1;
            }
            if (mPealStateNum > mPealStates.length) {
                mPealStateNum = mPealStates.length;
            }
            mPealStateText.setText(mPealStateStrs[mPealStateNum - 1].toString());
            mPealLengthStateView.setPealState(mPealStateNum);
        } else {
            mPealStateNum = 1;
            mPealStateText.setText(mPealStateStrs[mPealStateNum - 1].toString());
            mPealLengthStateView.setPealState(mPealStateNum);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            // Tapping the background takes focus from the name field and hides the keyboard.
            case R.id.back_lyt:
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();
                InputMethodManager masterInputMethodManager = (InputMethodManager)
                        getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                masterInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.where_rl:
                // Saves the typed name before the location picker replaces this screen, so the
                // refresh on return does not overwrite it.
                deviceName = access_name_ed.getText().toString();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                k1ACWhereFragment mK1ACWhereFragment = new k1ACWhereFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flag", "0");
                mK1ACWhereFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, mK1ACWhereFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Adding to the back stack lets the back action return to this screen.
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.access_name_ed_delate:
                access_name_ed.setText("");
                break;
            // Gives the name field focus, puts the caret after the last character and opens the
            // keyboard.
            case R.id.access_name_ed_editx:
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                access_name_ed.setSelection(access_name_ed.getText().length());
                InputMethodManager inputMethodManager = (InputMethodManager) access_name_ed.getContext()
                        .getSystemService(getContext().INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(access_name_ed, 0);
                break;
            // The first click opens the alarm-length panel. The next click closes it and sets the
            // label to the entry whose value in mPealStates equals the view's current state.
            case R.id.peal_length_setting_rlt:
                if (isPealHide) {
                    peallenthStateRl.setVisibility(view.VISIBLE);
                    isPealHide = false;
                } else {
                    peallenthStateRl.setVisibility(view.GONE);
                    isPealHide = true;
                    for (int i = 0; i < mPealStateNum; i++) {
                        if (mPealLengthStateView.getPealState() == mPealStates[i]) {
                            mPealStateText.setText(mPealStateStrs[i].toString());
                        }
                    }
                }
                break;
            // The volume view's state is used directly as an index into mVolumeStateStrs, so it
            // must be 0, 1 or 2.
            case R.id.volume_setting_rlt:
                if (isVolumeHide) {
                    volumeStateRl.setVisibility(view.VISIBLE);
                    isVolumeHide = false;
                } else {
                    volumeStateRl.setVisibility(view.GONE);
                    isVolumeHide = true;
                    mVolumeStateText.setText(mVolumeStateStrs[mVolumeStateView.getVolumeState()].toString());
                }
                break;

        }
    }

    @Override
    public boolean onBack() {

        // Hides the keyboard before the screen is popped.
        InputMethodManager inputMethodManager1 = (InputMethodManager) access_name_ed.getContext()
                .getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputMethodManager1.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);

        String accName = access_name_ed.getText().toString();
        //account access
        if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
            String accNameOld = k1DeviceListCache.getmDevName();
            if (accName != null && !accName.equals(accNameOld)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("DevId", k1DeviceListCache.getmDeviceId());
                    params.put("DevName", accName);
                    params.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                k1DeviceListCache.setmDevName(accName);
                Map<String, List<K1DeviceListCache>> mK1DeviceList = SystemUy.getK1DeviceList();
                List<K1DeviceListCache> device = mK1DeviceList.get(SystemUy.GROUP_INDEX);
                for (int i = 0; i < device.size(); i++) {
                    if (device.get(i).getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
                        device.set(i, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(mK1DeviceList);
                sendSetDeviceGroup(params);
            }
        }
        //sub access
        if (!kSensor.getUserName().equals(accName)) {
            JSONObject nodes = new JSONObject();
            try {
                nodes.put("UUID", kSensor.getUid());
                nodes.put("UserName", accName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray params = new JSONArray();
            params.put(nodes);
            sendSetUpdateNodes(params);
        }

        // Pops this fragment before the base class handles the back action.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * The picked index maps to a device attribute value: "0" becomes 0, "1" becomes 3, and
     * anything else becomes 9. All three fall in the bands read in updateAssocDevice; for example,
     * picking low sends 3, which reads back as low.
     */
    @Override
    public void onPickCallBack(String value) {
        showBuild();
        try {
            JSONArray params = new JSONArray();
            // Without a volume attribute id, no item is added and an empty array is still sent.
            if (k1DeviceListCache.getmVolumeID() != null ) {
                JSONObject item = new JSONObject();
                item.put("AttrID", k1DeviceListCache.getmVolumeID());
                if (value.equals("0")) {
                    item.put("AttrValue", "0");
                } else if (value.equals("1")) {
                    item.put("AttrValue", "3");
                } else {
                    item.put("AttrValue", "9");
                }
                params.put(item);
            }
            // The label is updated at once from the picked index, without waiting for the device
            // to confirm.
            mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(value)].toString());
            sendSetUpdateAttrs(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPealCallBack(String value) {
        showBuild();
        try {
            JSONArray params = new JSONArray();
            if (k1DeviceListCache.getmSoundTimeID() != null) {
                JSONObject item = new JSONObject();
                item.put("AttrID", k1DeviceListCache.getmSoundTimeID());
                // Minutes are turned into seconds, so choosing "2" sends "120". That value reads
                // back as 2 in updateAssocDevice.
                item.put("AttrValue", "" + Integer.valueOf(value) * 60);
                params.put(item);
            }
            mPealStateText.setText(mPealStateStrs[Integer.valueOf(value) - 1].toString());
            sendSetUpdateAttrs(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a full-screen waiting dialog with its cancel button hidden and outside touches
     * ignored. Any dialog already open is dismissed first, so only one is held in build.
     */
    private void showBuild() {

        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window localwindow = build.getWindow();
        localwindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        localwindow.setContentView(R.layout.selnevik_dialog_later);
        build.setCanceledOnTouchOutside(false);
        Button cancel = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setVisibility(View.GONE);

    }
}
