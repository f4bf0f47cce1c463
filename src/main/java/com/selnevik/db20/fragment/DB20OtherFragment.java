/*
 * Shows the doorbell's "other settings" screen: the cached firmware version, a 50/60 Hz frequency
 * choice and a firmware-update entry. findView shows the cached version and, if one exists, asks
 * the server for the newest firmware. The async reply fills fwVer and latest_url, and it shows the
 * "new" badge and sets isUpgrade when the cached version is behind. isUpgrade gates the update
 * row. onResume loads the frequency index into frequence_state, the wheel popup writes the user's
 * pick back through onPickCallBack, and the back button sends frequence_state before popping. The
 * update confirmation proceeds only when the cached power_type is "AC"; otherwise it loops through
 * a connect-power prompt.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.RecvIOCtrlRESP;
import com.base.event.ResponseMessageEvent;
import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.db20.view.OthersHzWheel;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门铃其他设置
 */
public class DB20OtherFragment extends DB20SettingBaseFragment {

    /**
     * Download URL taken from the server reply. It is null until a successful response, and it is
     * handed to sendSetFirmwareUpdate_H.
     */
    protected String latest_url;
    private static final Log LOG = Log.getLog();
    private View view;
    private RelativeLayout db20_hz;
    private TextView currentFw;
    private TextView latestFw;
    private String[] mArr;
    private OthersHzWheel menuWindow;
    private TextView text_hz;
    private FragmentManager ftm;

    private Dialog build;
    private String fw_version;
    private TextView current_fw;
    /**
     * Index into mArr: 0 is the 50 Hz label and 1 is the 60 Hz label. The back button sends this
     * value unchanged.
     */
    private int frequence_state;
    /**
     * Set true only in the HTTP success callback when a newer version is found. findView resets it
     * to false each time the view is built.
     */
    private boolean isUpgrade = false;
    private RelativeLayout update;

    private String current_Fw;
    private String currentGid;
    private TextView firmware_version;
    private ImageView update_firmware_new;
    /**
     * Newest version string from the server reply, compared against the cached version.
     */
    protected String fwVer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_others, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        findView();
        hideMainBottom();
        return view;
    }

    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        setActionTitle();
        ImageButton myimagebtn = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout background = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        background.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        myimagebtn.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        TextView mytext = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        mytext.setText(com.module.base.R.string.selnevik_main_left_about);
        mytext.setTextColor(getResources().getColor(R.color.color_1C2229));
        mytext.setVisibility(View.VISIBLE);
        myimagebtn.setOnClickListener(this);
    }

    public void findView() {
        db20_hz = (RelativeLayout) view.findViewById(R.id.db20_hz);
        update = (RelativeLayout) view.findViewById(R.id.db20_update);
        text_hz = (TextView) view.findViewById(R.id.text_hz_db20);
        firmware_version = (TextView) view.findViewById(R.id.firmware_version);
        update_firmware_new = (ImageView) view.findViewById(R.id.imageView_new_firmware_db20);
        // The badge stays hidden until the server reply proves a newer version exists.
        update_firmware_new.setVisibility(View.GONE);
        db20_hz.setOnClickListener(this);
        // The local variable shadows the current_Fw field, which stays unset. The cache key is gid
        // followed by "fw_version".
        String current_Fw = mMemoryCache.get(gid + "fw_version");
        isUpgrade = false;
        update.setOnClickListener(this);
        // With no cached version, the label keeps its layout text and no server check runs.
        // isUpgrade then stays false and the update row does nothing.
        if (current_Fw != null) {
            firmware_version.setText(current_Fw);
        }
        if (current_Fw != null) {
            getLatestfw(current_Fw);
        }
    }

    public void getLatestfw(final String currentViersion) {
        // The query URL is built from gid and the current version by SystemUtility.getNewfwInfo.
        String url = SystemUtility.getNewfwInfo(gid, currentViersion);
        LOG.e("MSG  url ==" + url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        // The response handler is created here on the calling thread. The library posts callbacks
        // through that thread's looper, so from findView the view updates below run on the UI
        // thread.
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // A success with no body ends quietly and leaves the badge hidden.
                if (arg2 == null) {
                    return;
                }

                String res = new String(arg2);
                LOG.e("response :" + res);
                try {
                    JSONObject jb = new JSONObject(res);
                    String forceUpdate;
                    String summary;
                    // The mcuFW member is read as text and parsed again as its own JSON object,
                    // which holds the version fields.
                    String content = jb.getString("mcuFW");
                    JSONObject json = new JSONObject(content);
                    // Any key order is accepted. Unknown keys are skipped, and only fwVer and
                    // latest_url affect what follows.
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        if (key.equals("fwVer")) {
                            fwVer = json.getString(key);
                        } else if (key.equals("summary")) {
                            summary = json.getString(key);
                        } else if (key.equals("forceUpdate")) {
                            forceUpdate = json.getString(key);
                        } else if (key.equals("url")) {
                            latest_url = json.getString(key);
                        }
                    }
                    String currentFw = currentViersion;
                    if (fwVer != null && latest_url != null && currentFw != null) {
                        // A compareVersion result of -1 or lower is taken to mean the cached
                        // version is behind fwVer. A result of 0 or above leaves the badge hidden
                        // and isUpgrade false. A reply without a url also keeps the update
                        // disabled.
                        if (fwVer != null && currentFw != null && SystemUtility.compareVersion(currentFw, fwVer) <= -1) {
                            update_firmware_new.setVisibility(View.VISIBLE);
                            isUpgrade = true;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A failure only logs the body, if there is one. isUpgrade keeps its earlier
                // value.
                if (arg2 != null) {
                    String res = new String(arg2);
                    LOG.e("MSG ==" + res);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                // The frequency is sent on leaving, before the pop. The device gets the last wheel
                // pick, or the cached value if nothing was picked.
                sendSetVideoFrequence(frequence_state);
                ftm.popBackStack();
                break;
            case R.id.db20_hz:
                // The wheel opens at the current index, and the user's pick comes back through
                // onPickCallBack.
                menuWindow = new OthersHzWheel(getActivity(), this, frequence_state);
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.db20_update:
                // Tapping the row with no newer version known does nothing.
                if (isUpgrade) {
                    updateFirmware(0);
                }
                break;
        }

    }

    public void onPickCallBack(int freq, String label) {
        text_hz.setText(label);
        frequence_state = freq;

    }

    @Override
    public void onResume() {
        super.onResume();
        // mArr is rebuilt on every resume so getHZSwitch can index it. Position 0 holds the 50 Hz
        // string and position 1 the 60 Hz string, matching frequence_state.
        mArr = new String[2];
        mArr[0] = getString(com.module.base.R.string.db20_set_frequence_50hz);
        mArr[1] = getString(com.module.base.R.string.db20_set_frequence_60hz);
        getHZSwitch();

    }

    /**
     * 显示固件升级确认框
     */
    private void updateFirmware(final int type) {

        // The dialog is kept in the build field so connectedPword can dismiss it before opening
        // its own.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        Button cancle = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView tv_title = (TextView) build.findViewById(R.id.prv_warning);
        TextView tv_contant = (TextView) build.findViewById(R.id.dialog_tv);
        ok.setText(R.string.selnevik_ok);

        cancle.setText(com.module.base.R.string.selnevik_cancle);
        // Type 1 gives the shared layout SD-card wording. The only call here passes 0, the
        // firmware-update wording.
        if (type == 1) {
            tv_title.setText(com.module.base.R.string.pt180_set_other_micro_sd1);
            tv_contant.setText(com.module.base.R.string.pt180_set_other_micro_sd2);

        }

        if (type == 0) {
            tv_title.setText(com.module.base.R.string.db20_set_update_warn);
            tv_contant.setText(com.module.base.R.string.db20_set_update_msg);
        }

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        ok.setBackgroundResource(com.module.base.R.drawable.db20_button_blue_selector);
        ok.setTextColor(getResources().getColor(com.module.base.R.color.white));
        cancle.setBackgroundResource(R.drawable.db20_button_gray_selector);
        cancle.setTextColor(getResources().getColor(R.color.gray));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    build.dismiss();

                }
                if (type == 0) {
                    // The power-type key is built from mApp.getCache().getGid() rather than the
                    // gid field, followed by "power_type".
                    String power_type = mApp.getMemoryCache().get(mApp.getCache().getGid()+"power_type");
                    // Only the exact text "AC" starts the update. A null or any other value leads
                    // to the connect-power prompt.
                    if(power_type!=null&&power_type.equals("AC")){
                        // The update command with latest_url is sent first.
                        // DB20FirmwareUpdateFragment then replaces this screen, with a back-stack
                        // entry.
                        sendSetFirmwareUpdate_H(latest_url);
                        FragmentTransaction ft = ftm.beginTransaction();
                        ft.replace(R.id.db20_frame, new DB20FirmwareUpdateFragment());
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.addToBackStack(null);
                        ft.commit();
                        build.dismiss();
                    }else {
                        // connectedPword dismisses this confirmation dialog itself before showing
                        // its prompt.
                        connectedPword(latest_url);
                    }

                }
            }
        });
    }

    /**
     * 读取视频频率并显示
     */
    private void getHZSwitch() {

        // The cache stores the index as text. For example, "1" gives frequence_state 1 and the
        // label mArr[1], the 60 Hz string. A missing or empty value falls back to 0.
        String convert_Type = mMemoryCache.get(gid + "video_freq");
        if (TextUtils.isEmpty(convert_Type)) {
            frequence_state = 0;
        } else {
            // The cached text must be "0" or "1". Other numbers fail on the array index, and
            // non-numeric text throws NumberFormatException.
            frequence_state = Integer.valueOf(convert_Type);
        }

        text_hz.setText(mArr[frequence_state]);

    }

    /**
     * 提示连接电源后再升级
     */
    private void connectedPword(final String url) {
        // Closing the previous dialog first keeps only one open. This also covers calls made from
        // this prompt's own OK button.
        if (build != null) {
            build.dismiss();
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        // Touches outside the dialog don't close it, so the user must choose one of the two
        // buttons.
        build.setCanceledOnTouchOutside(false);
        Button cancle = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView tv_title = (TextView) build.findViewById(R.id.prv_warning);
        TextView tv_contant = (TextView) build.findViewById(R.id.dialog_tv);
        ok.setText(getString(com.module.base.R.string.selnevik_connected));
        ok.setBackgroundDrawable(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_yellow_selector));
        ok.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));
        cancle.setText(getString(com.module.base.R.string.selnevik_cancle));
        cancle.setBackgroundDrawable(getResources().getDrawable(com.module.cloud.R.drawable.pt180_btn_share_white_selector));
        cancle.setTextColor(getResources().getColor(R.color.toggle_offColor));


        tv_title.setText(getString(R.string.selnevik_reminder));

        tv_contant.setText(getString(com.module.base.R.string.selnevik_main_update_power));

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The power type is read again on each press. If it is still not "AC",
                // connectedPword dismisses and rebuilds this prompt, so the user stays here until
                // AC is reported or they cancel.
                String power_type = mApp.getMemoryCache().get(mApp.getCache().getGid()+"power_type");
                if(power_type!=null&&power_type.equals("AC")){
                    sendSetFirmwareUpdate_H(url);
                    FragmentTransaction ft = ftm.beginTransaction();
                    ft.replace(R.id.db20_frame, new DB20FirmwareUpdateFragment());
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    build.dismiss();
                }else {
                    connectedPword(url);
                }

            }
        });
    }

    /**
     * The version label refreshes for DB20 device events whose did matches gid. That did is used
     * as the cache key.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        final String did = event.getDeviceId();

        if (TextUtils.isEmpty(did)) {
            return;
        }
        
        // Only events whose did equals the gid field update the label. An unrelated device's
        // events are ignored.
        if (SystemUtility.isDB20Device(did) && did.equals(gid)) {
            // If nothing is cached under this key, fw_version is null and setText shows empty
            // text.
            String fw_version = mMemoryCache.get(did + "fw_version");
            firmware_version.setText(fw_version);

        }
    }

    @Override
    public void onEventMainThread(RecvIOCtrlRESP resp) {
    }
}
