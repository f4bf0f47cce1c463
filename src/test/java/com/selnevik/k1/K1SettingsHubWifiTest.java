package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.base.database.Account;
import com.selnevik.MainApplication;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1DistributionNetworkFragment;
import com.selnevik.k1.fragment.k1NetworkDiagnosisFragment;
import com.selnevik.k1.fragment.k1OthersFragment;
import com.selnevik.k1.fragment.k1ToneGenFragment;
import com.selnevik.k1.fragment.k1WifiSuccessfullyFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = K1SettingsHubWifiTest.SleepingClock.class)
public class K1SettingsHubWifiTest {

    /**
     * The LAN socket's reader thread polls with SystemClock.sleep(200); a thread that sleeps lets
     * time pass as on a device instead of moving the app's clock on (which fired its 60 s socket
     * heartbeat and its set-up timers at once). The main thread's clock is unchanged.
     */
    @Implements(SystemClock.class)
    public static class SleepingClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static void phoneOnWifi(Context app, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    static void click(View root, int id) throws Exception {
        View b = root.findViewById(id);
        assertTrue("shown: " + root.getResources().getResourceEntryName(id), b.isShown());
        b.performClick();
        K1Hub.idle(100);
    }

    /** Waits in real time for the stand-ins (the app's clock stands still). */
    static void realWait(BooleanSupplier ok, long millis, String what) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Lets the app's clock run in steps until ok (its timers are part of the step). */
    static void clockWait(BooleanSupplier ok, long stepMillis, long millis, String what) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(50);
        }
    }

    static boolean addDeviceSeen() {
        for (String r : CloudServer.get().requests()) if (r.contains("addDevice")) return true;
        return false;
    }

    @Test
    public void theHubJoinsTheHomeWifiOverItsAccessPoint() throws Exception {
        ActivityController<K1MainActivity> c = K1Hub.open();
        K1MainActivity a = c.get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_others, k1OthersFragment.class);
        click(K1Hub.top(a).getView(), R.id.network_rl);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1NetworkDiagnosisFragment, 5000, "network menu");
        click(K1Hub.top(a).getView(), R.id.reconfiguration);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1DistributionNetworkFragment, 5000, "setup steps");

        // the hub is reset: it leaves the home network and opens its own access point
        Devices.remove(K1Hub.GID);
        int port = Devices.accessPoint(K1Hub.GID);
        System.setProperty("selnevik.lan.192.168.5.1", "127.0.0.1");
        System.setProperty("selnevik.lan.192.168.5.1.port", String.valueOf(port));

        View steps = K1Hub.top(a).getView();
        click(steps, R.id.next_btn);
        click(steps, R.id.next_btn1);
        click(steps, R.id.next_btn2);
        click(steps, R.id.next_btn2_2);
        click(steps, R.id.next_btn3);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(a).getNextStartedActivity().getAction());
        phoneOnWifi(a.getApplication(), "selnevik K1-C3D4");
        c.pause().resume(); // back from the system's Wi-Fi picker
        K1Hub.idle(1200);
        click(steps, R.id.next_btn5);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ToneGenFragment, 5000, "hub's network list");

        // the list is asked for 3 s after the screen opens and shown 2 s after the hub's answer
        ListView networks = (ListView) K1Hub.top(a).getView().findViewById(R.id.step5_listView);
        clockWait(() -> networks.isShown() && networks.getAdapter() != null && networks.getAdapter().getCount() == 4,
                100, 20000, "the networks the hub sees");

        shadowOf(networks).performItemClick(0); // "standin-wifi"
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_wifi_pass)).setText("standin-pass");
        login.findViewById(R.id.wifi_login_dialog_ok_1).performClick();
        realWait(() -> {
            try {
                return Devices.state(K1Hub.GID, "network_status") != null;
            } catch (RuntimeException notYet) {
                return false;
            }
        }, 10000, "the hub on the home network");
        assertTrue(Devices.state(K1Hub.GID, "network_status").contains("standin-wifi"));
        phoneOnWifi(a.getApplication(), "standin-wifi"); // the hub's access point is gone

        // 20 s on, the phone is back on its own network: the app binds the hub again (with the key the
        // hub handed over) and waits for it online
        clockWait(() -> addDeviceSeen(), 500, 20000, "the hub bound again");
        realWait(() -> {
            Account h = MainApplication.AccountManager.getAccount(K1Hub.GID);
            return h != null && h.getOnline() == 1;
        }, 15000, "the hub online");
        clockWait(() -> K1Hub.top(a) instanceof k1WifiSuccessfullyFragment, 600, 40000, "set-up done");
        Account hub = MainApplication.AccountManager.getAccount(K1Hub.GID);
        assertEquals(1, hub.getOnline());

        // set up from the hub's settings: "Start" closes the hub's screens
        click(K1Hub.top(a).getView(), R.id.star_tbtn);
        assertTrue(a.isFinishing());
    }
}
