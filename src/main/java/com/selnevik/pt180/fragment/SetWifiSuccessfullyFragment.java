/*
 * Shows the screen that closes AP Wi-Fi setup, and on creation sends the phone's time zone to the
 * device and requests the device list. onCreateView picks one of two time-zone message formats
 * from the gid and the account model, and builds the message from a Bundle. doSendChat posts the
 * message as a SendMessage on the event bus after 100 ms, and the device list request goes out
 * after 200 ms. The cache comes through getCache, which depends on mApp having been set first. The
 * start button either just closes the activity or, for a setup not started from settings, posts a
 * DB20WifiSetEvent, restores the account and may open PT180MainActivity.
 */
package com.selnevik.pt180.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.base.data.CM;
import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.DB20WifiSetEvent;
import com.base.event.GetDeviceList;
import com.base.event.SendMessage;
import com.base.utils.EventBusFactory;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.TimeZone;

public class SetWifiSuccessfullyFragment extends Fragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private Button start;
    private View view;
    private FragmentManager ftm;
    private MainApplication mApp;
    private Cache cache;
    private Button retry;
    private Button cancel;
    private ProgressBar progressBar1;
    private String mGid;
    /**
     * Starts false and is set only in onCreateView; it chooses which time-zone message is sent.
     */
    private boolean isPT180h = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pt180_ap_wifi_successfully, null);

        ftm = getActivity().getSupportFragmentManager();

        progressBar1 = (ProgressBar) view.findViewById(com.module.base.R.id.progressBar1);
        progressBar1.setVisibility(View.VISIBLE);

        start = (Button) view.findViewById(R.id.star_tbtn);
        start.setOnClickListener(this);

        // mApp must be assigned before the getCache call below, because getCache reads the cache
        // from it.
        mApp = (MainApplication) getActivity().getApplication();

        // This local gid hides the field of the same name; the time zone is sent only when a gid
        // is cached.
        String mGid = getCache().getGid();
        if (mGid != null) {
            Account account = MainApplication.AccountManager.getAccount(mGid);
            String model = null;
            if (account != null && account.getModel() != null) {
                model = account.getModel();
            }
            // zoneInfo is the default zone ID such as "Europe/Oslo", and timezone is its short
            // standard-time name such as "CET", with daylight saving ignored.
            String zoneInfo = TimeZone.getDefault().getID();
            TimeZone tz;
            tz = TimeZone.getTimeZone(zoneInfo);
            String timezone = tz.getDisplayName(false, TimeZone.SHORT);
            // The checks short-circuit, so the four-character prefix is taken only when the first
            // two checks fail; that substring needs a gid of at least four characters.
            if (mGid.contains("c135") || (model != null && model.equals("PT180H")) || mGid.substring(0, 4).equals("0102")) {
                isPT180h = true;
            }

            // The H variant sends only the zone ID, while the other variant also sends a zone-info
            // URL and the short display name.
            if (isPT180h) {
                sendSetTimezone_H(zoneInfo);
            } else {
                String sendZoneInfo = zoneInfo;
                String url = SystemUtility.getZoneInfoUrl(sendZoneInfo);
                sendSetTimezone(sendZoneInfo, url, timezone);
            }
        }

        String name = mApp.getCache().getUsername();
        String password = mApp.getCache().getPassword();

        //发送获取设备信息
        GetDeviceList getDeviceList = new GetDeviceList(getActivity(), name, password);
        EventBusFactory.getInstance().postDelayed(getDeviceList, 200);

        //设置 返回键的点击监听（参数：是否拦截）
        ((PT180APWifiActivity) getActivity()).setOnBackClickListener(new PT180APWifiActivity.OnBackClickListener() {
            @Override
            public boolean onBack() {
                return true;//返回true表示拦截Activity提供的默认实现
            }
        });
        return view;
    }

    /**
     * Resolves the cache once and keeps it; if the application has none, it falls back to
     * initCache.
     */
    private Cache getCache() {
        if (cache == null) {
            cache = mApp.getCache();
            if (cache == null) {
                cache = CM.Companion.initCache(mApp);
            }
        }
        return cache;
    }

    /**
     * Returns silently when there is no cached gid or no account for it, so nothing is sent.
     */
    public void sendSetTimezone_H(String timezone) {
        String gid = getCache().getGid();
        if (gid == null) {
            return;
        }
        Account ownerAccount = MainApplication.AccountManager.getAccount(gid);
        if (ownerAccount == null) {
            return;
        }
        String clientid = ownerAccount.getClientId();

        Bundle bundle = new Bundle();
        // Uses the action name "timezone_set" and the H message builder, unlike sendSetTimezone.
        bundle.putString("action", "timezone_set");
        bundle.putString("timezone", timezone);
        String message = BcpMessage.buildActionMessage_H(clientid, gid, bundle);
        LOG.i("--message+" + message.toString());
        doSendChat(gid, message);
    }

    public void sendSetTimezone(String location, String url, String timezone) {

        String gid = getCache().getGid();
        if (gid == null) {
            return;
        }
        if (url.contains("https")) {
            url = url.replaceAll("https", "http");
        }
        Account ownerAccount = MainApplication.AccountManager.getAccount(gid);
        if (ownerAccount == null) {
            return;
        }
        String clientid = ownerAccount.getClientId();
        Bundle bundle = new Bundle();
        bundle.putString("action", "set_timezone");
        bundle.putString("location", location);
        bundle.putString("timezone", timezone);
        bundle.putString("url", url);

        String message = BcpMessage.buildActionMessage(clientid, gid, bundle);

        LOG.i("---sendSetTimezone--->" + message);
        doSendChat(gid, message);
    }

    /**
     * Drops the call when either argument is null; otherwise the message goes out after a 100 ms
     * delay.
     */
    protected void doSendChat(String gid, String message) {
        if (gid == null || message == null) {
            return;
        }
        SendMessage sendMessage = new SendMessage(gid, message);

        EventBusFactory.getInstance().postDelayed(sendMessage, 100);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.star_tbtn:
                // When Wi-Fi was set from the settings screen, the activity just closes with no
                // event and no account changes.
                if (mApp.isSetWifiFromSetting) {
                    getActivity().finish();
                } else {
                    // The event is posted and the UI thread then blocks for 50 ms before the
                    // activity finishes.
                    EventBusFactory.getInstance().postDelayed(new DB20WifiSetEvent(), 0);
                    SystemClock.sleep(50);

                    getActivity().finish();
                    String gid = getCache().getGid();
                    Account account = MainApplication.AccountManager.getAccount(gid);
                    // The account becomes the application's current account and its own gid is
                    // written back to the cache.
                    if (account != null && account.getModel() != null) {
                        account.getModel();
                        mApp.setAccount(account);
                        String g = account.getGid();
                        getCache().setGid(g);
                    }
                    // Only PT180H devices set these application flags and reopen the main activity
                    // with the gid cached.
                    if (SystemUtility.isPT180HDevice(gid)) {
                        mApp.APsetCamera = true;
                        mApp.isSetWifi = true;
                        mApp.getCache().setGid(gid);
                        Intent MainIntent = new Intent(getActivity(), PT180MainActivity.class);
                        startActivity(MainIntent);
                    }
                }
                break;
        }
    }

}
