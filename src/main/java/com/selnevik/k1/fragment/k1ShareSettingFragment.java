/*
 * Settings screen for the current device, where the user renames it and switches push
 * notifications on or off. When the view is built, sendGetPsbInfo asks the server for the stored
 * notify setting, and Response applies the reply to the switch. While Response does this,
 * settingFromServer is raised so that the switch listener does not show the tip dialog. onResume
 * fills the name field from the account. Leaving through onBack (directly or through the toolbar
 * back button) sends a non-empty name as the new nickname, saves the switch value to the cache and
 * the server, then shows the main fragment.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.os.Bundle;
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
import android.widget.TextView;

import com.base.database.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.db20.inter.PushMessCallback;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The toolbar back button is routed to this class as its click listener, so onClick sends it to
 * onBack.
 */
public class k1ShareSettingFragment extends K1BaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private ImageButton actionBack;
    private ImageView access_name_ed_editx;
    private ImageView access_name_ed_delete;
    private EditText device_name_ed;
    private SwitchButton armdisarm_swichBtn;
    private LinearLayout general_ly;
    private View view;
    /**
     * Set in onBack from the cached system_info JSON; it stays null if that entry is missing or
     * cannot be parsed.
     */
    private String timezone;
    /**
     * True only while Response is setting the switch, so onCheckedChanged can tell a server-driven
     * change from a user tap.
     */
    private boolean settingFromServer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendGetDeviceInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in a field because later code looks up children through it and uses its
        // window token to hide the keyboard.
        view = inflater.inflate(R.layout.k1_fragment_set_share, null);
        // Views are bound before the request is sent because Response writes to armdisarm_swichBtn
        // when the reply arrives.
        itinView();
        sendGetPsbInfo();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is refilled from the account each time the fragment resumes, so text the user
        // typed but did not save is replaced.
        Account account = mApp.getAccount();
        device_name_ed.setText(account.getNickName());
    }

    private void initActionTitle() {
        // The toolbar belongs to the activity, not to this layout, so its views are looked up
        // through getActivity().
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.k1_setting);
        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);
        ImageButton addDevice = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        addDevice.setVisibility(View.GONE);
    }

    private void itinView() {
        general_ly = (LinearLayout) view
                .findViewById(R.id.general_ly);
        general_ly.setOnClickListener(this);
        device_name_ed = (EditText) view.findViewById(R.id.device_name_ed);
        access_name_ed_editx = (ImageView) view.findViewById(R.id.device_name_ed_editx);
        access_name_ed_delete = (ImageView) view.findViewById(R.id.device_name_ed_delate);
        // Starting state is the edit icon shown and the clear icon hidden; the focus listener
        // below swaps them when the field gains or loses focus.
        access_name_ed_delete.setVisibility(View.GONE);
        access_name_ed_editx.setVisibility(View.VISIBLE);
        access_name_ed_delete.setOnClickListener(this);
        access_name_ed_editx.setOnClickListener(this);
        device_name_ed = (EditText) view.findViewById(R.id.device_name_ed);
        ByteLimitWatcher  byteLimitWatcher = new ByteLimitWatcher(device_name_ed);
        device_name_ed.addTextChangedListener(byteLimitWatcher);
        // The hint depends on whether the cached gid is a K1 device, so the same screen serves
        // both device types.
        if (SystemUtility.isK1Device(mApp.getCache().getGid())){
            device_name_ed.setHint(getString(R.string.k1_set_general_device_name));
        } else {
            device_name_ed.setHint(getString(R.string.k2_set_general_device_name));
        }

        device_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, focus moves to the background layout so the name field loses focus,
                // which restores the edit icon, and the keyboard is hidden. Returning false leaves
                // the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    general_ly.setFocusable(true);
                    general_ly.setFocusableInTouchMode(true);
                    general_ly.requestFocus();
                    general_ly.findFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        device_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {//获焦
                    access_name_ed_delete.setVisibility(View.VISIBLE);//显示 "x"
                    access_name_ed_editx.setVisibility(View.GONE);//隐藏"lock"
                } else {///失去焦点，隐藏‘x’显示'lock'
                    access_name_ed_delete.setVisibility(View.GONE);
                    access_name_ed_editx.setVisibility(View.VISIBLE);
                }
            }
        });
        armdisarm_swichBtn = (SwitchButton) view.findViewById(R.id.armdisarmSwitchBtn);
        armdisarm_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is set again to the reported state. The tip dialog appears only when
                // the switch turns on from a user tap; Response sets settingFromServer around its
                // own setChecked call.
                if (!isChecked) {
                    armdisarm_swichBtn.setChecked(false);
                } else {
                    armdisarm_swichBtn.setChecked(true);
                    if (!settingFromServer) {
                        showNotifvEnBuild();
                    }
                }
            }
        });
    }

    @Override
    public boolean onBack() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        String deviceName = device_name_ed.getText().toString();
        String gid = getCache().getGid();
        // system_info is cached as JSON under the gid followed by "system_info". A missing entry
        // skips parsing, and a parse error or a missing dev_timezone key is only printed.
        String system_info = mMemoryCache.get(gid + "system_info");
        try {
            if (null != system_info) {
                JSONObject info_obj = new JSONObject(system_info);
                timezone = info_obj.getString("dev_timezone");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The rename request is sent only for a non-empty name and a non-null account. On success
        // the account's nickname is updated in memory, which is what onResume reads; a failure is
        // ignored.
        if (null != deviceName && !deviceName.isEmpty()) {
            Account account = mApp.getAccount();
            if (null != account) {
                try {
                    SystemUtility.deviceNikeName(deviceName, account.getGid(), new OnCallbackListener() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            account.setNickName(deviceName);
                        }

                        @Override
                        public void onFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        imm.hideSoftInputFromWindow(device_name_ed.getWindowToken(), 0);
        // Navigation happens before the notify request is sent; the request is asynchronous and
        // its callbacks do nothing.
        startMainFragment("main");
        String mNotifvEn = "";
        // The switch state is encoded as "1" for on and "0" for off, the same values Response
        // reads from the server.
        if (armdisarm_swichBtn.isChecked()) {
            mNotifvEn = "1";
        } else {
            mNotifvEn = "0";
        }
        // The cache is written at once, whatever the server later answers.
        mApp.getCache().setDeviceNotifyEn(mApp.getCache().getGid(), mNotifvEn);
        SystemUtility.psbnotifyEn(mApp.getCache().getGid(), mNotifvEn, new PushMessCallback() {
            @Override
            public void pushMessSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }
        });
        return super.onBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_menuAndback:
                onBack();
                break;
            // The edit icon makes the field focusable, focuses it, puts the cursor after the last
            // character and opens the keyboard.
            case R.id.device_name_ed_editx:
                device_name_ed.setFocusable(true);
                device_name_ed.setFocusableInTouchMode(true);
                device_name_ed.requestFocus();
                device_name_ed.findFocus();
                device_name_ed.setSelection(device_name_ed.getText().length());
                InputMethodManager imm = (InputMethodManager) device_name_ed.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(device_name_ed, 0);
                break;
            case R.id.device_name_ed_delate:
                device_name_ed.setText("");
                break;
            case R.id.access_name_ed_delate:
                device_name_ed.setText("");
                break;
            // Tapping the background takes focus from the name field, which swaps the icons back
            // through the focus listener, and hides the keyboard.
            case R.id.general_ly:
                general_ly.setFocusable(true);
                general_ly.setFocusableInTouchMode(true);
                general_ly.requestFocus();
                general_ly.findFocus();
                InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    private void showNotifvEnBuild() {
        // Full-screen dialog that does not close on an outside touch; only its single button
        // dismisses it.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView alarmTitleTv = (TextView) dialog.findViewById(R.id.pushmsg_name);
        TextView alarmTime = (TextView) dialog.findViewById(R.id.pushmsg_time);
        alarmTitleTv.setVisibility(View.VISIBLE);
        alarmTime.setVisibility(View.GONE);
        alarmTitleTv.setText(getString(R.string.aw1_arm_disarm_dialog_tips));

        // The button with the cancel-style id is relabelled OK and used as the only way to close
        // the dialog.
        Button btn_sure = (Button) dialog.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        btn_sure.setText(mContext.getString(R.string.selnevik_ok));
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void sendGetPsbInfo(){
        // The URL is built from the cached username, password and gid, and the client uses the
        // SSLSocketFactory supplied by SystemUtility.
        String notifvEnUrl2 = SystemUtility.getPsbInfo2(mApp.getCache().getUsername(),mApp.getCache().getPassword(),mApp.getCache().getGid());
        SSLSocketFactory mMySSLSocketFactory = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(mMySSLSocketFactory);
        client.get(notifvEnUrl2, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A reply with no body is ignored. A failure reply that still carries a body is
                // parsed as well, so its status field is still read.
                if (bytes == null){ return; }
                // Bytes are decoded with the platform default charset.
                String response = new String(bytes);
                Response(response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null){
                    String response = new String(responseBody);
                    Response(response);
                }
            }
        });
    }



    /**
     * Reads the notify setting from a reply of the form {"status":..., "data":[{"notifyEn":...,
     * "deviceID":...}]}. Only the first data element is used, and only when its deviceID equals
     * the cached gid. Any missing key throws a JSONException, which is only printed. Example:
     * data[0] = {"notifyEn":"1","deviceID":<current gid>} turns the switch on without a dialog and
     * caches "1"; any notifyEn other than "1" turns it off.
     */
    private void Response(String response){
        try {
            JSONObject reObject = new JSONObject(response);
            String status = reObject.getString("status");

            // A status of "467" leaves the switch and the cache unchanged.
            if (status != null && status.equals("467")) {
                return;
            }
            JSONArray array = reObject.getJSONArray("data");
            int length = array.length();
            String currentGid = mApp.getCache().getGid();
            if (length == 0 ){  return; }
            // getString returns the element's text form, which is parsed again, so both an object
            // element and a JSON string element are accepted.
            String data = array.getString(0);
            JSONObject dataTwo = new JSONObject(data);
            String notifyEn = dataTwo.getString("notifyEn");
            String gid = dataTwo.getString("deviceID");
            if (gid.equals(currentGid)){
                settingFromServer = true;
                if (notifyEn.equals("1")){
                    armdisarm_swichBtn.setChecked(true);
                }else {
                    armdisarm_swichBtn.setChecked(false);
                }
                settingFromServer = false;
                mApp.getCache().setDeviceNotifyEn(mApp.getCache().getGid(), notifyEn);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
