/*
 * Provides the "others" settings screen for the selected gateway: it opens the network diagnosis
 * and feedback screens, checks for newer firmware, confirms and starts a firmware update, and runs
 * a timed test mode. onResume reads the cached fw_version for the current gid, strips it and
 * passes it to getLatestfw, whose HTTP reply may arm the update row through isUpgrade, latest_Fw
 * and latest_url. Confirming the update sends the request and replaces this screen with
 * K1UpdateProgressFragment, or first shows a power reminder. Test mode's dialog and ten-minute
 * timer start only when an UpdateHostTMode event reports enable 1, and Alarm events then fill in
 * device name and signal bars.
 */
package com.selnevik.k1.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.event.ResponseMessageEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick serves the title back button, wired in
 * initActionTitle, and each row, wired in itinView.
 */
public class k1OthersFragment extends k1SettingBaseFragment implements OnClickListener {
    private static final Log LOG = Log.getLog();
    private RelativeLayout set_feedback_rl;
    private RelativeLayout test_mode_rl;
    /**
     * Single slot for the dialog on screen; the update confirmation, power reminder and test-mode
     * dialogs are all stored here, and handlers dismiss whatever it currently holds.
     */
    private Dialog build;
    private ImageView update_firmware_new, update_app_new;
    private String currentGid;
    private FragmentManager ftm;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionBack;
    /**
     * Gate for onEventMainThread: set true when the test-mode row is tapped, false on each
     * onResume and when an enable 0 reply arrives; while false every event is ignored.
     */
    private boolean isTestMode;
    /**
     * Ten-minute countdown that ends test mode; replaced on each enable 1 reply and cancelled on
     * exit and in onDestroy.
     */
    private MyCountDownTimer mc;
    /**
     * testMode1 is the waiting panel and testMode2 the result panel of the test-mode dialog; both
     * stay null until showTestModeBuild runs, which showTestModeBuild2 checks.
     */
    private LinearLayout testMode1, testMode2;
    private TextView devName_tv;
    private ImageView singal_iv;
    private RelativeLayout network_rl;
    private  TextView  menuLeftName;
    /**
     * True only after the update-check reply reports a newer fwVer; reset on each onResume so the
     * update row stays inert until a fresh reply arrives.
     */
    private boolean isUpgrade;
    private TextView latestFw;//lastest_fw
    private View view;
    /**
     * Cached firmware version with "-debug" removed; Current is the same string without dots, so
     * "1.2.3-debug" gives "1.2.3" and "123". Current serves only as a non-empty check before
     * comparing.
     */
    private String current_Fw;
    private String Current;
    private boolean isDefaultVer = true;
    private String fw_version;
    /**
     * Filled from the fwVer and url keys of the update-check reply; both are sent with the update
     * request when the user confirms.
     */
    protected String latest_Fw;
    protected String latest_url;
    private RelativeLayout update;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for ResponseMessageEvent delivery to onEventMainThread; onDestroy unregisters,
        // so the two calls must stay paired in these callbacks.
        EventBusFactory.getInstance().register(this);
        sendGetDeviceInfo();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the view field because itinView looks up its rows from it.
        view = inflater.inflate(R.layout.k1_fragment_set_others, null);
        // Activity's fragment manager, used later by the dialog handlers to open the update
        // progress screen.
        ftm = getActivity().getSupportFragmentManager();
        itinView();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen drops test mode, so late replies no longer open its dialog.
        isTestMode = false;
        // Read afresh each time so the cache keys and the update URL follow the currently selected
        // gateway.
        this.currentGid = this.mApp.getCache().getGid();

        // Cached system_info JSON for this gid; when it is absent, current_Fw keeps whatever it
        // held from an earlier resume.
        String systemdresult = mMemoryCache.get(currentGid + "system_info");
        try {
            if (null != systemdresult) {
                JSONObject json = new JSONObject(systemdresult);
                current_Fw = json.getString("fw_version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shows the version as cached, before "-debug" is stripped below.
        latestFw.setText(current_Fw);


        // FAIL or an empty string skips normalizing and leaves Current unchanged (null on a first
        // resume), which later keeps the update badge hidden.
        if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length() != 0) {
            current_Fw = current_Fw.replaceAll("-debug", "").trim();
            Current = current_Fw.replaceAll("\\.", "").trim();
        }


        // Cleared before the asynchronous check so a stale true cannot arm the update row while
        // the request is pending.
        isUpgrade = false;
        // The request URL is built from the stripped current_Fw.
        getLatestfw();

    }

    /**
     * Styles the activity's shared title bar, found through getActivity() rather than this
     * fragment's layout, so the activity's title views must already exist; also hides the
     * right-hand add button.
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        mTitlt_rl.setBackgroundColor(this.getResources().getColor(R.color.color_f0f0f0));
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView center_title_tv = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        center_title_tv.setVisibility(View.VISIBLE);
        center_title_tv.setTextColor(this.getResources().getColor(R.color.color_1C2229));
        center_title_tv.setText(com.module.base.R.string.k1_setting_others);
        actionBack.setImageResource(R.drawable.k1_settings_black_back);
        actionBack.setOnClickListener(this);

        ImageButton add = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        add.setVisibility(View.GONE);


    }

    /**
     * Binds the rows of the inflated layout to this listener; the new-firmware badge starts hidden
     * and only getLatestfw shows it.
     */
    private void itinView() {
        network_rl = (RelativeLayout) view.findViewById(R.id.network_rl);
        network_rl.setOnClickListener(this);
        set_feedback_rl = (RelativeLayout) view.findViewById(R.id.set_feedback);
        set_feedback_rl.setOnClickListener(this);

        update = (RelativeLayout)view.findViewById(R.id.update_btn);

        test_mode_rl = (RelativeLayout) view.findViewById(R.id.test_mode_rl);
        test_mode_rl.setOnClickListener(this);
        latestFw = (TextView) view.findViewById(R.id.lastest_fw);
        update_firmware_new = (ImageView) view.findViewById(R.id.imageView_new_firmware);
        update_firmware_new.setVisibility(View.GONE);
        update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each navigation case replaces content_frame and adds to the back stack, so back returns
        // to this screen.
        FragmentTransaction transaction = null;
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                // Pops the back stack, returning to the previous settings screen.
                getFragmentManager().popBackStack();
                break;

            case R.id.network_rl:
                k1NetworkDiagnosisFragment k1NetworkDiagnosisFragment = new k1NetworkDiagnosisFragment();
                transaction=getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,k1NetworkDiagnosisFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.set_feedback:
                K1SettingFeedbacksFragment K1SettingFeedbacksFragment= new K1SettingFeedbacksFragment();
                transaction=getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame,K1SettingFeedbacksFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.test_mode_rl:
                // Set before sending so onEventMainThread does not drop the UpdateHostTMode reply;
                // the dialog appears only when that reply reports enable 1.
                isTestMode = true;
                sendSetTestMode("1");
                break;
            case R.id.update_btn:
                // Does nothing until the update check has found a newer version and a download
                // URL.
                if(isUpgrade){
                    if (latest_url != null) {
                        delSDVideo(0);
                    }
                }
                break;
            default:
                break;
        }

    }
    /**
     * Shows the update confirmation; type 0 is the only value passed and the only one that sets
     * texts and acts on confirm. Confirming reads ac_power_connected for the current gid: "1"
     * sends the update, opens the progress screen and hides the badge, while any other value
     * switches to the power reminder.
     */
    private void delSDVideo(final int type){
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);

        // yes_btn gets the cancel text and only dismisses; cancel_btn gets the yes text and
        // confirms.
        Button yes_btn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancel_btn = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView warningTv = (TextView) build.findViewById(R.id.prv_warning);
        TextView prompt = (TextView) build.findViewById(R.id.dialog_tv);
        cancel_btn.setText(com.module.base.R.string.selnevik_yes2);
        yes_btn.setText(com.module.base.R.string.selnevik_cancle);
        if(type==0){
            warningTv.setText(com.module.base.R.string.pt180_set_other_update_device1);
            prompt.setText(com.module.base.R.string.k1_setting_others_device_update);
        }
        yes_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==0){
                    String connected = mApp.getMemoryCache().get(mApp.getCache().getGid() + "ac_power_connected");
                    // A missing power state counts as connected: a null lookup becomes "1" and the
                    // update proceeds.
                    if (connected == null || connected.length() == 0) {
                        connected = "1";
                    }
                    if (connected != null && connected.equals("1")) {
                        FragmentTransaction transaction;

                        transaction = ftm.beginTransaction();
                        // Sends the update request with the version and URL stored by getLatestfw,
                        // then puts the progress screen on the back stack.
                        sendGetFwupdate(latest_Fw, latest_url);
                        K1UpdateProgressFragment K1UpdateProgressFragment = new K1UpdateProgressFragment();
                        transaction.replace(R.id.content_frame, K1UpdateProgressFragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        // Hides the badge until the check in the next onResume runs.
                        update_firmware_new.setVisibility(View.GONE);
                        build.dismiss();



                    } else {
                        connectedPword();
                    }
                }

            }
        });
    }
    /*
       please connected power
     */
    private void connectedPword() {
        if(build!=null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        // Touching outside cannot close it; only its two buttons can.
        build.setCanceledOnTouchOutside(false);
        Button yes_btn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancel_btn = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView warningTv = (TextView) build.findViewById(R.id.prv_warning);
        TextView prompt = (TextView) build.findViewById(R.id.dialog_tv);
        cancel_btn.setText(getString(com.module.base.R.string.selnevik_connected));
        yes_btn.setText(getString(com.module.base.R.string.selnevik_cancle));
        warningTv.setText(getString(R.string.selnevik_reminder));
        prompt.setText(getString(com.module.base.R.string.selnevik_main_update_power));
        yes_btn.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));
        yes_btn.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_yellow_selector));
        cancel_btn.setTextColor(getResources().getColor(R.color.toggle_offColor));
        cancel_btn.setBackground(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_white_selector));
        yes_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String connected = mApp.getMemoryCache().get(mApp.getCache().getGid() + "ac_power_connected");
                if (connected != null && connected.equals("1")) {
                    FragmentTransaction transaction;

                    transaction = ftm.beginTransaction();
                    sendGetFwupdate(latest_Fw, latest_url);
                    K1UpdateProgressFragment K1UpdateProgressFragment = new K1UpdateProgressFragment();
                    transaction.replace(R.id.content_frame, K1UpdateProgressFragment);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    update_firmware_new.setVisibility(View.GONE);
                    build.dismiss();
                } else {
                    connectedPword();
                }

            }
        });
    }

    /**
     * Countdown that bounds test mode: onTick does nothing, and onFinish closes the held dialog
     * and sends "0" to leave test mode.
     */
    class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *                          <p>
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         *                          <p>
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (build != null) {
                build.dismiss();
            }
            // Runs after the full duration, 600000 ms with the values used in onEventMainThread.
            sendSetTestMode("0");
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    /**
     * Builds the test-mode dialog, dismissing any dialog already held in build first. Cancel and
     * quit both dismiss, stop mc and send "0", so they need mc to exist, which onEventMainThread
     * ensures by starting it right after this call. Reset returns to the waiting panel without
     * contacting the device.
     */
    private void showTestModeBuild() {
        if(build!=null){
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.k1_test_mode_dialog);
        build.setCanceledOnTouchOutside(false);
        testMode1 = (LinearLayout) build.findViewById(com.module.cloud.R.id.wifi_background);
        // These fields are reassigned on every call, so showTestModeBuild2 updates the latest
        // dialog.
        testMode2 = (LinearLayout) build.findViewById(R.id.wifi_background2);

        Button cancel_testMode = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancel_testMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                mc.cancel();
                sendSetTestMode("0");
            }
        });
        devName_tv = (TextView) build.findViewById(R.id.dev_name);
        singal_iv = (ImageView) build.findViewById(R.id.dev_singal);

        Button quit_btn = (Button) build.findViewById(R.id.wifi_other_dialog_QUIT);
        quit_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                mc.cancel();
                sendSetTestMode("0");
            }
        });

        Button reeset_btn = (Button) build.findViewById(R.id.wifi_other_dialog_REESET);
        reeset_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                testMode1.setVisibility(View.VISIBLE);
                testMode2.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Switches the test-mode dialog to the result panel with device name and bar icon; returns
     * quietly if no test-mode dialog was ever built.
     */
    private void showTestModeBuild2(String devname, String singal) {
        if (testMode2 == null) {
            return;
        }
        testMode2.setVisibility(View.VISIBLE);
        testMode1.setVisibility(View.GONE);
        devName_tv.setText(devname);


        // Maps the number to five icons in steps of 20: "55" falls in 41–60 and shows signal03,
        // "100" shows signal01, and 0 or a negative value leaves the previous icon. The string
        // must be a plain integer, since Integer.valueOf throws otherwise.
        int signal_value = Integer.valueOf(singal);
        if (signal_value > 0 && signal_value <= 20) {
            singal_iv.setImageResource(R.drawable.k1_a_signal05);
        } else if (signal_value > 20 && signal_value <= 40) {
            singal_iv.setImageResource(R.drawable.k1_a_signal04);
        } else if (signal_value > 40 && signal_value <= 60) {
            singal_iv.setImageResource(R.drawable.k1_a_signal03);
        } else if (signal_value > 60 && signal_value <= 80) {
            singal_iv.setImageResource(R.drawable.k1_a_signal02);
        } else if (signal_value > 80) {
            singal_iv.setImageResource(R.drawable.k1_a_signal01);
        }

    }


    /**
     * Handles bus messages while test mode is active. Two independent checks run on each message:
     * an UpdateHostTMode reply turns the dialog and timer on or off, then any message whose
     * subject is Alarm updates that dialog. Both parse the outer message field as JSON again and
     * its response field a third time; JSON errors are printed and ignored.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        // Also blocks the alarm branch below, so alarms outside test mode change nothing.
        if (!isTestMode) {
            return;
        }
        if (event.getMsg().contains("UpdateHostTMode")) {
            try {
                JSONObject jsonObject = new JSONObject(event.getMsg());
                String str = jsonObject.getString("message");
                JSONObject obj = new JSONObject(str);
                String response = obj.getString("response");
                LOG.e("------ResponseMessageEvent-------" + event.getMsg());
                String mgd = mApp.getCache().getGid();
                JSONObject object = new JSONObject(response);
                String action = object.getString("action");
                if (action != null && action.equals("UpdateHostTMode")) {
                    JSONObject object2 = new JSONObject(response);
                    String enable = object2.getString("enable");
                    if (enable != null && enable.equals("0")) {
                        if (mc != null) {
                            mc.cancel();
                        }
                        if (build != null) {
                            build.dismiss();
                        }
                        isTestMode = false;
                    } else if (enable != null && enable.equals("1")) {
                        // Dialog first, then timer, since the dialog's buttons cancel mc; an
                        // earlier timer is cancelled so only one countdown runs.
                        showTestModeBuild();
                        if (mc != null) {
                            mc.cancel();
                        }
                        // 10 * 60 * 1000 = 600000 ms in total, with a tick every 10000 ms.
                        mc = new MyCountDownTimer(10 * 60 * 1000, 10 * 1000);
                        mc.start();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String message = event.getMsg();
        if (message.contains("message")) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                String str = jsonObject.getString("message");
                // Checks the raw text for subject before parsing, so messages without it skip the
                // lookup.
                boolean b = message.contains("subject");
                if (b) {
                    JSONObject object2 = new JSONObject(str);
                    String subject = object2.getString("subject");
                    if (subject != null && subject.equals("Alarm")) {
                        JSONObject obj = new JSONObject(str);
                        String response = obj.getString("response");
                        JSONObject object = new JSONObject(response);
                        String maketime = object.getString("itemName");
                        String devId = object.getString("itemID");
                        // Used when the device is not found in any cached group, which shows full
                        // bars.
                        String signal = "100";
                        List<String> currentgrouplist = SystemUy.getGroupList();
                        if (currentgrouplist == null) {
                            currentgrouplist = new ArrayList<>();
                        }
                        Map<String, List<K1DeviceListCache>> k1DeviceList = SystemUy.getK1DeviceList();
                        if (k1DeviceList == null || k1DeviceList.size() == 0) {
                            k1DeviceList = new HashMap<>();
                        }
                        // Walks every cached group's device list; missing lists count as empty,
                        // and if several entries share the id the last one found wins.
                        for (int i = 0; i < currentgrouplist.size(); i++) {
                            List<K1DeviceListCache> currentDevlist = k1DeviceList.get(currentgrouplist.get(i));
                            if (currentDevlist == null) {
                                currentDevlist = new ArrayList<>();
                            }
                            for (int j = 0; j < currentDevlist.size(); j++) {
                                if (currentDevlist.get(j).getmDeviceId().equals(devId)) {
                                    signal = currentDevlist.get(j).getmSignal().trim();
                                }
                            }
                        }
                        showTestModeBuild2(maketime, signal);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Asks the update server for the newest firmware for this gid and version. The reply's mcuFW
     * field is itself a JSON string; its fwVer goes to latest_Fw and its url to latest_url. Parse
     * and number errors are swallowed, leaving isUpgrade false. Both callbacks close the shared
     * uploading dialog, but onFailure does so only when a body came back.
     */
    public void getLatestfw() {
        String url = SystemUtility.getNewfwInfo(currentGid, current_Fw);
        AsyncHttpClient client = new AsyncHttpClient();
        // HTTPS uses the socket factory supplied by SystemUtility.
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String str = new String(arg2);

                // Closed before parsing so it goes away even when the reply is malformed.
                SelnevikDialog.showUploading.close();
                try {
                    JSONObject json2 = new JSONObject(str);
                    String mcuFW = json2.getString("mcuFW");
                    JSONObject json = new JSONObject(mcuFW);

                    for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
                        String key = iterator.next().toString();
                        if (key.equals("fwVer")) {
                            latest_Fw = json.getString(key);
                            // The latest version is compared part by part with current_Fw:
                            // fwVer "1.2.4" beats "1.2.3", so the badge shows and the
                            // update button is armed. Keys are read in one pass, so fwVer and url
                            // may come in either order.
                            if (Current != null && Current.length() != 0 && SystemUtility.compareVersion2(latest_Fw, current_Fw) > 0) {
                                update_firmware_new.setVisibility(View.VISIBLE);
                                isUpgrade = true;
                            }

                        } else if (key.equals("url")) {
                            // Stored whether or not fwVer is newer; onClick needs both this and
                            // isUpgrade.
                            latest_url = json.getString(key);
                        }
                    }

                } catch (JSONException | NumberFormatException e) {
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (arg2 != null) {
                    String str = new String(arg2);
                    SelnevikDialog.showUploading.close();
                }

            }
        });

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish cannot send "0" or touch a dialog after this fragment is
        // gone.
        if (mc != null) {
            mc.cancel();
        }
        // Without this the bus would keep delivering events to a destroyed fragment.
        EventBusFactory.getInstance().unregister(this);
    }
}
