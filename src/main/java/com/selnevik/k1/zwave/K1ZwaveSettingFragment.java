/*
 * Shows and edits the settings of one Z-Wave device held in a K1DeviceListCache: its name, its
 * group ("where"), its sub-devices and nodes, and, for thermostats, the mode, setpoint and fan
 * entries. onCreate registers the fragment on the event bus and sends a request, onCreateView
 * builds the views, and onResume fills them from the cached device and SystemUy's shared
 * sub-device map. One onClick handles every tap: it either sends JSON through inherited send
 * methods or replaces content_frame with a detail fragment on the back stack. The tick button and
 * onBack both send the edited name, and the tick path reads kSensor, which is set only when
 * updateAssocDevice runs.
 */
package com.selnevik.k1.zwave;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.k1.fragment.k1ACWhereFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor takes the device to show, so the lint check that asks fragments for a plain
 * no-argument constructor is suppressed for this class.
 */
@SuppressLint("ValidFragment")
public class K1ZwaveSettingFragment extends K1BaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();

    /**
     * Root of the inflated zwave_setting layout; the IME handler and the back_lyt click use its
     * window token to hide the keyboard.
     */
    private View view;
    private LinearLayout parent_lt,children_lt,zwave_all_lt,zwave_on_off_llt;
    private LinearLayout hengwenqi_llt;
    private ImageButton actionBack, actionRightEdit;
    private EditText access_name_ed;
    private RelativeLayout advanced_rl, hengwenqi_mode, hengwenqi_setpoint, hengwenqi_fan, attributes_rlt, attri;
    private TextView hengwenqi_mode_tv, where_tv;
    /**
     * Copied from the "flag" argument in onCreateView; only the value "1" makes the tick (save)
     * button appear in the action bar.
     */
    private String flag;
    /**
     * Stays null until the user opens the "where" screen; it then holds the typed name, so
     * updateAssocDevice stops overwriting the text field when this screen resumes.
     */
    private String deviceName;
    /**
     * Node loaded from SystemUy in updateAssocDevice; the tick handler sends its UID with the new
     * name.
     */
    private K1Sensor kSensor;

    /**
     * Thermostat nodes, picked by function type in updateAssocDevice; if two nodes share a type,
     * the later one in the list wins.
     */
    private K1Sensor TFM_node;
    private K1Sensor TMS_node;
    private K1Sensor TSP_node;
    private String TSP_mode;
    private String TSP_version;
    private String TFM_mode;
    private String TFM_version;
    private String TMS_mode;
    private String TMS_version;
    /**
     * Type codes passed to the mode popup; the popup callback compares its flag against TMS so
     * that only mode picks update the label.
     */
    private int TMS = 0, TSP = 1, TFM = 2;
    /**
     * The device this screen edits; every handler reads its id, name, group, icon name and node
     * list.
     */
    private K1DeviceListCache gItme;
    private ImageView access_name_ed_delete, access_name_ed_editx;
    private Button zwave_on_btn, zwave_off_btn;
    private LinearLayout back_lyt;


    /**
     * Keeps the device for later use; the views are not built until onCreateView.
     */
    public K1ZwaveSettingFragment(K1DeviceListCache gItme) {
        super();
        this.gItme = gItme;
    }

    /**
     * Thermostat mode labels indexed by mode number, 0 "Off" through 13 "Away mode"; both the
     * stored TMS mode and the popup's picked index look up their text here.
     */
    private String[] mModeStr = new String[]{
            "Off", "Heat", "Cool", "Auto", "Auxiliary/Emergency Heat",
            "Resume", "Fan only", "Cycle fan to circulate air",
            "Dry Dehumidification", "Moist Humidification", "Auto Changeover", "Heat Energy Saving Heating", "Cool Energy Saving Cooling",
            "Away mode"
    };

    /**
     * The first 11 entries of mModeStr, ending at "Auto Changeover" (index 10).
     */
    private String[] mModeStr1 = new String[]{
            "Off","Heat","Cool","Auto","Auxiliary/Emergency Heat",
            "Resume","Fan only","Cycle fan to circulate air",
            "Dry Dehumidification", "Moist Humidification", "Auto Changeover"
    };

    /**
     * Registers on the event bus here; onDestroy unregisters it, so the two calls stay paired over
     * the fragment's life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        sendGetAlarmDelay();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inflates without a parent and must read "flag" before initActionTitle, which decides from it
     * whether to show the tick button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.zwave_setting, null);
        flag = getArguments().getString("flag");
        initView();
        showActionTitle();
        initActionTitle();
        return view;
    }

    /**
     * The views are refilled on every resume, so returning from a detail screen shows the current
     * cached device data.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAssocDevice();
    }

    /**
     * Takes over the activity's shared action bar: the back icon and the tick both route to this
     * fragment's onClick, and the title is the device's icon name, or an empty string when that is
     * null.
     */
    private void initActionTitle() {
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView actionTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        actionTitle.setVisibility(View.VISIBLE);
        String UUID = gItme.getmIconName();
        if (UUID != null) {
            actionTitle.setText(UUID);
        } else {
            actionTitle.setText("");
        }

        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);
        actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRightEdit.setVisibility(View.GONE);

        if (flag != null && flag.equals("1")) {
            actionRightEdit.setVisibility(View.VISIBLE);
            actionRightEdit.setImageResource(R.drawable.act_icon_tick);
            actionRightEdit.setOnClickListener(this);
        }

    }

    /**
     * Finds the views and connects every clickable row to onClick; a device whose icon name is
     * "Central Controller" swaps the advanced row for the on/off buttons.
     */
    private void initView() {
        back_lyt = (LinearLayout)view.findViewById(R.id.back_lyt);
        parent_lt = (LinearLayout)view.findViewById(R.id.parent_lt);
        children_lt = (LinearLayout)view.findViewById(R.id.children_lt);
        zwave_all_lt = (LinearLayout)view.findViewById(R.id.zwave_all_lt);
        zwave_on_off_llt = (LinearLayout)view.findViewById(R.id.zwave_on_off_llt);
        attributes_rlt = (RelativeLayout)view.findViewById(R.id.attributes_rlt);
        attributes_rlt.setOnClickListener(this);

        hengwenqi_llt = (LinearLayout) view.findViewById(R.id.hengwenqi_llt);
        hengwenqi_mode = (RelativeLayout) view.findViewById(R.id.hengwenqi_mode);
        attri = (RelativeLayout) view.findViewById(R.id.hengwenqi_attri);
        hengwenqi_setpoint = (RelativeLayout) view.findViewById(R.id.hengwenqi_setpoint);
        hengwenqi_fan = (RelativeLayout) view.findViewById(R.id.hengwenqi_fan);
        hengwenqi_mode_tv = (TextView) view.findViewById(R.id.hengwenqi_mode_tv);
        zwave_on_btn = (Button) view.findViewById(R.id.zwave_on_btn);
        zwave_off_btn = (Button) view.findViewById(R.id.zwave_off_btn);
        back_lyt.setOnClickListener(this);
        zwave_on_btn.setOnClickListener(this);
        zwave_off_btn.setOnClickListener(this);

        access_name_ed = (EditText) view.findViewById(R.id.zwave_name_ed);
        access_name_ed_delete = (ImageView) view.findViewById(R.id.zwave_delate_imagv);
        access_name_ed_editx = (ImageView) view.findViewById(R.id.zwave_name_imagv);
        // The watcher limits what can be typed into the name field, as ByteLimitWatcher defines.
        ByteLimitWatcher byteLimitWatcher =  new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(byteLimitWatcher);

        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, focus moves to back_lyt, which fires the focus listener below to swap
                // the icons back, and the keyboard is hidden; returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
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

        // While the field has focus the delete icon shows and the edit icon hides, and the reverse
        // when focus leaves.
        access_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    access_name_ed_delete.setVisibility(View.VISIBLE);
                    access_name_ed_editx.setVisibility(View.GONE);
                }else{
                    access_name_ed_delete.setVisibility(View.GONE);
                    access_name_ed_editx.setVisibility(View.VISIBLE);
                }
            }
        });
        where_tv = (TextView) view.findViewById(R.id.where_tv);
        RelativeLayout whereRl = (RelativeLayout) view.findViewById(R.id.where_rl);
        whereRl.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        access_name_ed_delete.setOnClickListener(this);
        advanced_rl = (RelativeLayout) view.findViewById(R.id.advanced_rl);
        advanced_rl.setOnClickListener(this);
        hengwenqi_mode.setOnClickListener(this);
        hengwenqi_setpoint.setOnClickListener(this);
        hengwenqi_fan.setOnClickListener(this);
        attri.setOnClickListener(this);
        if ("Central Controller".equals(gItme.getmIconName())) {
            advanced_rl.setVisibility(View.GONE);
            zwave_on_off_llt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the screen from gItme and SystemUy: name, group label, the sub-device list, the
     * attributes row, then either the thermostat section or a plain node list.
     */
    private void updateAssocDevice() {
        kSensor = SystemUy.getK1DevNodeChache();
        if (deviceName == null) {
            access_name_ed.setText(gItme.getmDevName());
        }

        // The group id must be a decimal string, or Integer.valueOf throws. Ids from 1 up index
        // the "where" array one lower (gid 3 shows gids[2]); 0 shows the default-group label; a
        // negative id leaves the text unchanged.
        int gid = Integer.valueOf(gItme.getmGid());
        String[] gids = getResources().getStringArray(com.module.base.R.array.where);
        if (gid >= 1) {
            where_tv.setText(gids[gid - 1]);
        }
        if(gid == 0){
            where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        }

        // Sub-devices come from SystemUy's shared map keyed by device id; with no entry the
        // children section is never shown.
        String devId = gItme.getmDeviceId();
        List<K1DeviceListCache> devicelist = SystemUy.lDeviceListSubDevs.get(devId);
        if(devicelist != null){
            int deviceId = devicelist.size();
            zwave_all_lt.setVisibility(View.VISIBLE);
            children_lt.setVisibility(View.VISIBLE);
            childrenLinearListView(children_lt, deviceId,devicelist );
        }

        if(gItme.getmPower() != null){
            attributes_rlt.setVisibility(View.VISIBLE);
        }

        // getmDevNodeslist() must not be null here. With at least one node, thermostats get the
        // mode, setpoint and fan rows, and every other device gets one row per node.
        int nodeSize = gItme.getmDevNodeslist().size();
        if(nodeSize > 0){
            zwave_all_lt.setVisibility(View.VISIBLE);
            parent_lt.setVisibility(View.VISIBLE);

            if ("Thermostat".equals(gItme.getmIconName())) {
                hengwenqi_llt.setVisibility(View.VISIBLE);
                for (int i = 0; i < gItme.getmDevNodeslist().size(); i++) {
                    K1Sensor lStreamSession = gItme.getmDevNodeslist().get(i);
                    String funcType = lStreamSession.getFuncType();
                    if (funcType.equals("TFM")) {
                        TFM_node = lStreamSession;
                        TFM_mode = TFM_node.getTHmode();
                        TFM_version = TFM_node.getVer();
                    } else if (funcType.equals("TMS")) {
                        TMS_node = lStreamSession;
                        TMS_mode = TMS_node.getTHmode();
                        TMS_version = TMS_node.getVer();
                        // The stored mode string is parsed and used as an index into mModeStr, so
                        // it must be a decimal from 0 to 13.
                        if (TMS_mode != null) {
                            int TMS_modeNum = Integer.valueOf(TMS_mode);
                            hengwenqi_mode_tv.setText(mModeStr[TMS_modeNum]);
                        }
                    } else if (funcType.equals("TSP")) {
                        TSP_node = lStreamSession;
                        TSP_mode = TSP_node.getTHmode();
                        TSP_version = TSP_node.getVer();
                    }
                }

            }else{
                parentLinearListView(parent_lt, nodeSize, gItme.getmDevNodeslist());
            }
        }
    }

    /**
     * Rebuilds the node rows from scratch. Each row's tag holds its list index, and a click opens
     * k1ZwaveChildrenNodesFragment for that node on the back stack.
     */
    private void parentLinearListView(LinearLayout _parent_lt, int dpSize,final List<K1Sensor> dpList){
        _parent_lt.removeAllViews();
        for (int i = 0; i < dpSize; i++) {
            View child = LayoutInflater.from(getActivity()).inflate(R.layout.zwave_item_name, null);
            TextView nameTv = (TextView)child.findViewById(R.id.ch_name_tv);
            nameTv.setText(dpList.get(i).getUserName());
            _parent_lt.addView(child);
            child.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    K1Sensor freakkK1Device = dpList.get(pos);
                    FragmentTransaction childrenTransaction = getFragmentManager().beginTransaction();
                    k1ZwaveChildrenNodesFragment cd = new k1ZwaveChildrenNodesFragment();
                    cd.setData(freakkK1Device);
                    childrenTransaction.replace(R.id.content_frame, cd);
                    childrenTransaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    childrenTransaction.addToBackStack(null);
                    childrenTransaction.commit();
                }
            });
            // Set right after the listener; the tag is in place before any click can reach the
            // listener, which casts it back to the index.
            child.setTag(i);
        }
    }

    /**
     * Like parentLinearListView, but for sub-devices. On a thermostat, sub-devices with no nodes
     * get no row; each row's tag still holds the original list index, so skipped entries do not
     * shift which device a click opens.
     */
    private void childrenLinearListView(LinearLayout _parent_lt, int dpSize,final List<K1DeviceListCache> dpList){
        _parent_lt.removeAllViews();
        for (int i = 0; i < dpSize; i++) {
            if(!"Thermostat".equals(gItme.getmIconName()) || dpList.get(i).getmDevNodeslist().size() != 0){
                View child = LayoutInflater.from(getActivity()).inflate(R.layout.zwave_item_name, null);
                TextView nameTv = (TextView)child.findViewById(R.id.ch_name_tv);
                nameTv.setText(dpList.get(i).getmDevName());
                _parent_lt.addView(child);
                child.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        K1DeviceListCache freakkK1Device = dpList.get(pos);
                        FragmentTransaction childrenTransaction = getFragmentManager().beginTransaction();
                        k1ZwaveChildrenNodesListFragment cd = new k1ZwaveChildrenNodesListFragment();
                        cd.setData(freakkK1Device);
                        childrenTransaction.replace(R.id.content_frame, cd);
                        childrenTransaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        childrenTransaction.addToBackStack(null);
                        childrenTransaction.commit();
                    }
                });
                child.setTag(i);
            }
        }
    }

    /**
     * Every branch shares one transaction started here; only the attributes, setpoint, fan and
     * "where" branches commit it.
     */
    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            case com.module.cloud.R.id.action_right_right_image:
                // Tick (save). A device with at most one node first has its id, new name and group
                // sent through sendSetDeviceGroup. Then the node's UID and the same name go as a
                // one-element array to sendSetUpdateNodes, and the app returns to the main screen.
                String zname = access_name_ed.getText().toString();
                int subDevsSize = gItme.getmDevNodeslist().size();
                if (subDevsSize <= 1) {
                    gItme.getmDevName();
                    if (zname != null) {
                        JSONObject setDeviceJson = new JSONObject();
                        try {
                            setDeviceJson.put("DevId", gItme.getmDeviceId());
                            setDeviceJson.put("DevName", zname);
                            setDeviceJson.put("GID", gItme.getmGid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendSetDeviceGroup(setDeviceJson);
                    }
                }
                // kSensor must already be set, which happens only in updateAssocDevice during
                // onResume.
                JSONObject devRowJson = new JSONObject();
                JSONArray devRowJsonArray = new JSONArray();
                try {
                    devRowJson.put("UUID", kSensor.getUid());
                    devRowJson.put("UserName", zname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                devRowJsonArray.put(devRowJson);
                sendSetUpdateNodes(devRowJsonArray);
                startMainFragment("main");

                break;

            // Both the attributes row and the thermostat attributes row open the same attributes
            // screen for this device.
            case R.id.attributes_rlt:
            case R.id.hengwenqi_attri:
                transaction.replace(R.id.content_frame, new K1WaveAttriFragment(gItme));
                transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            // Tapping outside the field moves focus to back_lyt and hides the keyboard, the same
            // steps as the IME Done action.
            case R.id.back_lyt:
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            // Opens the mode picker with the TMS node's version. A pick updates the label from
            // mModeStr and sends "smart_thrmo_set_mode" with the device id, device type and the
            // picked index as a string.
            case R.id.hengwenqi_mode:
                K1ZwaveModePopupWindow popupWindow = new K1ZwaveModePopupWindow(getActivity(), TMS, TMS_version, new K1ZwaveOnCallback() {
                    @Override
                    public void onPickCallBack(int res, int flag) {
                        if (flag == TMS) {
                            hengwenqi_mode_tv.setText(mModeStr[res]);
                            sendSetThrmoUpdateNodes("smart_thrmo_set_mode", gItme.getmDeviceId(), gItme.getmDevType(), res+"");

                        }
                    }
                });

                // The popup is anchored at the bottom centre of the activity's RelativeLayout01.
                popupWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // The setpoint and fan screens receive the versions and the fan mode taken from the
            // thermostat nodes; these stay null if no node of that type was found.
            case R.id.hengwenqi_setpoint:
                transaction.replace(R.id.content_frame, new K1ZwaveSetPointFragment(gItme, TSP_version));
                transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.hengwenqi_fan:
                transaction.replace(R.id.content_frame, new K1WaveFanModeFragment(gItme, TFM_version, TFM_mode));
                transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.zwave_delate_imagv:
                access_name_ed.setText("");
                break;
            // Focuses the name field, puts the cursor after the last character and asks the IME to
            // show the keyboard.
            case R.id.zwave_name_imagv:
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                access_name_ed.setSelection(access_name_ed.getText().length());
                InputMethodManager inputManager = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(access_name_ed, 0);
                break;
            case R.id.advanced_rl:
                FragmentTransaction sensorsTransaction = getFragmentManager()
                        .beginTransaction();
                k1ZwaveAdvancedFragment cd = new k1ZwaveAdvancedFragment(gItme);
                sensorsTransaction.replace(R.id.content_frame, cd);
                sensorsTransaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                sensorsTransaction.addToBackStack(null);
                sensorsTransaction.commit();

                break;
            // Saves the typed name before leaving, so the resumed screen keeps it instead of the
            // stored device name; the "where" screen gets flag "0".
            case R.id.where_rl:
                deviceName = access_name_ed.getText().toString();
                k1ACWhereFragment kacFragment = new k1ACWhereFragment();

                Bundle args = new Bundle();
                args.putString("flag", "0");
                kacFragment.setArguments(args);

                transaction.replace(R.id.content_frame, kacFragment);
                transaction
                        .setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(null);
                transaction.commit();

                break;
            // The on and off buttons send the strings "255" and "0" for this device through
            // sendSmartBasicSet.
            case R.id.zwave_on_btn:
                sendSmartBasicSet(gItme.getmDeviceId(), "255");
                break;
            case R.id.zwave_off_btn:
                sendSmartBasicSet(gItme.getmDeviceId(), "0");
                break;
            default:
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Hides the keyboard and, when the typed name differs from the stored one, sends the device id
     * and new name (without the group) through sendSetDeviceGroup. Then it pops this screen from
     * the back stack and returns the base class's result.
     */
    @Override
    public boolean onBack() {
        InputMethodManager imm = (InputMethodManager)access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);

        String name = access_name_ed.getText().toString();
        String name1 = gItme.getmDevName();
        if (name != null && !name.equals(name1)) {
            JSONObject setdevicejson = new JSONObject();
            try {
                setdevicejson.put("DevId", gItme.getmDeviceId());
                setdevicejson.put("DevName", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendSetDeviceGroup(setdevicejson);
        }
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
