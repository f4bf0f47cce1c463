/*
 * Shows an editable name and a location row for a K1 node, and writes any name change back when
 * the user leaves the screen. updateAssocDevice fills the view from the SystemUy caches when the
 * view is built and again on every K1AssocDeviceEvent. onClick clears or edits the name, hides the
 * keyboard, or opens k1ACWhereFragment to pick a location. onBack compares the typed name with the
 * cached names, sends updates through sendSetDeviceGroup and sendSetUpdateNodes, and then pops the
 * back stack. The fragment registers with the event bus in onCreate and unregisters in onDestroy,
 * and deviceName carries the typed name across the trip to the location screen.
 */
package com.selnevik.k1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K1ThermostasSettingFragment extends K1BaseFragment implements
        View.OnClickListener {
    // 跳转选择位置前保存的设备名称
    private String deviceName = null;

    /**
     * Holds the name the user types; onBack reads it as the new name for both the controller and
     * the sensor, so an emptied field is compared and sent like any other text.
     */
    private EditText access_name_ed; // device name;

    /**
     * Only one of these two icons is visible at a time: the clear icon while the name field has
     * focus, and the edit icon otherwise.
     */
    private ImageView access_name_ed_delete, access_name_ed_editx;// device name

    private TextView where_tv;

    private RelativeLayout where_rl;// 位置；

    /**
     * Taking focus here makes the name field lose focus, which fires its focus listener and swaps
     * the icons back before the keyboard is hidden.
     */
    private LinearLayout back_lyt;// 让另一个 获取焦点

    private TextView titleName;

    /**
     * Set from SystemUy in updateAssocDevice; onBack dereferences both, and initView calls
     * updateAssocDevice so they are filled before the user can press back.
     */
    private K1DeviceListCache k1DeviceListCache;

    private K1Sensor kSensor;

    private View view;

    private RelativeLayout mode_rlt, setback_state_rlt, tempUnit_rlt,
            setpoing_state_rlt,setpoing_value_rlt;

    private TextView mode_tv, setback_state_tv, setback_value_tv, tempUnit_tv,
            setpoing_state_tv, setpoing_value_tv;

    private ImageView value_reduce_iv, value_add_iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy rather than onDestroyView, so events keep
        // arriving while this fragment sits on the back stack behind the location screen.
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
        // onCreateView runs again when the fragment comes back from the back stack, so initView
        // and updateAssocDevice re-run each time the view is rebuilt.
        view = inflater.inflate(R.layout.k1_fragment_thermostas_setting, null);

        initActionTitle();// 初始化头部标题
        initView();

        ftm = getActivity().getSupportFragmentManager();
        return view;
    }

    private ImageButton actionBack;

    private void initActionTitle() {

        // Uses the action bar views of the hosting activity, so those ids must exist in the
        // activity layout; the back button is routed to onClick and the right image is hidden.
        showActionTitle();
        actionBack = (ImageButton) this.getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        titleName = (TextView) this.getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        // This title can be replaced by updateAssocDevice when the node's function type is SF or
        // SM.
        titleName.setText(com.module.base.R.string.tv_add_accessory_watersensori);
        actionBack.setOnClickListener(this);
        ImageButton right = (ImageButton) this.getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        right.setVisibility(View.GONE);
    }

    /**
     * 初始化设备名称 位置 状态
     */
    private void initView() {

        back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
        access_name_ed_delete = (ImageView) view
                .findViewById(R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView) view
                .findViewById(R.id.access_name_ed_editx);

        ByteLimitWatcher device_name_listener = new ByteLimitWatcher(
                access_name_ed);
        access_name_ed.addTextChangedListener(device_name_listener);
        // On the Done key, focus moves to back_lyt and the keyboard is hidden; returning false
        // leaves the default Done handling in place.
        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 隐藏键盘
                    back_lyt.setFocusable(true);
                    back_lyt.setFocusableInTouchMode(true);
                    back_lyt.requestFocus();
                    back_lyt.findFocus();

                    ((InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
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

        // Starts in the unfocused state: edit icon shown, clear icon hidden.
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setVisibility(View.GONE);

        where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
        where_rl.setOnClickListener(this);

        mode_rlt = (RelativeLayout) view.findViewById(R.id.mode_rl);
        setback_state_rlt = (RelativeLayout) view
                .findViewById(R.id.setback_state_rl);
        tempUnit_rlt = (RelativeLayout) view.findViewById(R.id.setback_temp_rl);
        setpoing_state_rlt = (RelativeLayout) view
                .findViewById(R.id.setpoing_state_rl);
        setpoing_value_rlt = (RelativeLayout) view
                .findViewById(R.id.setpoing_value_rl);

        mode_tv = (TextView) view.findViewById(R.id.mode_tv);
        setback_state_tv = (TextView) view.findViewById(R.id.setback_state_tv);
        setback_value_tv = (TextView) view.findViewById(R.id.setback_value_tv);
        tempUnit_tv = (TextView) view.findViewById(R.id.setback_temp_tv);
        setpoing_state_tv = (TextView) view.findViewById(R.id.setpoing_state_tv);
        setpoing_value_tv = (TextView) view.findViewById(R.id.setpoing_value_tv);

        value_reduce_iv = (ImageView) view.findViewById(R.id.setback_value_reduce);
        value_add_iv = (ImageView) view.findViewById(R.id.setback_value_add);

        mode_rlt.setOnClickListener(this);
        setback_state_rlt.setOnClickListener(this);
        tempUnit_rlt.setOnClickListener(this);
        setpoing_state_rlt.setOnClickListener(this);
        setpoing_value_rlt.setOnClickListener(this);
        value_reduce_iv.setOnClickListener(this);
        value_add_iv.setOnClickListener(this);
        // Called last, so every view that updateAssocDevice writes to has already been looked up.
        updateAssocDevice();

    }

    /**
     * Invoked by the event bus this fragment registered with, on the main thread, whenever
     * associated devices change; it refreshes the screen from the caches.
     */
    public void onEventMainThread(K1AssocDeviceEvent event) {
        updateAssocDevice();
    }

    /**
     * Re-reads both caches on each call, so kSensor and k1DeviceListCache always refer to
     * SystemUy's current objects.
     */
    private void updateAssocDevice() {
        // K1中控需要修改的
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();

        // K1中控，一个控制单元有多少设备挂载在上面
        if (deviceName == null) {
            // With zero or one node, the controller's own name is shown; with more, the sensor's
            // user name is shown. onBack uses the same test to decide whether to rename the
            // controller.
            if (k1DeviceListCache.getmDevNodeslist().size() <= 1) { // 只有一个
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            } else { // 在一个单元中 传感器的名字
                access_name_ed.setText(kSensor.getUserName());
            }
        }

        // The group id indexes the where array off by one: gid 3 shows where[2], while gid 0 shows
        // the default-group string instead.
        Integer k1dcgid = Integer.valueOf(k1DeviceListCache.getmGid());
        String[] where = this.getResources().getStringArray(com.module.base.R.array.where);
        if (k1dcgid >= 1) {
            where_tv.setText(where[k1dcgid - 1]);
        }

        if (k1dcgid == 0) {
            where_tv.setText(this.getString(com.module.base.R.string.k1_group_default));
        }

        // Only function types SF and SM change the title and hint, to the flood and smoke strings;
        // any other type keeps the title set in initActionTitle and the hint from the layout.
        String functype = kSensor.getFuncType();
        if (functype != null && functype.equals("SF")) {
            titleName.setText(this.getString(com.module.base.R.string.k1_flood));
            access_name_ed.setHint(this.getString(com.module.base.R.string.k1_flood));
        } else if (functype != null && functype.equals("SM")) {
            titleName.setText(this.getString(com.module.base.R.string.k1_smoke));
            access_name_ed.setHint(this.getString(com.module.base.R.string.k1_smoke));
        }

    }

    private FragmentManager ftm;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.access_name_ed_delate:
                access_name_ed.setText("");
                break;
            case R.id.access_name_ed_editx:
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                // Puts the cursor after the last character, so typing appends to the existing
                // name.
                access_name_ed.setSelection(access_name_ed.getText().length());

                ((InputMethodManager) access_name_ed
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(access_name_ed, 0);
                break;
            // Tapping empty space runs the same steps as the Done key: focus leaves the name field
            // and the keyboard is hidden.
            case R.id.back_lyt:
                // 隐藏键盘
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();

                ((InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
                break;
            case R.id.where_rl:
                // Saved so that when this fragment's view is rebuilt on return, updateAssocDevice
                // does not overwrite the unsaved name.
                deviceName = access_name_ed.getText().toString();

                // Replaces this fragment in content_frame and adds the change to the back stack,
                // so going back returns here through a fresh onCreateView.
                FragmentTransaction ftm = getFragmentManager()
                        .beginTransaction();
                k1ACWhereFragment access_where_fragment = new k1ACWhereFragment();

                Bundle bundle = new Bundle();
                bundle.putString("flag", "0");
                access_where_fragment.setArguments(bundle);
                ftm.replace(R.id.content_frame, access_where_fragment);
                ftm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ftm.addToBackStack(null);
                ftm.commit();
                break;

            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;

            default:
                break;
        }

    }

    /**
     * Hides the keyboard, sends any renames, pops the back stack, and then hands back handling to
     * the base class.
     */
    @Override
    public boolean onBack() {

        ((InputMethodManager) access_name_ed.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                access_name_ed.getWindowToken(), 0);

        String name = access_name_ed.getText().toString();

        // The controller is renamed only in the single-node case, matching what updateAssocDevice
        // put in the field.
        if (k1DeviceListCache.getmDevNodeslist().size() <= 1) { // k1设备情况下
            // K1设备的名字是否有改变
            String oldName = k1DeviceListCache.getmDevName();
            // Example: the controller is named A and the field now reads B, so a JSON object with
            // DevId, DevName B and GID is built; unchanged text sends nothing.
            if (name != null && !name.equals(oldName)) {
                // 控制器改变
                JSONObject jsonob = new JSONObject();
                try {
                    jsonob.put("DevId", k1DeviceListCache.getmDeviceId());
                    jsonob.put("DevName", name); // 新控制器名称
                    jsonob.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 先把控制器本地的名称改了
                k1DeviceListCache.setmDevName(name);
                Map<String, List<K1DeviceListCache>> map = SystemUy
                        .getK1DeviceList();
                List<K1DeviceListCache> mK1DeviceListCaches = null;
                mK1DeviceListCaches = map.get(SystemUy.GROUP_INDEX);
                for (int i = 0; i < mK1DeviceListCaches.size(); i++) {
                    if (mK1DeviceListCaches.get(i).getmDeviceId()
                            .equals(k1DeviceListCache.getmDeviceId())) {
                        mK1DeviceListCaches.set(i, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(map);
                sendSetDeviceGroup(jsonob);
            }

        }


        // The sensor is compared in every case, so with one node a single edit can trigger both a
        // controller update and a node update.
        if (!kSensor.getUserName().equals(name)) {
            JSONObject obk1d = new JSONObject();
            try {
                obk1d.put("UUID", kSensor.getUid());
                obk1d.put("UserName", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent as a one-element array holding one UUID/UserName object.
            JSONArray jsaK1D = new JSONArray();
            jsaK1D.put(obk1d);
            sendSetUpdateNodes(jsaK1D);
        }
        // The pop happens before super.onBack, so this fragment leaves the stack whatever the base
        // class returns.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
