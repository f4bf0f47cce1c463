/*
 * Walks the user through pairing a Z-Wave accessory with the gateway identified by the cached gid.
 * When the screen resumes it asks for the gateway's manager password. The Next button sends an
 * add-device request only if the user confirmed that password within the last 300 seconds;
 * otherwise it first shows a password dialog. Gateway replies reach onEventMainThread as nested
 * JSON and are routed by their "action" field, often through the handler, to dialogs for security
 * levels, DSK entry, security failure or success. A 120-second countdown shows a timeout dialog
 * unless a finish reply cancels it first, and the timer and event-bus registration are both
 * released in onDestroy.
 */
package com.selnevik.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class K1AccessoriesZWaveLinkageGuideFragment extends k1AccessoriesBaseFragment implements
        View.OnClickListener {
    private final static Log LOG = Log.getLog();
    private ImageView topBack;
    private ImageView ivMain; //main picture
    private View view;
    private Button next_btn;
    private ProgressBar progressBar;
    /**
     * Countdown started each time an add-device request is sent; cancelled by a finish reply or by
     * onDestroy, otherwise its onFinish shows the timeout dialog.
     */
    private MyCountDownTimer mc;
    private FragmentManager ftm;
    private String dev;
    private String email;
    /**
     * Latest DSK string from a get_zwave_dsk reply, split on "-" when the DSK dialog is built.
     */
    private String dsk;
    /**
     * Manager password from the latest get_zwave_manager_passwd reply; it is sent with every
     * add-device request and stays null until that reply arrives.
     */
    private String passwd;

    private int flag = 1;
    /**
     * Decimal string of the security-level bitmask from report_zwave_security_level, parsed by
     * showPreparingBuild(1).
     */
    private String mTyps;
    private String mOldPwd; //pwd

    /**
     * Message codes for the handler; a SecurityDown reply uses the literal 3.
     */
    private final int SECURITY_LEVEL = 1;
    private final int ZWAVE_DSK = 2;
    /**
     * Epoch seconds when the manager password was last confirmed; 0 means never or invalidated,
     * which forces the password prompt on the next Next press.
     */
    private long firstTime = 0;
    private ImageView addAccessory;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SECURITY_LEVEL:
                    showPreparingBuild(1);

                    break;
                case ZWAVE_DSK:
                    showPreparingBuild(2);
                    break;
                case 3:
                    showBuildSecuruty(); //setting caution
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from a container are not applied to the
        // root view.
        view = inflater.inflate(R.layout.k1_fragment_accessories_detector_common_guide,
                null);
        initView();
        initActionTitle();

        ftm = getActivity().getSupportFragmentManager();
        email = mApp.getCache().getUsername();
        dev = mApp.getCache().getGid();
        // Cache keys are suffixed with username and gateway id, so the confirmation time and
        // confirmed password are kept separately for each account and gateway pair.
        String times = mMemoryCache.get("K2_Manger_Time" + email + dev);
        mOldPwd = mMemoryCache.get("K2_Manger_pwd_old" + email + dev);
        // With no stored time, firstTime stays 0 and the first Next press always asks for the
        // password.
        if (times != null && !times.isEmpty()) {
            firstTime = Long.valueOf(times);
        }

        return view;
    }

    private void initActionTitle() {
        hideActionTitle();
    }

    private void initView() {
        topBack = (ImageView) view.findViewById(R.id.rfid_reader_detector_top_back);
        topBack.setOnClickListener(this);

        next_btn = (Button) view.findViewById(R.id.rfid_reader_detector_next_btn);
        next_btn.setOnClickListener(this);

        ivMain = (ImageView) view.findViewById(R.id.rfid_reader_detector_main);

        progressBar = (ProgressBar) view.findViewById(com.module.wdb80.R.id.progressBar_connecting);


    }


    @Override
    public void onResume() {
        // Runs on every resume, so a password changed on the gateway is noticed when the user
        // returns and resets firstTime in onEventMainThread.
        sendZwaveGetManagerPwd();
        super.onResume();
    }

    /**
     * waiting add device dialog
     */
    private void showBuild() {
        // Every dialog here is built the same way: show first, then size the window to full screen
        // and set its content, and only after setContentView can findViewById find the dialog's
        // views.
        final Dialog build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.zwave_dialog_connecting);
        // Touches outside the dialog do not dismiss it; the dialog's own buttons do.
        build.setCanceledOnTouchOutside(false);
        Button cancel = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * connection timeout dialog
     */
    private void showBuild2() {
        // Restores the Next button and hides the progress bar so the user can start another
        // attempt after the timeout.
        next_btn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        final Dialog build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.zwave_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView top_tv = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView center_tv = (TextView) build
                .findViewById(com.module.wdb80.R.id.center_tv);
        RelativeLayout btn_llt = (RelativeLayout) build
                .findViewById(R.id.buttom_tv);
        // Hides the layout with id buttom_tv, leaving the reminder title and timeout text.
        btn_llt.setVisibility(View.GONE);

        top_tv.setText(getString(R.string.selnevik_reminder));
        center_tv.setText(getString(com.module.base.R.string.tv_pop_accessory_content));
        Button cancel = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rfid_reader_detector_top_back: //back press
                // Tells the gateway to leave the zwaveRF learn mode before leaving the screen.
                sendExitLearn("zwaveRF");
                onBack();
                break;
            case R.id.rfid_reader_detector_next_btn: //next step
                // Compares elapsed seconds with the 300-second confirmation window: with firstTime
                // 1000, pressing at second 1250 gives 250 and sends at once, while pressing at
                // second 1301 gives 301 and opens the password dialog.
                if ((System.currentTimeMillis() / 1000) - firstTime > 300) {
                    showBuildPwd();
                } else {
                    sendAddDevice("zwaveRF", passwd); //send back add device to learn
                    // Hiding Next while the request is pending prevents a second request and a
                    // second timer until showBuild2 brings the button back.
                    next_btn.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    /* device connecting 2min later*/
                    mc = new MyCountDownTimer(120 * 1000, 1000);
                    mc.start();
                }
                break;
           
            default:
                break;
        }
    }

    // count down timer class
    class MyCountDownTimer extends CountDownTimer {  //device connecting

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            showBuild2();
        }

    }

    /**
     * Invoked on the main thread by the event bus for every ResponseMessageEvent while the
     * fragment is registered.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();
        try {
            LOG.e("DDD===--==========  " + msg);
            // The reply is nested three levels deep: the outer object holds "message" as a JSON
            // string, that holds "response" as a JSON string, and that object carries "action"
            // plus the action's payload.
            JSONObject result = new JSONObject(msg);
            String next = result.getString("message");
            JSONObject resp = new JSONObject(next);
            String response = resp.getString("response");
            JSONObject jsonObject = new JSONObject(response);
            String action = jsonObject.getString("action");

            if (action != null) {
                if (action.equals("add_device")) {
                    String ret = new JSONObject(response).getString("result");
                    // A SecurityDown result is handed to the handler as message 3, which shows the
                    // security warning dialog.
                    if (ret != null && ret.equals("SecurityDown")) {
                        handler.sendEmptyMessage(3);
                    }
                    // Either finish result stops the timeout countdown before the success dialog
                    // appears, so the timeout dialog never follows a success.
                    if (ret != null && (ret.equals("ALL_Finish") || ret.equals("Finish"))) {
                        //add device success
                        if (mc != null)
                            mc.cancel();
                        showBuild(2);
                    }
                } else if (action.equals("report_zwave_security_level")) {
                    mTyps = new JSONObject(response).getString("result");
                    // The security dialog is built 500 ms later, from the handler, using the mTyps
                    // value stored here.
                    handler.sendEmptyMessageDelayed(SECURITY_LEVEL, 500);
                } else if (action.equals("get_zwave_dsk")) {
                    dsk = new JSONObject(response).getString("result");
                    // The DSK dialog is built from dsk after a 1 ms delay.
                    handler.sendEmptyMessageDelayed(ZWAVE_DSK, 1);
                } else if (action.equals("get_zwave_manager_passwd")) {
                    String json = new JSONObject(response).getString("passwd");
                    passwd = json;
                    // Stored as the "new" password for this user and gateway; showBuildPwd
                    // compares the user's input against this cached value.
                    mMemoryCache.set("K2_Manger_pwd_new" + email + dev, json);
                    // If the gateway's password differs from the last confirmed one, including
                    // when none was ever confirmed (mOldPwd null), firstTime becomes 0 and the
                    // next Next press asks for the password again.
                    if (json.equals(mOldPwd)) {
                    } else {
                        firstTime = 0;
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one dialog from zwave_dialog in two modes: flag 1 lets the user choose the security
     * levels to grant, and flag 2 shows the DSK and takes typed input. Both modes share the OK and
     * cancel buttons.
     */
    private void showPreparingBuild(int flag) {
        final Dialog build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.zwave_dialog);
        build.setCanceledOnTouchOutside(false);
        EditText num_ent_edt = (EditText) build
                .findViewById(R.id.num_ent_edt);
        TextView num0_tv = (TextView) build
                .findViewById(R.id.num0_tv);
        TextView num1_tv = (TextView) build
                .findViewById(R.id.num1_tv);
        TextView num2_tv = (TextView) build
                .findViewById(R.id.num2_tv);
        TextView num3_tv = (TextView) build
                .findViewById(R.id.num3_tv);
        TextView num4_tv = (TextView) build
                .findViewById(R.id.num4_tv);
        TextView num5_tv = (TextView) build
                .findViewById(R.id.num5_tv);
        TextView num6_tv = (TextView) build
                .findViewById(R.id.num6_tv);
        TextView title_name_tv = (TextView) build
                .findViewById(R.id.title_name_tv);
        TextView title_msg_tv = (TextView) build
                .findViewById(R.id.title_msg_tv);
        LinearLayout preparing_llt = (LinearLayout) build
                .findViewById(R.id.preparing_llt);
        LinearLayout enter_dsk_llt = (LinearLayout) build
                .findViewById(R.id.enter_dsk_llt);

        LinearLayout btn_tow_llt = (LinearLayout) build
                .findViewById(R.id.btn_tow_llt);

        Button btn_all = (Button) build.findViewById(R.id.btn_all);
        Button btn_ok = (Button) build.findViewById(com.module.base.R.id.btn_ok);
        Button btn_cancel = (Button) build.findViewById(com.module.base.R.id.btn_cancel);

        LinearLayout s0_llt = (LinearLayout) build.findViewById(R.id.s0_llt);
        CheckBox s0_checkBox = (CheckBox) build.findViewById(R.id.s0_checkBox);

        LinearLayout s2_leve0_llt = (LinearLayout) build.findViewById(R.id.s2_leve0_llt);
        CheckBox s2_checkBox = (CheckBox) build.findViewById(R.id.s2_checkBox);

        LinearLayout s2_leve1_llt = (LinearLayout) build.findViewById(R.id.s2_leve1_llt);
        CheckBox s3_checkBox = (CheckBox) build.findViewById(R.id.s3_checkBox);

        LinearLayout s2_leve2_llt = (LinearLayout) build.findViewById(R.id.s2_leve2_llt);
        CheckBox s4_checkBox = (CheckBox) build.findViewById(R.id.s4_checkBox);

        LinearLayout s2_leve3_llt = (LinearLayout) build.findViewById(R.id.s2_leve3_llt);
        CheckBox s2_csa_checkBox = (CheckBox) build.findViewById(R.id.s2_csa_checkBox);
        LinearLayout all_llt = (LinearLayout) build.findViewById(R.id.all_llt);
        CheckBox s5_checkBox = (CheckBox) build.findViewById(R.id.s5_checkBox);
        View all_view = build.findViewById(R.id.all_view);

        if (flag == 1) {
            // mTyps is parsed as a decimal integer, so it must already hold a
            // report_zwave_security_level result before this mode runs.
            int value = Integer.valueOf(mTyps);
            // Each bit decides both whether its row is shown and whether its box starts checked:
            // 0x80 for the s0 row, then 0x01, 0x02, 0x04 and 0x08 for the four s2 rows. For
            // example, 135 (0x87) shows s0 and the first three s2 rows, all checked.
            if ((value & 0x80) == 0x80) {
                s0_llt.setVisibility(View.VISIBLE);
                s0_checkBox.setChecked(true);
            } else {
                s0_checkBox.setChecked(false);
                s0_llt.setVisibility(View.GONE);
            }

            if ((value & 0x01) == 0x01) {
                //level 0
                s2_checkBox.setChecked(true);
                s2_leve0_llt.setVisibility(View.VISIBLE);
            } else {
                s2_checkBox.setChecked(false);
                s2_leve0_llt.setVisibility(View.GONE);
            }

            if ((value & 0x02) == 0x02) {
                //level 1

                s3_checkBox.setChecked(true);
                s2_leve1_llt.setVisibility(View.VISIBLE);
            } else {
                s3_checkBox.setChecked(false);
                s2_leve1_llt.setVisibility(View.GONE);
            }

            if ((value & 0x04) == 0x04) {
                //level 2

                s4_checkBox.setChecked(true);
                s2_leve2_llt.setVisibility(View.VISIBLE);
            } else {
                s4_checkBox.setChecked(false);
                s2_leve2_llt.setVisibility(View.GONE);
            }

            if ((value & 0x08) == 0x08) {
                //level 3

                s2_csa_checkBox.setChecked(true);
                s2_leve3_llt.setVisibility(View.VISIBLE);
                // The "all" row and its divider are shown only when bit 0x08 is present.
                all_llt.setVisibility(View.VISIBLE);
                all_view.setVisibility(View.VISIBLE);
            } else {
                s2_csa_checkBox.setChecked(false);
                s2_leve3_llt.setVisibility(View.GONE);
                all_llt.setVisibility(View.GONE);
                all_view.setVisibility(View.GONE);
            }

            // Even when bit 0x08 showed the "all" row, it is hidden again when neither the 0x04
            // box nor the s5 box is checked.
            if (s4_checkBox.isChecked() == false && s5_checkBox.isChecked() == false) {
                all_llt.setVisibility(View.GONE);
                all_view.setVisibility(View.GONE);
                s5_checkBox.setChecked(false);
            }

            title_name_tv.setText(com.module.base.R.string.zwave_preparing);
            title_msg_tv.setText(com.module.base.R.string.zwave_preparing_msg);
            preparing_llt.setVisibility(View.VISIBLE);
            btn_tow_llt.setVisibility(View.VISIBLE);
            btn_all.setVisibility(View.GONE);

            enter_dsk_llt.setVisibility(View.GONE);
            enter_dsk_llt.setVisibility(View.GONE);
        } else if (flag == 2) {
            title_name_tv.setText(com.module.base.R.string.zwave_preparing);
            title_msg_tv.setText(com.module.base.R.string.zwave_enterdsk_msg);
            preparing_llt.setVisibility(View.GONE);
            btn_tow_llt.setVisibility(View.VISIBLE);
            btn_all.setVisibility(View.GONE);

            enter_dsk_llt.setVisibility(View.VISIBLE);
            // Only segments 1 to 7 of the DSK are shown, each with a trailing "-", in num0_tv to
            // num6_tv; segment 0 and segments past 7 are not placed in any text view. For example,
            // "11111-22222-33333" sets num0_tv to "22222-" and num1_tv to "33333-".
            if (dsk != null) {
                String[] arr = dsk.split("-");
                int size = arr.length;
                for (int i = 0; i < size; i++) {
                    String str = arr[i].toString();
                    if (str != null) {
                        if (i == 1) {
                            num0_tv.setText(str + "-");
                        } else if (i == 2) {
                            num1_tv.setText(str + "-");
                        } else if (i == 3) {
                            num2_tv.setText(str + "-");
                        } else if (i == 4) {
                            num3_tv.setText(str + "-");
                        } else if (i == 5) {
                            num4_tv.setText(str + "-");
                        } else if (i == 6) {
                            num5_tv.setText(str + "-");
                        } else if (i == 7) {
                            num6_tv.setText(str + "-");
                        }
                    }
                }
            }
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
                // The flag parameter of the enclosing method chooses the mode here, not the field
                // of the same name.
                if (flag == 1) {
                    boolean s0 = s0_checkBox.isChecked();
                    boolean s2_leve0 = s2_checkBox.isChecked();
                    boolean s2_leve1 = s3_checkBox.isChecked();
                    boolean s2_leve2 = s4_checkBox.isChecked();
                    boolean s2_leve3 = s2_csa_checkBox.isChecked();
                    boolean s2_allleve = s5_checkBox.isChecked();
                    // Each checked box adds its bit back into one mask, the same bit positions
                    // that were read from mTyps.
                    int leve0 = s0 ? 0x80 : 0;
                    int leve1 = s2_leve0 ? 0x01 : 0;
                    int leve2 = s2_leve1 ? 0x02 : 0;
                    int leve3 = s2_leve2 ? 0x04 : 0;
                    int leve4 = s2_leve3 ? 0x08 : 0;
                    // levels 1 and 2 only count when the "all" box is checked
                    if (!s2_allleve) {
                        leve2 = 0;
                        leve3 = 0;
                    }
                    // The ints are summed before the empty string is appended, so a decimal number
                    // is sent: with s0, the first two s2 boxes and s5 all checked, 128 + 1 + 2 =
                    // "131", but with s5 unchecked the 0x02 part is dropped and "129" is sent.
                    String value = leve0 + leve1 + leve2 + leve3 + leve4 + "";
                    sendZwaveSecurityLevel(value);
                } else if (flag == 2) {
                    String strDsk = num_ent_edt.getText().toString();
                    // The text typed in the dialog's edit field is sent as it stands, with no
                    // format check.
                    sendZwaveDsk(strDsk);

                }
            }
        });

        s5_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Unchecking the "all" box also unchecks the 0x02 and 0x04 boxes, matching the OK
                // handler, which drops those bits when it is unchecked.
                if (isChecked == false) {
                    s3_checkBox.setChecked(false);
                    s4_checkBox.setChecked(false);
                }

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });


    }


    /**
     * Asks for the manager password; a correct entry starts a new 300-second window and sends the
     * add-device request, and a wrong one shows the error dialog.
     */
    private void showBuildPwd() {

        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);

        TextView title = (TextView) build.findViewById(R.id.title_name_tv);
        TextView msg = (TextView) build.findViewById(R.id.title_msg_tv);
        TextView msg2 = (TextView) build.findViewById(R.id.title_msg_tv2);
        LinearLayout btn_tow = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
        Button btn_all = (Button) build.findViewById(R.id.btn_all);
        Button btn_OK = (Button) build.findViewById(com.module.base.R.id.btn_ok);
        Button btn_CANCEL = (Button) build.findViewById(com.module.base.R.id.btn_cancel);
        final EditText pwd_ent_edt = (EditText) build.findViewById(R.id.pwd_ent_edt);

        btn_tow.setVisibility(View.VISIBLE);
        btn_all.setVisibility(View.GONE);
        pwd_ent_edt.setVisibility(View.VISIBLE);

        title.setText(R.string.selnevik_reminder);
        msg.setText(com.module.base.R.string.k1_setting_z_wave_manag_ent_pwd_msg);
        msg2.setVisibility(View.GONE);

        btn_OK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
                String passwdEdt = pwd_ent_edt.getText().toString();
                // Compares against the password cached from the latest gateway reply; if no reply
                // has arrived yet, old is null and every entry counts as wrong.
                String old = mMemoryCache.get("K2_Manger_pwd_new" + email + dev);
                if (passwdEdt != null && old != null && old.equals(passwdEdt)) {
                    // Records the confirmation time and the confirmed password in fields and
                    // cache, so later Next presses within 300 s skip this dialog and a later
                    // password reply matches mOldPwd and keeps the window open.
                    firstTime = (System.currentTimeMillis() / 1000);
                    mMemoryCache.set("K2_Manger_Time" + email + dev, firstTime + "");
                    mOldPwd = old;
                    mMemoryCache.set("K2_Manger_pwd_old" + email + dev, mOldPwd);
                    sendAddDevice("zwaveRF", passwd);

                    next_btn.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    /* device connecting 2min later*/
                    mc = new MyCountDownTimer(120 * 1000, 1000);
                    mc.start();
                } else {
                    showBuild(1);
                }
            }
        });


        btn_CANCEL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

    }

    /**
     * Shows a one-button notice: pwd 1 reports a wrong password, pwd 2 reports a successful add.
     * Any other value leaves the message text from the layout.
     */
    private void showBuild(int pwd) {

        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);

        TextView title = (TextView) build.findViewById(R.id.title_name_tv);
        TextView msg = (TextView) build.findViewById(R.id.title_msg_tv);
        TextView msg2 = (TextView) build.findViewById(R.id.title_msg_tv2);

        LinearLayout btn_tow = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
        Button btn_all = (Button) build.findViewById(R.id.btn_all);
        final EditText pwd_ent_edt = (EditText) build.findViewById(R.id.pwd_ent_edt);

        btn_tow.setVisibility(View.GONE);
        pwd_ent_edt.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);

        title.setText(R.string.selnevik_reminder);

        if (pwd == 1) {
            msg.setText(com.module.base.R.string.k1_setting_z_wave_manag_pwd_error);
        } else if (pwd == 2) {
            msg.setText(com.module.base.R.string.k2_setting_z_wave_add_succ);
        }
        msg2.setVisibility(View.GONE);
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pwd == 1) {

                } else if (pwd == 2) {

                    showActionTitle();
                    // After a success, restores the action title and pops two back-stack entries
                    // only when more than one exists; with a count of 1 the dialog just closes.
                    if (ftm.getBackStackEntryCount() > 1) {
                        for (int i = 0; i < 2; i++)
                            ftm.popBackStack();
                    }

                }

                build.dismiss();
            }
        });
    }

    /**
     * Shown when an add-device reply reports SecurityDown; its only button dismisses the dialog.
     */
    private void showBuildSecuruty() {

        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.zwave_dialog_tips);

        TextView title = (TextView) build.findViewById(R.id.title_name_tv);
        TextView msg = (TextView) build.findViewById(R.id.title_msg_tv);
        TextView msg2 = (TextView) build.findViewById(R.id.title_msg_tv2);

        LinearLayout btn_tow = (LinearLayout) build.findViewById(R.id.btn_tow_llt);
        Button btn_all = (Button) build.findViewById(R.id.btn_all);
        final EditText pwd_ent_edt = (EditText) build.findViewById(R.id.pwd_ent_edt);

        btn_tow.setVisibility(View.GONE);
        pwd_ent_edt.setVisibility(View.GONE);
        btn_all.setVisibility(View.VISIBLE);

        title.setText(R.string.selnevik_reminder);
        msg.setText(com.module.base.R.string.k2_setting_z_wave_add_securutydown);
        msg2.setVisibility(View.GONE);

        btn_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops onFinish from opening a dialog after the fragment is
        // destroyed, and unregistering stops later replies from reaching this instance.
        if (mc != null)
            mc.cancel();
        EventBusFactory.getInstance().unregister(this);
    }


    @Override
    public void onEvent(EventMessage event) {

    }
}
