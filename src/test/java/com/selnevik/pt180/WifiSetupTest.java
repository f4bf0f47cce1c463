package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.base.database.Account;
import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.fragment.VideoSettingListFragment;
import com.selnevik.selnevik.R;
import com.selnevik.pt180.fragment.SetWifiSuccessfullyFragment;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import standin.device.Devices;

/**
 * A new PT180H is given the home network over its access point: it joins it and comes online,
 * the app adds it to the account and the setup ends in the success screen, whose Start opens
 * the camera on its mount type.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest extends ApSetup {
    private static final String NEW_H = "0102A1B2C3E9";

    @Override
    String newCamera() {
        return NEW_H;
    }

    /** Waits in real time for the stand-ins, running what is due without moving the app's clock. */
    private static void settle(BooleanSupplier ok, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!ok.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        if (!ok.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Test
    public void theCameraJoinsTheHomeNetworkAndIsAdded() throws Exception {
        join("standin-pass");
        assertEquals("standin-wifi", Devices.state(NEW_H, "ssid"));

        // the phone is back on the home network
        phoneOnWifi("standin-wifi");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pt180Screens.idle(2100);

        settle(() -> CloudServer.get().account("demo@example.com").device(NEW_H) != null, 20000);
        settle(() -> {
            Account a = MainApplication.AccountManager.getAccount(NEW_H);
            return a != null && a.getOnline() == 1;
        }, 20000);
        Pt180Screens.advance(() -> shown() instanceof SetWifiSuccessfullyFragment, 15, 30000);
        // the finished screen gives the camera the phone's time zone
        Pt180Screens.waitFor(() -> Devices.lastRequest(NEW_H, "timezone_set") != null, 5000);

        // Start: the new camera opens on its mount type
        Pt180Screens.click(a, R.id.star_tbtn);
        PT180MainActivity cam = Robolectric.buildActivity(PT180MainActivity.class,
                UserSteps.started(PT180MainActivity.class, 3000)).setup().get();
        Pt180Screens.idle(300);
        assertTrue(cam.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoSettingListFragment);
    }
}
