/*
 * Base fragment that the device screens extend: onCreate caches the application, context, account
 * manager, host activity, memory cache and fragment manager, then prepares a shutter sound. Most
 * methods are device command senders. Each reads the current gid from the cache and resolves a
 * client id with getCurrentDeviceClientId. It then fills a Bundle with an "action" entry and
 * parameters, lets BcpMessage build the body (plain or _H form) and hands it to doSendChat, which
 * posts it on the event bus 100 ms later. Other helpers forward bar visibility to
 * PT180MainActivity, reset the header, share files, call HTTP endpoints and grey out bitmaps.
 * onCreate must run before the senders and bar helpers; the media player lives from onCreate until
 * onDestroy.
 */
package com.selnevik.pt180.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.SendMessage;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.module.cloud.R;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so setActionTitle can register the fragment on the header's right
 * image; the onClick here does nothing, so a subclass that wants that click must override it.
 */
public class PT180BaseFragment extends PT180Fragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();

    /**
     * Looked up by gid in getCurrentDeviceClientId to pick the sender id for every device message.
     */
    public AccountManager acMger;

    protected MainApplication mApp;

    public Context mContext;

    /**
     * The host activity, cast once in onCreate; every bar, bottom and finish helper below goes
     * through it, so they must not be called before onCreate.
     */
    private PT180MainActivity main;
    public MemoryCache mMemoryCache;

    protected boolean isBound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only filled when still null, so a value set before onCreate is kept.
        if (mApp == null) {
            mApp = (MainApplication) getActivity().getApplication();
        }

        mContext = getActivity();
        // getActivity() can be null outside the attached state; the static context of
        // PT180MainActivity is then used instead.
        if (mContext == null) {
            mContext = PT180MainActivity.context;
        }

        acMger = MainApplication.AccountManager;

        // The host must be a PT180MainActivity, or this cast throws ClassCastException.
        main = ((PT180MainActivity) mContext);

        mMemoryCache = mApp.getMemoryCache();
        fm = getActivity().getSupportFragmentManager();

        // Runs last so the shutter sound is ready before any capture button can call Capture.
        initSnapSound();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Asks the application each time instead of returning the field cached in onCreate.
     */
    public final MemoryCache getMemoryCache() {
        return mApp.getMemoryCache();
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    public final Cache getCache() {
        return mApp.getCache();
    }

    /**
     * Created in initSnapSound and set back to null on load failure or in releaseMedia; Capture
     * checks it before playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Assigned in onCreate from the host's support fragment manager.
     */
    private FragmentManager fm;

    /**
     * Resets every shared header widget to a blank state: images get resource 0 (no image), texts
     * become empty, and the center title, right text, prv_mode radio button and second left image
     * are hidden. A subclass calls this first and then sets only the widgets it needs, so nothing
     * left from the previous screen shows.
     */
    protected void setActionTitle() {
        ImageButton menuAndBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        menuAndBack.setImageResource(0);

        TextView menuName = (TextView) getActivity().findViewById(R.id.action_menuAndback_leftName);
        menuName.setText("");

        TextView centerTitle = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        centerTitle.setText("");
        centerTitle.setVisibility(View.GONE);

        ImageButton rightImg = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        rightImg.setImageResource(0);
        // Routes right-image taps to this fragment's onClick, which subclasses override to react.
        rightImg.setOnClickListener(this);

        RadioButton radioBtn = (RadioButton) getActivity().findViewById(com.selnevik.selnevik.R.id.prv_mode);
        radioBtn.setVisibility(View.GONE);

        ImageButton rightLeft2Img = (ImageButton) getActivity().findViewById(R.id.action_right_left2_image);
        rightLeft2Img.setImageResource(0);


        ImageButton rightLeftImg = (ImageButton) getActivity().findViewById(R.id.action_right_left_image);
        rightLeftImg.setImageResource(0);

        TextView rightTitle = (TextView) getActivity().findViewById(R.id.action_right_right_text);
        rightTitle.setText("");
        rightTitle.setVisibility(View.GONE);

        ImageButton meuImg2 = (ImageButton) getActivity().findViewById(R.id.action_right_left_image2);
        meuImg2.setImageResource(0);
        meuImg2.setBackground(null);
        meuImg2.setVisibility(View.GONE);
    }

    public void hideMainBottom() {
        main.hideMainBottom();
    }

    public void showMainBottom() {
        main.showMainBotton();
    }

    /**
     * isShow is cleared before finish so the activity already reads as not shown while it closes.
     */
    public void pt180Finish() {
        main.isShow = false;
        main.finish();
    }

    public void hideActionTitle() {
        main.hideActionTitle();
    }

    public void showActionTitle() {
        main.showActionTitle();
    }

    /**
     * Drops the message when gid or body is null. Otherwise the SendMessage event is posted with a
     * 100 ms delay, so it reaches subscribers after the current call has returned.
     */
    protected void doSendChat(String gid, String msgbody) {
        if (gid == null || msgbody == null)
            return;

        EventBusFactory.getInstance().postDelayed(new SendMessage(gid, msgbody), 100);

    }



    /**
     * Same pattern as all plain senders: an empty or null gid means no device is selected and
     * nothing is sent; otherwise a one-entry Bundle with action get_device_info becomes the
     * message body.
     */
    public void sendGetDeviceInfo() {
        String gid = getCache().getGid();
        if (TextUtils.isEmpty(gid))
            return;
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "get_device_info");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);

    }

    public void sendSDFormat() {
        String gid = getCache().getGid();
        if (TextUtils.isEmpty(gid))
            return;
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "sd_format");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);

    }

    /**
     * Only a null gid stops here; an empty gid still goes on to build and send the message. The
     * version and download URL travel as plain strings in the Bundle.
     */
    public void sendGetFwupdate(String newVersion, String url) {
        String gid = getCache().getGid();
        if (gid == null)
            return;
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "device_do_fwupdate");
        actionEntry.putString("new_version", newVersion);
        actionEntry.putString("url", url);
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);;
        LOG.i("dddd = " + msgbody);
    }

    /**
     * Picks the sender id for a device message. It defaults to "android_" plus the gid and is
     * replaced by the stored account's client id when both the account and its id exist. Example:
     * gid "abc" with no stored account gives "android_abc"; if the account has client id "c1", the
     * result is "c1".
     */
    public String getCurrentDeviceClientId(String gid) {

        Account account = acMger.getAccount(gid);
        String from = "android_" + gid;
        if (account != null) {
            if (account.getClientId() != null) {
                from = account.getClientId();
            }
        }

        return from;
    }

    public void sendGetInternalPirMode() {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "get_pir_mode_center");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);

    }

    /**
     * All three settings are strings. The schedule array is handed to a BcpMessage overload
     * together with the key name "time_mode" rather than being put into the Bundle.
     */
    public void sendSetInternalPirMode(String center_enable,
                                       String time_mode_enable, String pir_strength, JSONArray jarray) {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);

        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "set_pir_mode_center");
        actionEntry.putString("center_enable", center_enable);
        actionEntry.putString("time_mode_enable", time_mode_enable);
        actionEntry.putString("pir_strength", pir_strength);
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry, "time_mode", jarray);
        doSendChat(gid, msgbody);

    }

    public void sendGetIndicatorLightMode() {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "get_led_enable_mode");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);

    }

    public void sendSetIndicatorLightMode(String enable) {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);

        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "set_led_enable_mode");
        actionEntry.putString("led_enable", enable);
        String msgbody = BcpMessage.buildActionMessage(
                clientId, gid, actionEntry);
        doSendChat(gid, msgbody);

    }

    /**
     * Only a null gid stops the send. The url must not be null, because contains is called on it.
     */
    public void sendSetTimezone(String cityName, String url, String zoneID) {
        String gid = getCache().getGid();
        if (gid == null)
            return;
        if (url.contains("https")) {
            url = url.replaceAll("https", "http");
        }
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "set_timezone");
        actionEntry.putString("location", cityName);
        actionEntry.putString("timezone", zoneID);
        actionEntry.putString("url", url);
        String msgbody = BcpMessage.buildActionMessage(
                clientId, gid, actionEntry);
        LOG.i("---sendSetTimezone--->" + msgbody);
        doSendChat(gid,msgbody);
    }

    public void sendGetTimezone() {
        String gid = getCache().getGid();
        if (TextUtils.isEmpty(gid))
            return;
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "get_timezone");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);

    }

    /**
     * Unlike most getters, only a null gid is rejected; an empty gid still produces a
     * request_ap_list message.
     */
    public void sendGetApList() {
        String gid = getCache().getGid();
        if (gid == null)
            return;
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "request_ap_list");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);
    }

    /**
     * SSID and password go to the device as plain Bundle strings inside the message body.
     */
    public void sendSetAP(String ssid, String passwd) {
        String gid = getCache().getGid();
        if (TextUtils.isEmpty(gid))
            return;
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "set_connect_ap");
        actionEntry.putString("ssid", ssid);
        actionEntry.putString("passwd", passwd);
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);
    }


    public void sendGetPrivMode() {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "get_priv_mode");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        LOG.i("msgbody==" + msgbody);
        doSendChat(gid, msgbody);

    }
    public void sendGetCurrentDisplayMode() {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "get_current_display_mode");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        LOG.i("msgbody==" + msgbody);
        doSendChat(gid, msgbody);

    }

    /**
     * The action key is set_display_mode, while the matching getter uses get_current_display_mode.
     */
    public void sendSetCurrentDisplayMode(String display_mode) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "set_display_mode");
        actionEntry.putString("display_mode", display_mode);
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        LOG.i("msgbody==" + msgbody);
        doSendChat(gid, msgbody);

    }


    public void sendSetPrivMode(String check) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "set_priv_mode");
        actionEntry.putString("priv_mode_enable", check);
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        LOG.i("msgbody==" + msgbody);
        doSendChat(gid, msgbody);
    }

    public void sendGetVideoFrequency() {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "get_video_frequency");
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        LOG.i("msgbody==" + msgbody);
        doSendChat(gid, msgbody);

    }

    public void sendSetVideoFrequency(String video_frequency) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "set_video_frequency");
        actionEntry.putString("video_frequency", video_frequency);
        String msgbody = BcpMessage.buildActionMessage(clientId,
                gid, actionEntry);
        LOG.i("msgbody==" + msgbody);
        doSendChat(gid, msgbody);
    }

    /**
     * The _H senders pass int values and build the body with buildActionMessage_H instead of
     * buildActionMessage. Here the PIR switch, schedule switch, start and end times and
     * sensitivity go as separate ints under their own keys.
     */
    public void sendSetInternalPirMode_H(int pir_switch, int pir_tm_switch, int pir_start_tm, int pir_end_tm, int pir_sensitivity) {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "pir_sensor_switch");
        actionEntry.putInt("state", pir_switch);
        actionEntry.putInt("pir_tm_state", pir_tm_switch);
        actionEntry.putInt("pir_start_tm", pir_start_tm);
        actionEntry.putInt("pir_end_tm", pir_end_tm);
        actionEntry.putInt("pir_sensitivity", pir_sensitivity);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);
        // Logged after the send, so the posted body and the logged text are the same string.
        LOG.i("msgbody==" + msgbody);
    }

    public void sendSetMirrorFlip_H(int mirror_state, int flip_state) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "mirror_flip");
        actionEntry.putInt("mirror_state", mirror_state);
        actionEntry.putInt("flip_state", flip_state);

        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);
    }

    /**
     * Only a null gid stops this send. The channel is always 0; index, direction and step come
     * from the caller as given.
     */
    public void sendSetPTZ_H(int ptz_index, int ptz_dir, int ptz_step) {
        String gid = getCache().getGid();
        if (gid == null)
            return;

        String clientId = getCurrentDeviceClientId(gid);

        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "ptz_ctrl");
        actionEntry.putInt("ptz_channel", 0);
        actionEntry.putInt("ptz_index", ptz_index);
        actionEntry.putInt("ptz_dir", ptz_dir);
        actionEntry.putInt("ptz_step", ptz_step);

        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);

        doSendChat(gid, msgbody);
    }

    public void sendSetIndicatorLightMode_H(int state) {

        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "led_switch");
        actionEntry.putInt("state", state);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);

    }

    public void sendSetVideoMode_H(int mode) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "video_switch");
        actionEntry.putInt("video_mode", mode);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);
    }

    public void sendSetPrivMode_H(int state) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "priv_mode");
        actionEntry.putInt("state", state);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);
    }

    /**
     * The timezone is sent as a single string, without the location and zone-info URL used by the
     * plain sendSetTimezone.
     */
    public void sendSetTimezone_H(String timezone) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "timezone_set");

        actionEntry.putString("timezone", timezone);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        LOG.i("--message+" + msgbody.toString());
        doSendChat(gid, msgbody);
    }

    public void sendSetDateFormat_H(int format_type) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "date_format");
        actionEntry.putInt("format_type", format_type);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        LOG.i("--message+" + msgbody.toString());
        doSendChat(gid, msgbody);
    }

    public void sendSetVideoFrep_H(int state) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "video_freq");
        actionEntry.putInt("state", state);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        LOG.i("--message+" + msgbody.toString());
        doSendChat(gid, msgbody);
    }

    /**
     * The firmware URL goes under fw_url. The same body is logged twice, before and after the
     * post.
     */
    public void sendSetFirmwareUpdate_H(String url) {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "fw_up");
        actionEntry.putString("fw_url", url);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        LOG.i("--message+" + msgbody.toString());
        doSendChat(gid, msgbody);
        LOG.i("dddd pt180h = " + msgbody);
    }

    public void sendSetSDFormat_H() {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "sd_format");
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        LOG.i("--message+" + msgbody.toString());
        doSendChat(gid, msgbody);
    }

    public void sendGetWiFiList_H() {
        String gid = getCache().getGid();

        if (TextUtils.isEmpty(gid))
            return;

        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "wifi_scan");
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        LOG.i("--message+" + msgbody.toString());
        doSendChat(gid, msgbody);
    }

    /**
     * Only a null gid is rejected. The auth mode is passed as a string next to the SSID and
     * password.
     */
    public void sendSetWiFiConfig_H(String ssid, String passwd, String auth_mode) {
        String gid = getCache().getGid();
        if (gid == null)
            return;
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "wifi_config");
        actionEntry.putString("ssid", ssid);
        actionEntry.putString("passwd", passwd);
        actionEntry.putString("auth_mode", auth_mode);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        doSendChat(gid, msgbody);
    }

    /**
     * Only a null gid is rejected, so an empty gid still produces a message.
     */
    public void sendSDRecordSwitch_H(int state) {
        String gid = getCache().getGid();
        if (gid == null)
            return;
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "sd_record_switch");
        actionEntry.putInt("state", state);
        String msgbody = BcpMessage.buildActionMessage_H(clientId,
                gid, actionEntry);
        LOG.i("--message+" + msgbody.toString());
        doSendChat(gid, msgbody);
    }
    /**
     * Takes the gid from the given account instead of the cache, so it can target a device other
     * than the current one. The account must not be null.
     */
    public void sendSetSceneCurreny(String newSceneId, Account account) {
        String gid = account.getGid();
        if (gid == null)
            return;

        String userName = mApp.getCache().getUserNickname();
        // A missing or empty nickname falls back to the part of the login name that
        // userNameBeforeAt returns.
        if(null == userName || userName.length() == 0){
            userName = SystemUtility.userNameBeforeAt(mApp.getCache().getUsername());
        }
        String clientId = getCurrentDeviceClientId(gid);
        Bundle actionEntry = new Bundle();
        actionEntry.putString("action", "set_scene_current");
        actionEntry.putString("NewSceneId", newSceneId);
        // Built with buildActionMessageK1, which also takes the user name and the fixed type
        // string "zwave".
        String msgbody = BcpMessage.buildActionMessageK1(userName, clientId,
                gid,"zwave", actionEntry);
        doSendChat(gid,msgbody);
    }

    /**
     * Fetches device info for the cached gid and user name over HTTPS, using the default SSL
     * socket factory of the Apache client.
     */
    private void sendGetDevice() {
        String username = mApp.getCache().getUsername();
        String url = SystemUtility.getDeviceInfo2(mApp.getCache().getGid(), username);
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body would make new String throw, so it is checked first; the bytes are
                // decoded with the platform default charset.
                if (responseBody == null)
                    return;
                String result = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                if (responseBody == null)
                    return;
                String result = new String(responseBody);

            }
        });
    }

    /**
     * The type is a MIME pattern such as SHARE_TYPE_IMG. The chooser has an empty title, and the
     * user picks the target app.
     */
    public void shareSingleImage(String imagePath,String type) {
        Uri imageUri;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            imageUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", new File(imagePath));

        }else {
            imageUri = Uri.fromFile(new File(imagePath));
        }


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(type);
        startActivity(Intent.createChooser(shareIntent, ""));
    }


    /**
     * Same Uri choice as shareSingleImage, applied to each path in order. An empty list still
     * opens the chooser, with an empty stream list.
     */
    public void shareMultipleImage(List<String> imagePaths, String type){
        ArrayList<Uri> imageUris = new ArrayList<>();
        // 图片uri列表
        for (int i = 0;i<imagePaths.size();i++){
            imageUris.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", new File(imagePaths.get(i)))
                    : Uri.fromFile(new File(imagePaths.get(i))));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType(type);
        startActivity(Intent.createChooser(shareIntent, ""));

    }

    /**
     * Posts one JSON document to the SetPsbInfo2 endpoint: user email, token and app id at the top
     * level, plus a devices array holding a single object with the device id, tone and the email
     * and SMS flags.
     */
    public void sendPushEmailTone(String deviceId, String tone, String emailEn, String smsEn){

        try {
            JSONObject jsObject = new JSONObject();
            jsObject.put("userEmail",MainApplication.mApp.getCache().getUsername());
            jsObject.put("amToken",SystemUtility.AMToken);
            jsObject.put("appID","YOUR_APP_ID");

            JSONObject subObject = new JSONObject();
            subObject.put("deviceID",deviceId);
            subObject.put("tone",tone);
            subObject.put("emailEn",emailEn);
            subObject.put("smsEn", smsEn);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(subObject);
            jsObject.put("devices",jsonArray);

            ByteArrayEntity byteArrayEntity = null;
            try {
                // UTF-8 is always available in Java, so the catch should not run; if it did, the
                // entity would stay null and would still be posted.
                byteArrayEntity = new ByteArrayEntity(jsObject.toString().getBytes("UTF-8"));
                byteArrayEntity.setContentType(new BasicHeader("Content-Type","application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = SystemUtility.SetPsbInfo2();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
            // The post runs asynchronously with the application as context. Both callbacks only
            // defer to the base handler, so the outcome is not reported back to the caller.
            client.post(MainApplication.mApp,url,byteArrayEntity,"application/json",new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Queries the timezone service for the city and, on any successful reply, sends the timezone
     * to the device. The reply body is not checked.
     */
    public void sendCheckTimeZone(String cityName, final String zoneID) {
        // Final copy of the city name so the anonymous handler below can read it after this method
        // returns.
        final String formatCityName = cityName;
        String url = SystemUtility.getTimeZoneUrl(cityName);
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // The _H device gets only the city name. Otherwise the zone-info URL for the city
                // and the caller's zoneID go through sendSetTimezone, which also rewrites https to
                // http in that URL.
                if (PT180MainActivity.IS_PT180_H) {
                    sendSetTimezone_H(formatCityName);
                } else {
                    String zoneinfoUrl = SystemUtility.getZoneInfoUrl(formatCityName);
                    sendSetTimezone(formatCityName, zoneinfoUrl, zoneID);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // Failure bodies may be null, so the log line is skipped in that case.
                if (responseBody == null) {
                    return;
                }
                String result = new String(responseBody);
                LOG.i("---onFailure--->" + result);
            }

        });
    }

    /**
     * Maps a numeric signal strength string to one of five signal icons; an empty string leaves
     * the icon unchanged. Text that is not an integer makes parseInt throw NumberFormatException,
     * and null throws before that.
     */
    public void updateViewWireless(String s, ImageButton rightImgSign) {
        if (s.isEmpty()) {
            return;
        }
        int wirelessStrength = Integer.parseInt(s);

        // Buckets: below 0 and 0 to 20 both show signal0, 21–40 signal1, 41–60 signal2, 61–80
        // signal3, and above 80 signal4. For example, "45" shows signal2, "20" shows signal0 and
        // "95" shows signal4.
        if (wirelessStrength < 0)
            rightImgSign.setImageResource(com.selnevik.selnevik.R.drawable.pt180_ic_signal0);
        else if (wirelessStrength >= 0 && wirelessStrength <= 20) {
            rightImgSign.setImageResource(com.selnevik.selnevik.R.drawable.pt180_ic_signal0);
        } else if (wirelessStrength > 20 && wirelessStrength <= 40) {
            rightImgSign.setImageResource(com.selnevik.selnevik.R.drawable.pt180_ic_signal1);
        } else if (wirelessStrength > 40 && wirelessStrength <= 60) {
            rightImgSign.setImageResource(com.selnevik.selnevik.R.drawable.pt180_ic_signal2);
        } else if (wirelessStrength > 60 && wirelessStrength <= 80) {
            rightImgSign.setImageResource(com.selnevik.selnevik.R.drawable.pt180_ic_signal3);
        } else {
            rightImgSign.setImageResource(com.selnevik.selnevik.R.drawable.pt180_ic_signal4);
        }
    }

    /**
     * Needs a window token from the focused view, so nothing happens when no view has focus.
     * HIDE_NOT_ALWAYS lets the system keep a keyboard the user opened explicitly.
     */
    public void hideSoftKeyboard() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null != getActivity().getCurrentFocus() && null != getActivity().getCurrentFocus().getWindowToken()){
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Draws the input onto a new ARGB_8888 bitmap of the same size through a colour matrix with
     * saturation 0, which turns each pixel into its grey value. The input bitmap is left
     * unchanged, and null input returns null.
     */
    public Bitmap convertGreyImg(Bitmap img)
    {
        if(img == null)
            return null;

        Bitmap bmpGrey = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpGrey);
        Paint paintGrey = new Paint();
        ColorMatrix colorMatrixGrey = new ColorMatrix();
        colorMatrixGrey.setSaturation(0);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(colorMatrixGrey);
        paintGrey.setColorFilter(grayColorFilter);
        canvas.drawBitmap(img, 0, 0, paintGrey);
        return bmpGrey;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate so its native resources are released when the
        // fragment goes away.
        releaseMedia();
    }

    /**
     * 截屏 声音
     */
    public void Capture() {
        // Plays the prepared shutter sound. Nothing happens when loading failed or the player has
        // already been released.
        if (mediaPlayer != null)
            mediaPlayer.start();
    }
    /**
     * Loads the camera raw resource into a MediaPlayer once; later calls reuse the existing
     * player. Without an attached activity it returns early, so the player stays null.
     */
    public void initSnapSound() {

        if (getActivity() == null)
            return;

        AudioManager mgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mgr.getStreamVolume(AudioManager.STREAM_SYSTEM);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor file = getActivity().getResources().openRawResourceFd(com.module.base.R.raw.camera);
            try {
                try {
                    mediaPlayer .setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                } finally {
                    // The descriptor is closed right after setDataSource, in the finally block,
                    // whether or not that call succeeded.
                    file.close();
                }
                // Left channel volume 0 and right channel 0.6, as given to MediaPlayer.setVolume.
                mediaPlayer.setVolume(0, 0.6f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On any load or prepare error the half-set-up player is freed and cleared, so
                // Capture stays silent rather than failing.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * stop, then release, then null. Clearing the field lets Capture skip playback and lets a
     * later initSnapSound build a new player.
     */
    public void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * MIME patterns meant as the type argument of shareSingleImage and shareMultipleImage.
     */
    public static String SHARE_TYPE_IMG = "image/*";
    public static String SHARE_TYPE_VODE = "video/*";

}
