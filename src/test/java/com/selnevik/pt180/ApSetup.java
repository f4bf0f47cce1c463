package com.selnevik.pt180;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.MainApplication;
import com.selnevik.k1.K1SettingsHubWifiTest;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.selnevik.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.device.Devices;

/**
 * The steps of adding a new camera over its access point (one setup per JVM, as the LAN sockets
 * outlive a test): the phone joins the camera's Wi-Fi, the app asks it over the LAN (PT180Socket,
 * pointed at the device stand-in) for the networks it sees, and the user gives it the home network.
 * The socket's reader sleeps as on a device instead of moving the app's clock on (SleepingClock).
 */
@Config(shadows = K1SettingsHubWifiTest.SleepingClock.class)
abstract class ApSetup {
    static final String NEW_CAM = "gw00A1B2C3E8";
    private MainApplication app;
    PT180APWifiActivity a;
    ActivityController<PT180APWifiActivity> setup;

    void phoneOnWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The camera left its access point for a network (the device stand-in plays it on MQTT). */
    static boolean cameraOnline() {
        try {
            return Devices.state(NEW_CAM, "ssid") != null;
        } catch (IllegalArgumentException notYet) {
            return false;
        }
    }

    /** The camera being added: a PT180 (LAN setup) unless a test names a PT180H (P2P setup). */
    String newCamera() {
        return NEW_CAM;
    }

    /** The setup screen as a new camera opens it (the device list's add button). */
    ActivityController<PT180APWifiActivity> openSetup() throws Exception {
        return Robolectric.buildActivity(PT180APWifiActivity.class).setup();
    }

    Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.ip116s_ap_wifi_content);
    }

    @Before
    public void reachTheCamerasNetworkList() throws Exception {
        app = Pt180Screens.signIn("demo@example.com", "Demo1234");
        int port = Devices.accessPoint(newCamera());
        if (port == 0) { // a PT180H answers no LAN socket: the app's connection is refused
            try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("selnevik.lan.192.168.1.1", "127.0.0.1");
        System.setProperty("selnevik.lan.192.168.1.1.port", String.valueOf(port));
        phoneOnWifi("selnevik UFO-C3E8");

        ActivityController<PT180APWifiActivity> c = setup = openSetup();
        a = c.get();
        Pt180Screens.idle(300);
        Pt180Screens.click(a, R.id.btn_pro_next_1);
        Pt180Screens.click(a, R.id.btn_pro_next_2);
        Pt180Screens.click(a, R.id.btn_pro_wifi_3);
        c.pause().resume(); // back from the system's Wi-Fi settings
        Pt180Screens.idle(1500);
        Pt180Screens.waitFor(() -> a.findViewById(R.id.btn_pro_next_4) != null
                && a.findViewById(R.id.btn_pro_next_4).isShown(), 5000);
        Pt180Screens.click(a, R.id.btn_pro_next_4);
        Pt180Screens.idle(2100); // the LAN scan goes out 2 s after the screen opens
        if (!newCamera().equals(NEW_CAM)) Pt180Screens.idle(4000); // a PT180H: the P2P scan at 6 s
        ListView networks = a.findViewById(R.id.step5_listView);
        long end = System.currentTimeMillis() + 20000; // its reply, before the native scan's 6 s
        while (!(networks.getVisibility() == View.VISIBLE && networks.getAdapter().getCount() >= 4)
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // 3 networks and "Others..." (a socket retried after a failed connect may add rows again)
        assertTrue(networks.getAdapter().getCount() >= 4);
    }

    void join(String password) throws InterruptedException {
        ListView networks = a.findViewById(R.id.step5_listView);
        shadowOf(networks).performItemClick(0); // "standin-wifi"
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_wifi_pass)).setText(password);
        login.findViewById(R.id.wifi_login_dialog_ok_1).performClick();
        Pt180Screens.idle(500);
    }
}
