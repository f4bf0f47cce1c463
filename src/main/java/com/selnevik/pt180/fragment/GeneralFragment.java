/*
 * Shows general device settings: an editable device nickname and an indicator-light switch. The
 * switch reflects values held in the memory cache under gid-prefixed keys. It refreshes on resume
 * and on every ResponseMessageEvent from the event bus, which the fragment joins in onCreate and
 * leaves in onDestroy. Toggling the switch sends a light command whose form depends on
 * PT180MainActivity.IS_PT180_H. Pressing back with a changed, non-empty name sends it to the
 * device before leaving. The local account copies are renamed only once the server accepts the
 * change.
 */
package com.selnevik.pt180.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFragment extends SettingBaseFragment {
    private static final Log LOG = Log.getLog();
    private View view;
    private ImageView edit_iv,delete_iv;
    private FragmentManager ftm;
    private EditText deviceUsername;
    private boolean isNightvision = true;
    private SwitchButton mIndicatorLightSwitchBtn;
    private String gid, nickName , pirMode, mtimeZone;
    /**
     * The isIndicatorLight field is a guard. While updateViewDevice sets the switch from the cache
     * it holds false, so the switch listener does not echo the cached value back to the device.
     */
    private boolean isIndicatorLight = true, isAlarmUpdate = false, isAlarm;
    private ImageButton actionok;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pt180_fragment_general_1, null);
        gid = getCache().getGid();
        // The activity's support fragment manager is used, so back navigation pops the activity's
        // back stack.
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        hideMainBottom();
        initView();
        // The light state is requested at view creation. The switch itself only moves once
        // updateViewDevice reads the cache.
        sendGetIndicatorLightMode();
        return view;
    }

    @SuppressWarnings("deprecation")
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout topLayout = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        topLayout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        ImageButton actionMenuBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView tv_name = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        tv_name.setText(com.module.base.R.string.pt180_set_general);
        tv_name.setTextColor(getResources().getColor(R.color.color_1C2229));
        tv_name.setOnClickListener(this);
        tv_name.setVisibility(View.VISIBLE);
        actionMenuBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        actionMenuBack.setOnClickListener(this);
        tv_name.setVisibility(View.VISIBLE);
    }

    private void initView() {
        final RelativeLayout general_ly = (RelativeLayout) view.findViewById(R.id.general_ly);
        deviceUsername = (EditText) view.findViewById(R.id.device_username);
        // Two watchers act on this field: this ByteLimitWatcher and the watcher field, which calls
        // SystemUtility.limitEditTextSize on each change.
        ByteLimitWatcher blw = new ByteLimitWatcher(deviceUsername);
        deviceUsername.addTextChangedListener(blw);
        deviceUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE. Moving focus to the container takes it from the
                // name field, whose focus listener then runs showEdit(false).
                if(actionId==6){
                    general_ly.setFocusable(true);
                    general_ly.setFocusableInTouchMode(true);
                    general_ly.requestFocus();
                    general_ly.findFocus();
                    //获得输入法管理器
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    //隐藏输入法
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                    // Returning false lets the system go on with its own handling of the Done
                    // action.
                    return false;
                }
                return false;
            }
        });
        mIndicatorLightSwitchBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);
        edit_iv = (ImageView) view.findViewById(R.id.imageView1);
        edit_iv.setColorFilter(getResources().getColor(R.color.textcolot));
        delete_iv = (ImageView) view.findViewById(R.id.general_delete_iv);
        // Without an account the field starts empty, and nickName stays null.
        Account account = mApp.getAccount();
        if (account != null) {
            nickName = account.getNickName();
            deviceUsername.setText(nickName);
        }
        isAlarm = mApp.getCache().isAlarmPT180();
        isAlarmUpdate = true;
        mIndicatorLightSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!isIndicatorLight) {
                    return;
                }
                if (isChecked) {
                    // The non-H model takes the state as the string "0" or "1". The H model takes
                    // the int 0 or 1.
                    if (!PT180MainActivity.IS_PT180_H) {
                        sendSetIndicatorLightMode("1");
                    } else {
                        sendSetIndicatorLightMode_H(1);
                    }
                } else {
                    if (!PT180MainActivity.IS_PT180_H) {
                        sendSetIndicatorLightMode("0");
                    } else {
                        sendSetIndicatorLightMode_H(0);
                    }
                }
            }
        });
        deviceUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showEdit(hasFocus);
            }
        });
        // Added after the ByteLimitWatcher, so both watchers run on each edit.
        deviceUsername.addTextChangedListener(watcher);
        edit_iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //获得输入法管理器
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggling rather than showing, so a second tap while the keyboard is up may hide
                // it. The edit/delete icons still switch to edit mode.
                imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
                showEdit(true);
            }
        });
        delete_iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deviceUsername.setText("");
            }
        });
    }
    
    /**
     * Switches between edit mode and view mode. Edit mode focuses the field, puts the cursor at
     * the end, swaps the pencil for the clear icon and opens the keyboard. View mode does the
     * reverse.
     */
    private void showEdit(boolean hasFocus) {
        //获得输入法管理器
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            deviceUsername.requestFocus();
            deviceUsername.findFocus();
            deviceUsername.setSelection(deviceUsername.getText().length());
            edit_iv.setVisibility(View.GONE);
            delete_iv.setVisibility(View.VISIBLE);
            //弹出输入法
            imm.showSoftInput(deviceUsername, 0);
        } else {      
            //隐藏输入法
            imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(),0);
            deviceUsername.clearFocus();
            edit_iv.setVisibility(View.VISIBLE);
            delete_iv.setVisibility(View.GONE);
        }
    };

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SystemUtility.limitEditTextSize(deviceUsername);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        //获得输入法管理器
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
            String username = deviceUsername.getText().toString();
            // An empty name makes the back press do nothing, so the user stays on the screen until
            // a name is entered.
            if(username == null || username.isEmpty()) {
                return;
            }
            Account a = mApp.getAccount();
            if(a != null && username.equals(a.getNickName())) {
                //判断名称有没有修改，没有修改的话直接回退
                imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(),0);
                ftm.popBackStack();
                return;
            } else {
                // The new name is sent to the device. The local Account and the AccountManager
                // entry are updated only once the server accepts it.
                if (username != null && a != null) {
                    try {
                        // The request is only started here. The fragment is popped right after,
                        // without waiting for the reply.
                        SystemUtility.deviceNikeName(username, gid, new OnCallbackListener() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                a.setNickName(username);
                                // Both the account held by the app and the AccountManager entry
                                // for the same gid are renamed, so later screens see the new name.
                                MainApplication.AccountManager.getAccount(a.getGid()).setNickName(username);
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
            //隐藏输入法
            imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(),0);
            ftm.popBackStack();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The switch is refreshed from the cache each time the screen comes back into view.
        updateViewDevice();
    }

    /**
     * Each ResponseMessageEvent delivered through the bus re-reads the cached values into the
     * switch.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        updateViewDevice();
    }

    private void updateViewDevice() {
        //根据缓存更新指示灯开关和时区
        if (!PT180MainActivity.IS_PT180_H) {
            pirMode = mMemoryCache.get(gid + "led_enable");
            // The guard is dropped around setChecked and then restored. A value other than "0" or
            // "1" leaves the switch where it was.
            isIndicatorLight = false;
            if (pirMode.equals("0")) {
                mIndicatorLightSwitchBtn.setChecked(false);
            } else if (pirMode.equals("1")) {
                mIndicatorLightSwitchBtn.setChecked(true);
            }
            isIndicatorLight = true;
            // The time zone is only stored in a field. Nothing on this screen displays it.
            mtimeZone = getMemoryCache().get(gid + "timezone");
        } else {
            // The H model keeps the same two settings under different keys: led_sw instead of
            // led_enable and tz_name instead of timezone.
            pirMode = mMemoryCache.get(gid + "led_sw");
            isIndicatorLight = false;
            if (pirMode.equals("0")) {
                mIndicatorLightSwitchBtn.setChecked(false);
            } else if (pirMode.equals("1")) {
                mIndicatorLightSwitchBtn.setChecked(true);
            }
            isIndicatorLight = true;
            mtimeZone = getMemoryCache().get(gid + "tz_name");
        }
    }

    public void onEvent(EventMessage event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate, so events stop reaching
        // this fragment after it is destroyed.
        EventBusFactory.getInstance().unregister(this);
    }
    
}
