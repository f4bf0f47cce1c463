/*
 * Shows and edits the settings of one device (`gid`): its nickname, a tamper switch and a
 * night-vision mode. `index` holds the night-vision mode: 0 is auto, 1 is on and 2 is off. Start
 * values come from the memory cache, read under `gid` plus a suffix, and from the account's
 * nickname. The right action button sends a rename request only when the name is non-empty and
 * changed, then sends the tamper and night-vision commands and shows a progress dialog in `build`.
 * A successful rename, or the one-second `HIDE_BUILD` message for an unchanged name, dismisses
 * that dialog and pops the back stack, while a `night_on` OK response writes `index` back to the
 * cache.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.RecvIOCtrlRESP;
import com.base.event.ResponseMessageEvent;
import com.base.utils.StatusBarUtils;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.db20.view.SetVideoQualityWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20GeneralFragment extends DB20SettingBaseFragment {
    private static final Log LOG = Log.getLog();
    /**
     * Message code for `handler`: it dismisses the progress dialog and pops the back stack.
     */
    private static final int HIDE_BUILD = 0;
    private FragmentManager ftm;
    private View view;
    private TextView actionCenterName;
    private EditText deviceUsername;
    private String name;
    private ImageView name_del;
    private boolean isNameEditable = false;
    private ImageView generalImageName;
    /**
     * "1" means tamper detection on; `updateTime` checks only for "1", so any other value leaves
     * the switch off. It stays "1" unless the cache holds a non-empty value.
     */
    private String tamp_en = "1";
    private SwitchButton tamp_sb;
    private String mtimeZone;
    private String night_vision;
    private TextView nightVisionValue;
    /**
     * Night-vision mode, 0..2. It is set from the cache or the popup, and it is the value sent on
     * save.
     */
    private int index;
    private SetVideoQualityWindow menuWindowQuality;
    private boolean batteryBool;
    private String batteryNum;

    /**
     * Maps the popup's three buttons to modes 0, 1 and 2 and refreshes the label. Nothing is sent
     * to the device until the save button is pressed.
     */
    private View.OnClickListener itemsQualityOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindowQuality.dismiss();
            switch (v.getId()) {
                case R.id.ip116s_popwind_one_btn:
                    index = 0;
                    break;
                case R.id.ip116s_popwind_two_btn:
                    index = 1;
                    break;
                case R.id.ip116s_popwind_three_btn:
                    index = 2;
                    break;
                default:
                    break;
            }
            setNightVisionValue();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_general, null);
        // Every exit from this screen (back, rename success, `HIDE_BUILD`) goes through this
        // manager's `popBackStack`.
        ftm = getActivity().getSupportFragmentManager();

        showActionTitle();
        initActionTitle();
        hideMainBottom();

        findViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mtimeZone = getMemoryCache().get(gid + "timezone");
        // Each resume drops edit mode, so the keyboard is hidden and the edit icon comes back.
        showEdit(false);

        getBattery1();
    }

    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        setActionTitle();
        ImageButton backAndMenu = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);

        RelativeLayout actionBackground = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionBackground.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        backAndMenu.setImageResource(R.drawable.ic_new_pt180_settings_black_back);//返回键
        actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        actionCenterName.setText(com.module.base.R.string.db20_general);
        actionCenterName.setTextColor(getResources().getColor(R.color.color_1C2229));
        actionCenterName.setVisibility(View.VISIBLE);
        // This fragment is the click listener for both action buttons; `onClick` dispatches by
        // view id.
        backAndMenu.setOnClickListener(this);//back.OnClick

        ImageButton showAction = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
        showAction.setImageResource(R.drawable.de20_setting_choice);
        showAction.setVisibility(View.VISIBLE);
        showAction.setOnClickListener(this);//showAction.OnClick
    }

    private void findViews() {
        RelativeLayout pirLinear = (RelativeLayout) view.findViewById(R.id.pirLinear);
        RelativeLayout db20_night_vision = (RelativeLayout) view.findViewById(R.id.db20_night_vision_rl);
        Bundle mBundle = getArguments();
        // With no arguments, both rows keep the visibility set in the layout. `isFromShare` hides
        // the PIR and night-vision rows.
        if (mBundle != null) {
            if (mBundle.getBoolean("isFromShare")) {
                pirLinear.setVisibility(View.GONE);
                db20_night_vision.setVisibility(View.GONE);
            } else {
                pirLinear.setVisibility(View.VISIBLE);
                db20_night_vision.setVisibility(View.VISIBLE);
            }
        }

        tamp_sb = (SwitchButton) view.findViewById(R.id.db20_general_tampering_sb);

        // Cached tamper state under `gid + "tamper_sw"`. A null or empty value keeps the default
        // in `tamp_en`.
        String time_en = mApp.getMemoryCache().get(gid + "tamper_sw");
        if (!TextUtils.isEmpty(time_en)) {
            tamp_en = time_en;
        }
        updateTime();
        db20_night_vision.setOnClickListener(this);
        nightVisionValue = (TextView) view.findViewById(R.id.db20_night_vision_value);
        setNightVision();
        deviceUsername = (EditText) view.findViewById(R.id.device_username);
        generalImageName = (ImageView) view.findViewById(R.id.generalImageName);
        generalImageName.setOnClickListener(this);
        name_del = (ImageView) view.findViewById(R.id.general_delete_name);
        name_del.setOnClickListener(this);
        // `name` is kept as the reference value; the save path renames only when the field differs
        // from it.
        name = mApp.getAccount().getNickName() ;
        if (!TextUtils.isEmpty(name)) {
            deviceUsername.setText(name);
        } else {
            deviceUsername.setHint(R.string.selnevik_main_add_device_db20);
        }
        showEdit(false);
        deviceUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done the keyboard is hidden and edit mode ends. Returning false lets the
                // default editor action also run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
                    }
                    showEdit(false);
                }

                return false;
            }
        });
        deviceUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus swaps the icons; losing focus leaves them until
                // `showEdit(false)` runs.
                if (hasFocus) {
                    generalImageName.setVisibility(View.GONE);
                    name_del.setVisibility(View.VISIBLE);
                }
            }
        });
        deviceUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change runs `SystemUtility.limitEditTextSize` on the field.
                SystemUtility.limitEditTextSize(deviceUsername);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void setNightVision() {
        night_vision = mMemoryCache.get(gid + "night_on_state");
        // A missing or empty cached value falls back to "0", which is auto.
        if (TextUtils.isEmpty(night_vision)) {
            night_vision = "0";
        }
        LOG.e("night_Vision ============= " + night_vision);
        // `Integer.valueOf` throws `NumberFormatException` if the cache holds a non-numeric
        // string.
        index = Integer.valueOf(night_vision);

        setNightVisionValue();

    }

    private void setNightVisionValue() {
        // A value outside 0..2 leaves the label text unchanged.
        switch (index) {
            case 0:
                nightVisionValue.setText(com.module.base.R.string.db20_night_vision_auto);
                break;
            case 1:
                nightVisionValue.setText(com.module.base.R.string.db20_night_vision_open);
                break;
            case 2:
                nightVisionValue.setText(com.module.base.R.string.db20_night_vision_off);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                ftm.popBackStack();
                break;
            case R.id.general_delete_name:
                deviceUsername.setText("");
                break;
            case R.id.db20_action_right_right_image:
                final String deviceName = deviceUsername.getText().toString();

                // Empty or unchanged name: no rename request is sent. Instead `HIDE_BUILD` is
                // scheduled for 1000 ms, and any pending one is removed first so repeated taps
                // restart the delay. The dialog shown below is then closed and the screen popped
                // about one second later.
                if (TextUtils.isEmpty(deviceName) || TextUtils.equals(deviceName, name)) {
                    handler.removeMessages(HIDE_BUILD);
                    handler.sendEmptyMessageDelayed(HIDE_BUILD, 1000);
                } else {
                    Log.e("tag", "start to modify the name");
                    final Account account = mApp.getAccount();
                    // With no account, nothing renames and nothing is scheduled. The dialog stays
                    // up until the user presses cancel.
                    if (account != null) {
                        try {
                            // On success the local nickname is updated and the screen closes. On
                            // failure the dialog is only dismissed and the user stays here.
                            SystemUtility.deviceNikeName(deviceName, gid, new OnCallbackListener() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    if (build != null) {
                                        build.dismiss();
                                    }
                                    account.setNickName(deviceName);
                                    ftm.popBackStack();
                                }

                                @Override
                                public void onFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    if (build != null) {
                                        build.dismiss();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A `JSONException` from building the request is only printed. The
                            // tamper and night-vision commands below are still sent.
                            e.printStackTrace();
                        }
                        // The local nickname is set only in onSuccess, after the server accepts it.
                    }
                }

                imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0);

                // The tamper command is sent on every save, as 1 or 0 from the switch, whatever
                // happens with the name.
                if (tamp_sb.isChecked()) {
                    sendSetTamper(1);
                } else {
                    sendSetTamper(0);
                }

                // Sends the mode last picked in the popup, or the cached one if none was picked.
                sendSetNightVision(index);
                // The callbacks and the handler dismiss whatever dialog `build` holds when they
                // run.
                showBuild();
                break;
            case R.id.generalImageName:
                //显示输入框
                showEdit(true);
                break;
            case R.id.db20_night_vision_rl:
                //夜视
                menuWindowQuality = new SetVideoQualityWindow(getActivity(), itemsQualityOnClick, index);
                //显示窗口
                menuWindowQuality.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout),
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The single progress dialog. `showBuild` replaces it; the handler, the rename callbacks and
     * its cancel button dismiss it.
     */
    private Dialog build;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other `what` are ignored.
            if (msg.what == HIDE_BUILD) {
                if (build != null) {
                    build.dismiss();
                }
                ftm.popBackStack();
            }
        }
    };

    private void showBuild() {
        // Any earlier dialog is dismissed first, so only one progress dialog is on screen at a
        // time.
        Dialog build = this.build;
        if (build != null) {
            build.dismiss();
            this.build = null;
        }
        // The window is resized and its content set after `show()`; the views below are looked up
        // from that content.
        this.build = new Dialog(mContext, R.style.dialog);
        this.build.show();
        Window window = this.build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        this.build.setCanceledOnTouchOutside(false);
        TextView tips = (TextView) this.build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        tips.setVisibility(View.GONE);
        ProgressBar progressBar = (ProgressBar) this.build.findViewById(com.module.base.R.id.step3_progressBar);
        ProgressBar conn = (ProgressBar) this.build.findViewById(R.id.progressBar_conn);
        progressBar.setVisibility(View.VISIBLE);
        conn.setVisibility(View.GONE);
        conn.setMax(60);
        Button wifi_other_dialog_CANCEL = (Button) this.build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        wifi_other_dialog_CANCEL.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
        wifi_other_dialog_CANCEL.setTextColor(getResources().getColor(com.module.base.R.color.white));
        // Cancel only closes the dialog. It does not stop sent requests or a pending `HIDE_BUILD`,
        // which can still pop the screen.
        wifi_other_dialog_CANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DB20GeneralFragment.this.build.dismiss();
            }
        });
    }

    /**
     * 切换昵称的编辑状态
     */
    private void showEdit(boolean show) {
        // `true` focuses the field, puts the cursor after the text, swaps the edit icon for the
        // clear icon and toggles the keyboard. `false` hides the keyboard, clears focus and swaps
        // the icons back.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            deviceUsername.requestFocus();
            deviceUsername.findFocus();
            deviceUsername.setSelection(deviceUsername.getText().length());
            generalImageName.setVisibility(View.GONE);
            name_del.setVisibility(View.VISIBLE);
            // `toggleSoftInput` flips the keyboard's state, so it shows the keyboard only if it
            // was hidden.
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0);
            deviceUsername.clearFocus();
            generalImageName.setVisibility(View.VISIBLE);
            name_del.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(ResponseMessageEvent responseData) {
        // Responses are matched by substring, and a null message is ignored.
        String msg = responseData.getMsg();
        if (msg == null) {
            return;
        }
        if (msg.contains("tamper_sw_set")) {
            if (msg.contains("OK")) {

            }
        }
        // On a night-vision OK the current `index` is cached, then `setNightVision` re-reads it.
        // This keeps the label, `index` and the cache in step, e.g. index 2 is stored as "2" and
        // shown as off.
        if (msg.contains("night_on") && msg.contains("OK")) {
            mMemoryCache.set(gid + "night_on_state", index + "");
            setNightVision();
        }
    }

    @Override
    public void onEventMainThread(RecvIOCtrlRESP data) {
    }

    private void updateTime() {
        // Only "1" checks the switch.
        if ("1".equals(tamp_en)) {
            tamp_sb.setChecked(true);
        } else {
            tamp_sb.setChecked(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends edit mode so the keyboard does not stay open.
        showEdit(false);
    }

    @Override
    public void onDestroyView() {
        // Drops any pending `HIDE_BUILD` so the handler cannot pop the back stack after this view
        // is gone.
        handler.removeMessages(HIDE_BUILD);
        super.onDestroyView();
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the player to the start when playback ends.
            mediaPlayer.seekTo(0);
        }
    };

    public void getBattery1() {

    }
}
