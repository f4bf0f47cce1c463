/*
 * Shows and edits the name and location group of one water or smoke sensor, read from the SystemUy
 * caches, and sends any rename when the user leaves. onCreateView sets up the host activity's
 * action bar, wires the name field and the location row, then fills them through
 * updateAssocDevice; each K1AssocDeviceEvent from the event bus runs that refresh again. Tapping
 * the location row saves the typed name in deviceName and opens k1ACWhereFragment. onBack compares
 * the typed name with the cached names, sends a device update, a node update or both, and pops the
 * back stack. The fragment registers with the event bus in onCreate and unregisters in onDestroy.
 */
package com.selnevik.k1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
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

public class K1WaterDetectorSettingFragment extends K1BaseFragment implements View.OnClickListener {

    private View view;
    private RelativeLayout where_rl;
    private TextView where_tv;
    private K1DeviceListCache k1DeviceListCache;
    private K1Sensor kSensor;
    private FragmentManager ftm;
    private LinearLayout back_lyt;
    private ImageView access_name_ed_delete;
    private ImageView access_name_ed_editx;
    private EditText access_name_ed;
    /**
     * Stays null until the location row is tapped. After that it holds the typed name and stops
     * updateAssocDevice from overwriting the field when the view is rebuilt.
     */
    private String deviceName = null;
    private ImageButton actionBack;
    private TextView titleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here lets onEventMainThread receive K1AssocDeviceEvent for the whole life of
        // the fragment, until onDestroy unregisters it.
        EventBusFactory.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field is also used later to get the window token for hiding the keyboard.
        view = inflater.inflate(R.layout.k1_fragment_water_detector_setting, null);
        // This must run before initView, because initView calls updateAssocDevice, which calls
        // titleName.setText; titleName is only assigned here.
        initActionTitle();
        initView();
        ftm = getActivity().getSupportFragmentManager();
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
        // These views belong to the host activity, not to this layout. The back button is routed
        // through onClick to onBack.
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        titleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(com.module.base.R.string.tv_add_accessory_smokealarmi);
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        ImageButton actionMore = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionMore.setVisibility(View.GONE);
    }

    private void initView() {
        back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
        access_name_ed_delete = (ImageView) view.findViewById(R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView) view.findViewById(R.id.access_name_ed_editx);
        ByteLimitWatcher watcher = new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(watcher);
        //给EditText设置完成点击事件
        access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moving focus to back_lyt takes focus off the name field, so its focus listener
                // swaps the delete icon back to the edit icon. Returning false lets the default
                // Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) { //点击了键盘的完成按钮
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
        //为EditText设置焦点改变事件
        access_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon is shown only while the field is being edited, and the edit icon
                // only while it is not.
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
        // The field starts without focus, so the edit icon is shown first.
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setVisibility(View.GONE);
        where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
        where_rl.setOnClickListener(this);
        RelativeLayout volumeSettingRL = (RelativeLayout) view.findViewById(R.id.rl_volume_setting);
        volumeSettingRL.setVisibility(View.GONE);
        updateAssocDevice();
    }

    public void onEventMainThread(K1AssocDeviceEvent event) {
        // When the base class flag is off, the event is ignored and the cached data is not
        // reloaded.
        if (!isCheckFlag()) {
            return;
        }
        updateAssocDevice();
    }

    private void updateAssocDevice() {
        // Both caches are read again on every refresh, so onBack always compares against the
        // latest objects.
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();
        //设备名称
        if (deviceName == null) {
            // The device name is used when the device has at most one node; otherwise the sensor's
            // own user name is used. For example, a list of size 1 shows getmDevName(), and a list
            // of size 3 shows kSensor.getUserName().
            if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            } else {
                access_name_ed.setText(kSensor.getUserName());
            }
        }
        String[] where = getResources().getStringArray(com.module.base.R.array.where);
        // The group id is stored as a string, and Integer.valueOf throws if it is not numeric. A
        // gid of 3 shows where[2], a gid of 0 shows the default group text, and a negative gid
        // leaves the text unchanged.
        int gid = Integer.valueOf(k1DeviceListCache.getmGid());
        if (gid >= 1) {
            where_tv.setText(where[gid - 1]);

        }
        if (gid == 0) {
            where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        }
        // "SF" shows the flood title and hint, and "SM" shows the smoke title and hint. Any other
        // value, or null, keeps the title set in initActionTitle.
        String ftype = kSensor.getFuncType();
        if (ftype != null && ftype.equals("SF")) {
            titleName.setText(getString(com.module.base.R.string.k1_flood));
            access_name_ed.setHint(getString(com.module.base.R.string.k1_flood));
        } else if (ftype != null && ftype.equals("SM")) {
            titleName.setText(getString(com.module.base.R.string.k1_smoke));
            access_name_ed.setHint(getString(com.module.base.R.string.k1_smoke));
        }

    }


    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.where_rl:
                // The typed name is saved before the view is replaced, so it survives the trip to
                // the location picker. The picker receives "flag" set to "0".
                deviceName = access_name_ed.getText().toString();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                k1ACWhereFragment k1ACWhereFragment = new k1ACWhereFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flag", "0");
                k1ACWhereFragment.setArguments(bundle);
                ft.replace(R.id.content_frame, k1ACWhereFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.back_lyt:
                // This does the same as the keyboard's Done action: it moves focus off the name
                // field and hides the keyboard.
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);

                back_lyt.requestFocus();
                back_lyt.findFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
                break;
            case R.id.access_name_ed_delate:
                access_name_ed.setText("");
                break;
            case R.id.access_name_ed_editx:
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);

                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                // The cursor goes to the end of the existing text before the keyboard is shown.
                access_name_ed.setSelection(access_name_ed.getText().length());
                imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(access_name_ed, 0);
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
        // The keyboard is hidden before leaving, using the name field's own window token.
        InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder windowToken = access_name_ed.getWindowToken();
        imm.hideSoftInputFromWindow(windowToken, 0);
        String name = access_name_ed.getText().toString();
        // A device-level rename follows the same rule as the display in updateAssocDevice: it
        // happens only when the device has at most one node. The payload carries DevId, DevName
        // and GID. The cached object is updated, the entry with the same device id in the
        // GROUP_INDEX list is replaced, and the map is written back before sending.
        if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
            String devName = k1DeviceListCache.getmDevName();
            if (name != null && !name.equals(devName)) {
                JSONObject sendGroup = new JSONObject();
                try {
                    sendGroup.put("DevId", k1DeviceListCache.getmDeviceId());
                    sendGroup.put("DevName", name);
                    sendGroup.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                k1DeviceListCache.setmDevName(name);
                Map<String, List<K1DeviceListCache>> k1DeviceList = SystemUy.getK1DeviceList();
                List<K1DeviceListCache> k1DeviceListCaches = k1DeviceList.get(SystemUy.GROUP_INDEX);
                for (int i = 0; i < k1DeviceListCaches.size(); i++) {
                    if (k1DeviceListCaches.get(i).getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
                        k1DeviceListCaches.set(i, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(k1DeviceList);
                sendSetDeviceGroup(sendGroup);
            }

        }
        // This node-level rename check is separate from the branch above, so a single-node device
        // with a changed name can send both messages. The payload is an array holding one object
        // with UUID and UserName.
        if (!kSensor.getUserName().equals(name)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("UUID", kSensor.getUid());
                jsonObject.put("UserName", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            sendSetUpdateNodes(jsonArray);
        }
        // The screen is popped first, and then the base class result is returned.
        getFragmentManager().popBackStack();
        return super.onBack();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so no events reach the fragment after it is
        // destroyed.
        EventBusFactory.getInstance().unregister(this);
    }
}
