package com.selnevik.pt180;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.base.database.Account;
import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.pt180.fragment.SetWifiSuccessfullyFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.device.Devices;

/**
 * Settings > Network > Reconfiguration: the camera on the account, reset to its access point, is
 * given the home network again; Start on the finished screen just closes the setup.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupFromSettingsTest extends ApSetup {
    private static final String CAM = Pt180Screens.CAM;

    @Override
    String newCamera() {
        return CAM;
    }

    @Override
    ActivityController<PT180APWifiActivity> openSetup() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.setAccount(MainApplication.AccountManager.getAccount(CAM));
        app.getCache().setGid(CAM);
        PT180MainActivity cam = Robolectric.buildActivity(PT180MainActivity.class,
                new Intent(app, PT180MainActivity.class)).setup().get();
        Pt180Screens.idle(300);
        Pt180Screens.menu(cam, R.id.image_setting);
        Pt180Screens.click(cam, R.id.network);
        Pt180Screens.click(cam, R.id.Reconfiguration_rl);
        Intent setup = UserSteps.started(PT180APWifiActivity.class, 3000);
        Devices.remove(CAM); // the camera is reset: it leaves the network for its access point
        return Robolectric.buildActivity(PT180APWifiActivity.class, setup).setup();
    }

    @Test
    public void startClosesTheSetupWithoutOpeningTheCameraAgain() throws Exception {
        join("standin-pass");
        phoneOnWifi("standin-wifi"); // the phone is back on the home network
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pt180Screens.idle(2100);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) { // the camera is back online, in real time
            Account acc = MainApplication.AccountManager.getAccount(CAM);
            if (acc != null && acc.getOnline() == 1) break;
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Pt180Screens.advance(() -> shown() instanceof SetWifiSuccessfullyFragment, 15, 30000);

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what was started before
        }
        Pt180Screens.click(a, R.id.star_tbtn);
        Pt180Screens.idle(300);
        assertTrue(a.isFinishing());
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // the camera screen is not opened again (as after a new camera's setup)
            assertFalse(next.toString(), PT180MainActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }
}
