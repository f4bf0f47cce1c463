package com.selnevik.db20.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.db20.Db20Steps;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;


import standin.device.Devices;

/**
 * The steps of adding a new doorbell over its hotspot: the guide, the phone joining the doorbell's
 * Wi-Fi, the networks the doorbell sees (NativeAgent, answered by the device stand-in).
 */
abstract class ApSetup {
    DB20APWifiActivity a;

    static void phoneOnWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) Db20Steps.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.ip116s_ap_wifi_content);
    }

    /** Signed in, the doorbell gid on its hotspot, the user through the guide on its network list. */
    ListView networksOf(String gid) throws Exception {
        Db20Steps.signIn(Db20Steps.EMAIL, Db20Steps.PASSWORD);
        Devices.accessPoint(gid);
        ActivityController<DB20APWifiActivity> c = Robolectric.buildActivity(DB20APWifiActivity.class,
                new Intent(Db20Steps.app(), DB20APWifiActivity.class)).setup();
        a = c.get();
        Db20Steps.idle(300);
        for (int page = 1; page < 4; page++) a.findViewById(R.id.ip116s_next_btn2).performClick();
        a.findViewById(R.id.ip116s_next_btn2).performClick();
        assertNotNull(shadowOf(a).getNextStartedActivity()); // the phone's Wi-Fi settings
        phoneOnWifi("\"selnevik doorbell " + gid.substring(8) + "\"");
        c.pause().stop().restart().resume();
        Db20Steps.idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ip116_process_ly1).getVisibility());
        a.findViewById(R.id.ip116s_next_btn).performClick();
        Db20Steps.idle(300);

        // the doorbell's networks (asked again every 10 s until it answers) and "Others"
        ListView networks = a.findViewById(R.id.db20_step5_listView);
        UserSteps.advance("networks", 12, () -> networks.getVisibility() == View.VISIBLE && networks.getAdapter().getCount() == 4);
        return networks;
    }

    /** Picks the first network (standin-wifi) and gives it the password. */
    void join(ListView networks, String password) {
        shadowOf(networks).performItemClick(0);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.db20_wifi_pwd_edt)).setText(password);
        login.findViewById(R.id.db20_wifi_ok).performClick();
    }
}
