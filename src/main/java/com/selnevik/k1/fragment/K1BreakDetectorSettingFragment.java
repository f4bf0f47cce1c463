/*
 * Shows and edits the settings of one accessory: its display name, its location group and a
 * three-level sensitivity. On load, updateAssocDevice fills the screen from the cached device and
 * sensor held by SystemUy. Picking a sensitivity sends an attribute update and shows a blocking
 * wait dialog. When a K1AssocDeviceEvent arrives, onEventMainThread reloads the screen and closes
 * that dialog. Leaving through onBack sends any name change at device level, sensor level or both,
 * then pops the back stack. The fragment registers with the event bus in onCreate and unregisters
 * in onDestroy, so events reach it only during that span.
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
import com.selnevik.custom.view.StateVolumeView;
import com.selnevik.custom.view.VolumeStateInterface;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K1BreakDetectorSettingFragment extends K1BaseFragment implements
        View.OnClickListener, VolumeStateInterface {
    private View view;
    private ImageButton actionBack;
    private ImageView access_name_ed_editx, access_name_ed_delete;
    private TextView titleName;
    private RelativeLayout where_rl;
    private K1DeviceListCache k1DeviceListCache;
    private K1Sensor kSensor;
    private Dialog build;
    private FragmentManager ftm;
    private LinearLayout back_lyt;
    /**
     * Stays null until the location row is tapped; once set, updateAssocDevice no longer
     * overwrites the name field, so a name typed before visiting the location screen survives the
     * return.
     */
    private String deviceName = null;
    private EditText access_name_ed;
    private TextView where_tv;

    StateVolumeView mVolumeStateView;
    TextView mVolumeStateText;
    RelativeLayout volumeRl, volumeStateRl;
    private String[] mVolumeStateStrs;

    /**
     * Starts as 3 and is passed to setStateNum in initView before updateAssocDevice reuses the
     * field for the raw sensitivity value read from the cache.
     */
    private int mVolumeStateNum = 3;
    /**
     * State indexes 0, 1 and 2, which line up with the three entries of mVolumeStateStrs.
     */
    private int[] mVolumeStates = new int[]{0, 1, 2};
    /**
     * True while the sensitivity picker row is collapsed; the rl_volume_setting click flips it
     * each time.
     */
    boolean isVolumeHide = true;
    private String mCommonSensitivity;
    // 0:low
    // 1:medium
    // 2:high
    private int mCommonSensitivityNumber = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before any event can be delivered; the matching unregister in onDestroy keeps
        // onEventMainThread from running on a dead view.
        EventBusFactory.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_water_detector_setting, null);
        initActionTitle();
        // initView must run after inflation because it looks up views in view, and its final call
        // to updateAssocDevice fills those views.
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

    /**
     * The title bar belongs to the activity, so its views are looked up on getActivity() and not
     * on this fragment's layout; the back button is routed to onClick and from there to onBack.
     */
    private void initActionTitle() {
        showActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        titleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(com.module.base.R.string.k1_itemname_glass);
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        ImageButton rightBtn = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        rightBtn.setVisibility(View.GONE);
    }

    private void initView() {
        // access name
        back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
        back_lyt.setOnClickListener(this);
        access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
        access_name_ed_delete = (ImageView) view.findViewById(R.id.access_name_ed_delate);
        access_name_ed_editx = (ImageView) view.findViewById(R.id.access_name_ed_editx);
        ByteLimitWatcher mTextWatcher = new ByteLimitWatcher(access_name_ed);
        access_name_ed.addTextChangedListener(mTextWatcher);
        access_name_ed
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // On Done, focus moves to back_lyt so the focus listener swaps the delete
                        // icon back to the edit icon, then the keyboard is hidden; returning false
                        // lets the default Done handling still run.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            back_lyt.setFocusable(true);
                            back_lyt.setFocusableInTouchMode(true);
                            back_lyt.requestFocus();
                            back_lyt.findFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(),
                                    0);
                        }
                        return false;
                    }
                });
        // Only the focused field shows the clear icon; without focus it shows the edit icon
        // instead.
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

        // where
        where_tv = (TextView) view.findViewById(R.id.where_tv);
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        // whether display the delete icon and edit button
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setVisibility(View.GONE);

        where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
        where_rl.setOnClickListener(this);

        String titleName = getString(com.module.base.R.string.k1_itemname_glass);
        access_name_ed.setHint(titleName);

        // sensitivity
        mVolumeStateStrs = new String[]{getString(com.module.base.R.string.k1_ac_group_motion_low),
                getString(com.module.base.R.string.k1_ac_group_motion_medium),
                getString(com.module.base.R.string.k1_ac_group_motion_high)};
        // These labels go to the picker view itself and differ only in the middle entry;
        // mVolumeStateStrs is used for the summary text row.
        String[] volumeStrCue = new String[]{getString(com.module.base.R.string.k1_ac_group_motion_low),
                getString(com.module.base.R.string.pt180_set_motion_recommemd),
                getString(com.module.base.R.string.k1_ac_group_motion_high)};

        volumeRl = (RelativeLayout) view.findViewById(R.id.rl_volume_setting);
        volumeRl.setOnClickListener(this);
        mVolumeStateText = (TextView) view.findViewById(R.id.text_voluem_state);
        volumeStateRl = (RelativeLayout) view.findViewById(R.id.rl_volume_state);
        mVolumeStateView = (StateVolumeView) view.findViewById(R.id.image_volume_state);
        mVolumeStateView.setStateNum(mVolumeStateNum);
        mVolumeStateView.setStateStrs(volumeStrCue);
        // Passes this fragment as the VolumeStateInterface whose onPickCallBack handles a picked
        // state.
        mVolumeStateView.setContext(this);
        mVolumeStateView.setStates(mVolumeStates);

        updateAssocDevice();
    }

    /**
     * Runs on the main thread; when isCheckFlag() is false the event is ignored and any open wait
     * dialog stays up.
     */
    public void onEventMainThread(K1AssocDeviceEvent arg) {
        if (!isCheckFlag()) {
            return;
        }
        updateAssocDevice();
        if (build != null) {
            build.dismiss();
            build = null;
        }
    }

    /**
     * Rebuilds the screen from the SystemUy caches; onEventMainThread calls it again, so it must
     * tolerate being run more than once.
     */
    private void updateAssocDevice() {
        k1DeviceListCache = SystemUy.getK1AccessChache();
        kSensor = SystemUy.getK1DevNodeChache();
        if (deviceName == null) {
            // A device with at most one node shows the device name, otherwise the sensor's user
            // name; onBack uses the same test to decide whether to rename the device.
            if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
                access_name_ed.setText(k1DeviceListCache.getmDevName());
            } else {
                access_name_ed.setText(kSensor.getUserName());
            }
        }
        // The group id is 1-based into the where array, so "3" shows group[2] and "0" shows the
        // default label; a negative id leaves the text unchanged, and a non-numeric id throws
        // NumberFormatException.
        int position = Integer.valueOf(k1DeviceListCache.getmGid());
        String[] group = getResources().getStringArray(com.module.base.R.array.where);
        if (position >= 1) {
            where_tv.setText(group[position - 1]);
        }
        if (position == 0) {
            where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        }

        // If the cache holds no sensitivity, the value from an earlier call is kept.
        if (k1DeviceListCache.getmCommonSensitivity() != null) {
            mCommonSensitivity = k1DeviceListCache.getmCommonSensitivity().trim();
        }

        if (mCommonSensitivity != null && !mCommonSensitivity.equals("")) {
            // Raw values up to 3 map to low, 4 to 6 map to medium, and above 6 map to high. The
            // values 3, 6 and 9 sent by onPickCallBack land on indexes 0, 1 and 2.
            mVolumeStateNum = Integer.valueOf(mCommonSensitivity);
            // For example, a cached "5" is neither 3 or below nor above 6, so it gives index 1,
            // the medium label.
            if (mVolumeStateNum <= 3) {
                mCommonSensitivityNumber = 0;
            } else if (mVolumeStateNum > 6) {
                mCommonSensitivityNumber = 2;
            } else {
                mCommonSensitivityNumber = 1;
            }
            mVolumeStateText.setText(mVolumeStateStrs[mCommonSensitivityNumber].toString());
            mVolumeStateView.setVolumeState(mCommonSensitivityNumber);
        } else {
            // With no usable value, the current index is shown, which is 1 (medium) on a first
            // load.
            mVolumeStateText.setText(mVolumeStateStrs[mCommonSensitivityNumber].toString());
            mVolumeStateView.setVolumeState(mCommonSensitivityNumber);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.access_name_ed_delate:
                access_name_ed.setText("");
                break;
            case R.id.access_name_ed_editx:
                // The edit icon focuses the field, puts the cursor after the last character and
                // opens the keyboard.
                access_name_ed.setFocusable(true);
                access_name_ed.setFocusableInTouchMode(true);
                access_name_ed.requestFocus();
                access_name_ed.findFocus();
                access_name_ed.setSelection(access_name_ed.getText().length());
                InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(access_name_ed, 0);
                break;
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            // Tapping the background takes focus away from the name field, which restores the edit
            // icon, and then hides the keyboard.
            case R.id.back_lyt:
                back_lyt.setFocusable(true);
                back_lyt.setFocusableInTouchMode(true);
                back_lyt.requestFocus();
                back_lyt.findFocus();
                InputMethodManager imm1 = (InputMethodManager) getActivity().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            case R.id.rl_volume_setting:
                if(this.isVolumeHide){
                    volumeStateRl.setVisibility(View.VISIBLE);
                    this.isVolumeHide = false;
                }else {
                    volumeStateRl.setVisibility(View.GONE);
                    this.isVolumeHide = true;
                    // On collapse, the summary text is refreshed from the picker's current state,
                    // which is used as the index into mVolumeStateStrs.
                    mVolumeStateText.setText(mVolumeStateStrs[mVolumeStateView.getVolumeState()].toString());
                }
                break;
            case R.id.where_rl:
                // Saves the typed name before leaving, so that updateAssocDevice keeps it on
                // return.
                deviceName = access_name_ed.getText().toString();
                FragmentTransaction fm = getFragmentManager().beginTransaction();
                k1ACWhereFragment nextFragment = new k1ACWhereFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flag", "0");
                nextFragment.setArguments(bundle);
                fm.replace(R.id.content_frame, nextFragment);
                fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fm.addToBackStack(null);
                fm.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBack() {
        InputMethodManager imm1 = (InputMethodManager) access_name_ed.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
        String result = access_name_ed.getText().toString();
        // For a single-node device, the rename is made at device level: the JSON carries the
        // device id, the new name and the unchanged group id.
        if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
            String oldName = k1DeviceListCache.getmDevName();
            if (result != null && !result.equals(oldName)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("DevId", k1DeviceListCache.getmDeviceId());
                    json.put("DevName", result);
                    json.put("GID", k1DeviceListCache.getmGid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                k1DeviceListCache.setmDevName(result);
                Map<String, List<K1DeviceListCache>> map = SystemUy.getK1DeviceList();
                List<K1DeviceListCache> list = map.get(SystemUy.GROUP_INDEX);
                // Every entry in the GROUP_INDEX list with the same device id is replaced by the
                // renamed cache object, and the map is written back so other screens see the new
                // name.
                for (int i = 0; i < list.size(); i++) {
                    if ((list.get(i)).getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
                        list.set(i, k1DeviceListCache);
                    }
                }
                SystemUy.putK1DeviceList(map);
                sendSetDeviceGroup(json);
            }
        }

        // The sensor-level rename is checked on its own, so a single-node device whose name
        // changed can send both requests.
        if (!kSensor.getUserName().equals(result)) {
            JSONObject json1 = new JSONObject();
            try {
                json1.put("UUID", kSensor.getUid());
                json1.put("UserName", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArry = new JSONArray();
            jsonArry.put(json1);
            sendSetUpdateNodes(jsonArry);
        }
        // Pops before calling super.onBack.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Opens a full-screen wait dialog that cannot be cancelled by touching outside, after closing
     * any earlier one; its cancel button is hidden, so only onEventMainThread closes it.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
            build = null;
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dislog = build.getWindow();
        dislog.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dislog.setContentView(R.layout.selnevik_dialog_later);
        build.setCanceledOnTouchOutside(false);
        final Button button_wifi_CANCEL = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        button_wifi_CANCEL.setVisibility(View.GONE);
    }

    /**
     * str is a picker index: "0" is sent as "3", "2" as "9" and anything else as "6". Fed back
     * through updateAssocDevice, "9" is above 6 and lands on index 2.
     */
    @Override
    public void onPickCallBack(String str) {
        showBuild();
        try {
            JSONArray jsonArry = new JSONArray();
            // Without a sensitivity attribute id, an empty array is still sent and the wait dialog
            // still opens.
            if (k1DeviceListCache.getmCommonSensitivityID() != null) {
                JSONObject json = new JSONObject();
                json.put("AttrID", k1DeviceListCache.getmCommonSensitivityID());
                if (str.equals("0")) {
                    json.put("AttrValue", "3");
                } else if (str.equals("2")) {
                    json.put("AttrValue", "9");
                } else {
                    json.put("AttrValue", "6");
                }
                jsonArry.put(json);
            }
            // The summary text is updated right away from the index, before any reply arrives.
            mVolumeStateText.setText(mVolumeStateStrs[Integer.valueOf(str)].toString());
            sendSetUpdateAttrs(jsonArry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
