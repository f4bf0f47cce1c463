/*
 * Runs the device's settings screen for firmware version and update, SD-card format and video
 * frequency, and turns taps into device requests and dialogs. onResume reads the cached firmware
 * version and video frequency, keyed by the gid. It then asks a firmware-info server over HTTPS
 * whether a newer build exists; a hit shows the new-firmware badge and arms isUpgrade. Device
 * replies arrive on the main thread as ResponseMessageEvent; the handler re-reads the same cache
 * keys and, for an sd_format action, swaps the progress dialog for a result dialog. Each request
 * branches on PT180MainActivity.IS_PT180_H, since the two models use different send methods and
 * cache encodings.
 */
package com.selnevik.pt180.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.module.base.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.SetVideoFrequencyWindow;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFragment extends SettingBaseFragment {
    private final static Log LOG = Log.getLog();
    private TextView currentFw;
    private RelativeLayout update;
    private FragmentManager ftm;
    private View view;
    private RelativeLayout sdcard;
    private ImageButton actionok;
    /**
     * Holds whichever dialog is current: first the confirmation built by delSDVideo, then the
     * progress dialog that showBuild puts in its place. showBuild and showBuild2 both dismiss it
     * first, so they rely on delSDVideo having run.
     */
    private Dialog build;
    private ImageView update_firmware_new;
    private ImageView update_app_new;
    /**
     * Current holds the last usable firmware version taken from the cache and is what getLatestfw
     * compares against. It is only overwritten by a value that passes the model's check, so a
     * rejected cache entry leaves the previous one in place.
     */
    private String Current, Last;
    private TextView latestFw;
    private SetVideoFrequencyWindow menuWindowSelectPic;
    private TextView video_tv;
    /**
     * Gates the update_btn tap. onResume clears it, and a getLatestfw result newer than the
     * current version sets it again.
     */
    private boolean isUpgrade;
    private String currentGid;
    /**
     * fwVer and latest_url are filled from the server's mcuFW object in getLatestfw and are read
     * when the update is confirmed: non-H models send both, H models only the URL.
     */
    protected String fwVer;
    protected String latest_url;
    private String fw_version;
    private TextView current_fw;
    private String current_Fw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(com.selnevik.selnevik.R.layout.pt180_fragment_updates, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        hideMainBottom();
        // Must run before initView, because initView registers a listener on actionok and this
        // method is what looks that view up.
        initActionTitle();
        initView();
        // Every cache key read in this class is this gid followed by a suffix, such as gid +
        // "fw_version" or gid + "video_freq".
        currentGid = getCache().getGid();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        RelativeLayout relativeLayout = (RelativeLayout) getActivity()
                .findViewById(com.module.cloud.R.id.action_title_background);
        relativeLayout.setBackgroundColor(getResources().getColor(
                com.selnevik.selnevik.R.color.color_f0f0f0));
        ImageButton back = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        TextView menuName = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback_leftName);
        menuName.setTextColor(getResources().getColor(
                com.selnevik.selnevik.R.color.color_1C2229));
        menuName.setOnClickListener(this);
        menuName.setVisibility(View.VISIBLE);
        back.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_settings_black_back);
        back.setOnClickListener(this);
        actionok = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        menuName.setText(R.string.pt180_set_other);
        menuName.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate lets device replies reach onEventMainThread. onDestroy removes
        // the registration.
        EventBusFactory.getInstance().register(this);
    }

    public void onEvent(EventMessage event) {
    }

    /**
     * Runs on the main thread for each device reply. It re-reads the cache rather than the event,
     * so every field is refreshed whatever the reply was for.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if (PT180MainActivity.IS_PT180_H) {
            current_Fw = mMemoryCache.get(currentGid + "fw_version");
            LOG.i("current_Fw== "+current_Fw);
            latestFw.setText(current_Fw);
            if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL")) {
                if (current_Fw.length() != 0) {
                    Current = current_Fw;
                }
            }
            // Follows the new-firmware badge, which only a successful getLatestfw comparison
            // shows. While it is hidden, update_btn taps are ignored.
            isUpgrade = update_firmware_new.getVisibility() == View.VISIBLE;
            // H models store the frequency as a code: "0" shows 50 Hz and any other non-empty
            // value shows 60 Hz. This matches the 0/1 sent by itemsOnClick.
            String frequency = mMemoryCache.get(currentGid + "video_freq");
            if (frequency != null && frequency.length() != 0) {
                if (frequency.equals("0")) {// 50
                    video_tv.setText("50 Hz");
                } else {
                    video_tv.setText("60 Hz");
                }
            }
        } else {
            // Other models store the text itself. Only an exact "50Hz" or "60Hz" changes the
            // label; any other value leaves the previous text.
            String frs = mMemoryCache.get(currentGid + "video_frequency");
            if (frs != null && frs.length() != 0) {

                if (frs.equals("50Hz")) {
                    video_tv.setText("50 Hz");
                }
                if (frs.equals("60Hz")) {
                    video_tv.setText("60 Hz");
                }
            }
        }

        // Only an sd_format action whose result is OK or FAIL opens the result dialog. Any other
        // result value leaves the progress dialog up.
        String action = mMemoryCache.get(currentGid + "action");
        LOG.i("action++"+action);
        if (action != null) {
            if (action.equals("sd_format")) {
                String result = mMemoryCache.get(currentGid + "result");
                LOG.i("action++"+result);
                if (result.equals("OK")) {
                    LOG.i("action++"+result);
                    showBuild2(OtherFragment.this
                            .getString(R.string.pt180_set_other_sd_format_success));
                } else if (result.equals("FAIL")) {
                    LOG.i("action++"+result);
                    showBuild2(OtherFragment.this
                            .getString(R.string.pt180_set_other_sd_format_fail));
                }

            }
        }

    }

    /**
     * Replaces the progress dialog with a result dialog. Both progress bars are hidden and the
     * message is shown in the center. The single OK button dismisses the dialog and pops this
     * fragment off the back stack.
     */
    private void showBuild2(String info) {
        build.dismiss();
        final Dialog build2 = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        build2.show();
        Window dialogWindow = build2.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(
                ContextCompat.getColor(getContext(),
                        com.selnevik.selnevik.R.color.color_a0000000));
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(com.selnevik.selnevik.R.layout.pt180_wifi_dialog_connecting);
        build2.setCanceledOnTouchOutside(false);
        TextView dialogTV = (TextView) build2
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView dialog_center = (TextView) build2
                .findViewById(com.module.wdb80.R.id.login_center);
        dialog_center.setVisibility(View.VISIBLE);
        dialogTV.setText(com.selnevik.selnevik.R.string.selnevik_reminder);
        final ProgressBar progressBar = (ProgressBar) build2
                .findViewById(R.id.step3_progressBar);
        final ProgressBar progressBar1 = (ProgressBar) build2
                .findViewById(com.selnevik.selnevik.R.id.progressBar_conn);
        progressBar.setVisibility(View.GONE);
        progressBar1.setVisibility(View.GONE);
        Button submit = (Button) build2
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        dialog_center.setVisibility(View.VISIBLE);
        submit.setText(getString(com.selnevik.selnevik.R.string.selnevik_ok));
        dialog_center.setText(info);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OtherFragment.this.getFragmentManager().popBackStack();
                build2.dismiss();
            }
        });
    }

    private void initView() {
        update = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.update_btn);
        currentFw = (TextView) view.findViewById(com.selnevik.selnevik.R.id.current_fw);
        latestFw = (TextView) view.findViewById(com.selnevik.selnevik.R.id.lastest_fw);
        sdcard = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.sdcard);
        video_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.hz_tv);
        update.setOnClickListener(this);
        sdcard.setOnClickListener(this);
        actionok.setOnClickListener(this);
        RelativeLayout video_rl = (RelativeLayout) view
                .findViewById(com.selnevik.selnevik.R.id.video_rl);
        video_rl.setOnClickListener(this);
        update_firmware_new = (ImageView) view
                .findViewById(com.selnevik.selnevik.R.id.imageView_new_firmware);
        // Starts hidden. onEventMainThread copies its visibility into isUpgrade, so only
        // getLatestfw turning it visible can arm the update button.
        update_firmware_new.setVisibility(View.GONE);
        // Default label until a cached or replied frequency replaces it.
        video_tv.setText("50 Hz");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the device for its video frequency on every resume. The answer arrives later
        // through onEventMainThread; the cached value is shown now.
        sendGetVideoFrequency();
        if (!PT180MainActivity.IS_PT180_H) {
            current_Fw = mMemoryCache.get(currentGid + "fw_version");
            latestFw.setText(current_Fw);
            if (current_Fw != null) {
                // Non-H models accept a cached version only if it contains both '-' and 't', which
                // is the form getLatestfw cuts the number out of. For example, "x-105t" is taken
                // and "FAIL" is not.
                if (current_Fw.contains("-") && current_Fw.contains("t")) {

                    Current = current_Fw;
                }
            }
            // Cleared on each resume so an earlier check cannot arm the button. getLatestfw below
            // sets it again if the server still reports a newer build.
            isUpgrade = false;
        } else {
            current_Fw = mMemoryCache.get(currentGid + "fw_version");
            latestFw.setText(current_Fw);
            // H models accept any non-empty value other than FAIL, compared case-insensitively.
            if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL")) {
                if (current_Fw.length() != 0) {
                    Current = current_Fw;
                }
            }
            isUpgrade = false;
            String frequency = mMemoryCache.get(currentGid + "video_freq");
            if (frequency != null && frequency.length() != 0) {
                if (frequency.equals("0")) {// 50
                    video_tv.setText("50 Hz");
                } else {
                    video_tv.setText("60 Hz");
                }
            }
        }
        // No server check runs until a resume or event has found a usable version.
        if (Current != null) {

            getLatestfw(Current);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                ftm.popBackStack();
                break;
            case com.selnevik.selnevik.R.id.sdcard:
                delSDVideo(1);
                break;
            case com.selnevik.selnevik.R.id.update_btn:
                // A tap only opens the update confirmation when a newer build was found and its
                // download URL is known.
                if(isUpgrade == false)
                    return;
                if(latest_url!=null)
                delSDVideo(0);
                break;
            case com.selnevik.selnevik.R.id.video_rl:
                // A new popup is built on each tap. itemsOnClick dismisses it through this field.
                menuWindowSelectPic = new SetVideoFrequencyWindow(
                        getActivity(), itemsOnClick);
                menuWindowSelectPic.showAtLocation(
                        (View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;

            default:
                break;
        }
    }

    /**
     * Builds the confirmation dialog in build for both actions. Type 1 restyles both buttons and
     * sets the format texts; type 0 only sets the update texts. Nothing is sent to the device
     * until the second button is pressed.
     */
    private void delSDVideo(final int type) {
        build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(
                ContextCompat.getColor(getContext(),
                        com.selnevik.selnevik.R.color.color_a0000000));
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(com.selnevik.selnevik.R.layout.pt180_formatsd_dialog);

        Button submit1 = (Button) build
                .findViewById(com.selnevik.selnevik.R.id.custom_dialog_cancel_1);
        Button submit2 = (Button) build.findViewById(com.selnevik.selnevik.R.id.custom_dialog_ok_1);
        TextView warningTV = (TextView) build.findViewById(com.selnevik.selnevik.R.id.prv_warning);
        TextView centerTV = (TextView) build.findViewById(com.selnevik.selnevik.R.id.dialog_tv);
        submit1.setText(R.string.selnevik_cancle);
        // type 1: format the SD card, type 0: firmware update
        if (type == 1) {

            submit1.setBackground(getResources().getDrawable(
                    com.selnevik.selnevik.R.drawable.pt180_btn_wifi_yellow_selector));
            submit1.setTextColor(getResources().getColor(
                    com.selnevik.selnevik.R.color.K1_wifiselection_eye));
            submit2.setBackground(getResources().getDrawable(
                    com.module.cloud.R.drawable.pt180_btn_share_white_selector));
            submit2.setTextColor(getResources().getColor(
                    com.selnevik.selnevik.R.color.toggle_offColor));
            submit2.setText(R.string.selnevik_yes2);
            warningTV.setText(getString(R.string.pt180_set_other_micro_sd1));
            centerTV.setText(getString(R.string.pt180_set_other_micro_sd2));

        }
        if (type == 0) {

            submit2.setText(com.selnevik.selnevik.R.string.selnevik_ok);

            warningTV
                    .setText(getString(R.string.pt180_set_other_update_device1));
            centerTV.setText(getString(R.string.pt180_set_other_update_device2));
        }
        submit1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
        submit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {

                    if (!PT180MainActivity.IS_PT180_H) {
                        sendSDFormat();
                    } else {
                        sendSetSDFormat_H();
                    }
                    // The request goes out first. showBuild then swaps the confirmation for a
                    // progress dialog, which stays until an sd_format reply with OK or FAIL
                    // reaches onEventMainThread.
                    showBuild();
                }
                if (type == 0) {
                    // The update request is sent before UpdateProgressFragment replaces this
                    // screen on the back stack. The badge is hidden, so on return it stays off
                    // until onResume's server check shows it again.
                    FragmentTransaction transaction = ftm.beginTransaction();
                    if (!PT180MainActivity.IS_PT180_H) {
                        sendGetFwupdate(fwVer, latest_url);
                    } else {
                        sendSetFirmwareUpdate_H(latest_url);
                    }
                    transaction.replace(com.selnevik.selnevik.R.id.content_frame,
                            new UpdateProgressFragment());
                    transaction
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    update_firmware_new.setVisibility(View.GONE);
                    build.dismiss();
                }
            }
        });

    }

    /**
     * Dismisses the confirmation and reuses build for a progress dialog with the step3 bar
     * visible. showBuild2 later dismisses it through the same field; its own button only closes
     * it.
     */
    private void showBuild() {
        build.dismiss();
        build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.getDecorView().setBackgroundColor(
                ContextCompat.getColor(getContext(),
                        com.selnevik.selnevik.R.color.color_a0000000));
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setContentView(com.selnevik.selnevik.R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView dialogTV = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        dialogTV.setText(getString(com.selnevik.selnevik.R.string.selnevik_reminder));
        final ProgressBar progressBar = (ProgressBar) build
                .findViewById(R.id.step3_progressBar);
        final ProgressBar progressBar1 = (ProgressBar) build
                .findViewById(com.selnevik.selnevik.R.id.progressBar_conn);
        progressBar.setVisibility(View.VISIBLE);
        progressBar1.setVisibility(View.GONE);
        Button submit = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
    }

    /**
     * Handles the frequency popup: btn_pick_photo picks 50 Hz and btn_cancel picks 60 Hz. The
     * label changes at once. Non-H models are sent the text "50Hz"/"60Hz" and H models the code
     * 0/1, the same encodings onEventMainThread reads back.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            int i = v.getId();
            switch (i) {
                case com.selnevik.selnevik.R.id.btn_pick_photo:
                    video_tv.setText("50 Hz");
                    if (!PT180MainActivity.IS_PT180_H) {
                        sendSetVideoFrequency("50Hz");
                    } else {
                        sendSetVideoFrep_H(0);
                    }
                    break;
                case R.id.btn_cancel:
                    video_tv.setText("60 Hz");
                    if (!PT180MainActivity.IS_PT180_H) {
                        sendSetVideoFrequency("60Hz");
                    } else {
                        sendSetVideoFrep_H(1);
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Asks the firmware-info server for the newest build for this gid and compares it with
     * currentViersion. The result is applied in the async callback, not on return, and the request
     * uses SystemUtility's SSL socket factory.
     */
    public void getLatestfw(String currentViersion) {
        String url = null;
        if (currentViersion == null)
            return;

        if (currentGid.contains("c135") ||currentGid.substring(0,4).equals("0102")) {
            url = SystemUtility.getNewfwInfo(currentGid, currentViersion);
        } else {
      		url = SystemUtility.getfwInfo(currentGid, currentViersion);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                if (null == response) {
                    return;
                }
                // Decoded with the platform's default charset.
                String result = new String(response);
                LOG.e("response :" + result);
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    // The mcuFW value is read as a string and parsed again as an object. Only
                    // fwVer and url are kept, and they are kept in fields, so a key missing from
                    // this response leaves the value from an earlier one. A missing mcuFW or
                    // malformed JSON lands in the catch and changes nothing on screen.
                    String mcuFW = json.getString("mcuFW");
                    JSONObject mcuFWJson = new JSONObject(mcuFW);
                    Iterator<String> iterator = mcuFWJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        if (key.equals("fwVer")) {
                            fwVer = mcuFWJson.getString(key);
                        } else if (key.equals("summary")) {
                            String summary = mcuFWJson.getString(key);
                        } else if (key.equals("forceUpdate")) {
                            String forceUpdate = mcuFWJson.getString(key);
                        } else if (key.equals("url")) {
                            latest_url = mcuFWJson.getString(key);
                        }
                    }
                    // version number sits between '-' and 't' when both are present
                    String  pt180_ap = null;
                    if(currentViersion != null) {
                        if(currentViersion.contains("-") &&
                                currentViersion.contains("t")) {
                            // For example, with "x-105t", indexOf("-") is 1 and indexOf("t") is 5,
                            // giving "105". The first 't' in the string ends the cut.
                            pt180_ap = currentViersion.substring(currentViersion.indexOf("-") + 1, currentViersion
                                    .indexOf("t"));
                        } else {
                            pt180_ap = currentViersion;
                        }
                    }
                    if (fwVer != null && latest_url != null && pt180_ap != null) {
                        if (pt180_ap != null
                                && SystemUtility.compareVersion(pt180_ap, fwVer) <= -1) {
                            update_firmware_new.setVisibility(View.VISIBLE);
                            isUpgrade = true;
                        }
                    }

                } catch (JSONException err) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable error) {
                // SelnevikDialog.showUploading is closed only when the server returned a body with
                // the error.
                if (errorResponse != null) {
                    SelnevikDialog.showUploading.close();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the destroyed fragment gets no more events.
        EventBusFactory.getInstance().unregister(this);
    }
}
