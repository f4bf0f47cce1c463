package com.selnevik.k1;

import static com.selnevik.k1.K1SettingsHubWifiTest.click;
import static com.selnevik.k1.K1SettingsHubWifiTest.clockWait;
import static com.selnevik.k1.K1SettingsHubWifiTest.phoneOnWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1DistributionNetworkFragment;
import com.selnevik.k1.fragment.k1NetworkDiagnosisFragment;
import com.selnevik.k1.fragment.k1OthersFragment;
import com.selnevik.k1.fragment.k1ToneGenFragment;
import com.selnevik.k1.fragment.k1WifiConnectionFailedFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

/** Putting the hub on the home Wi-Fi over its access point with a wrong password: the set-up fails. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = K1SettingsHubWifiTest.SleepingClock.class)
public class K1SettingsHubWifiFailedTest {

    @Test
    public void aWrongPasswordEndsOnTheFailedScreenWhichOffersTheStepsAgain() throws Exception {
        K1MainActivity a = failedScreen();
        // With the wrong password the hub never joins the home network.
        assertFalse(Devices.joined(K1Hub.GID));
        View failed = K1Hub.top(a).getView();
        // Only the first failure view is visible; the second is `GONE`.
        assertTrue(failed.findViewById(R.id.setwiffailed_1).isShown());
        assertEquals(View.GONE, failed.findViewById(R.id.setwiffailed_2).getVisibility());

        click(failed, R.id.prv_dialog_ok); // try again
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1DistributionNetworkFragment, 5000, "setup steps again");
    }

    @Test
    public void retryOnTheFailedScreenOpensTheStepsWithoutADialog() throws Exception {
        K1MainActivity a = failedScreen();
        // the dialogs of the steps before are closed by now, so a shown one is new
        Dialog before = ShadowDialog.getLatestDialog();
        // This precondition makes any dialog shown after the click a new one.
        assertFalse(before != null && before.isShowing());

        click(K1Hub.top(a).getView(), R.id.setwiffailed_btn); // the button at the bottom: try again
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1DistributionNetworkFragment, 5000, "setup steps again");
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse("a dialog over the set-up steps", d != null && d.isShowing());
    }

    private static K1MainActivity failedScreen() throws Exception {
        // The controller is kept so the activity can be paused and resumed later, as if returning
        // from the system Wi-Fi picker.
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
        // Each `click` asserts that its button is shown first, so a step that does not appear
        // fails with that button's resource name.
        click(steps, R.id.next_btn);
        click(steps, R.id.next_btn1);
        click(steps, R.id.next_btn2);
        click(steps, R.id.next_btn2_2);
        click(steps, R.id.next_btn3);
        // Taking the started activity out of the queue stands for opening the system Wi-Fi picker.
        shadowOf(a).getNextStartedActivity(); // the system's Wi-Fi picker
        // The phone now reports the hub's access point as its connected network.
        phoneOnWifi(a.getApplication(), "selnevik K1-C3D4");
        // The pause and resume simulate coming back from the picker, so the app can read the new
        // connection.
        c.pause().resume();
        K1Hub.idle(1200);
        click(steps, R.id.next_btn5);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ToneGenFragment, 5000, "hub's network list");
        ListView networks = (ListView) K1Hub.top(a).getView().findViewById(R.id.step5_listView);
        // The app's clock moves in 100 ms steps, for up to 20 s of real time, until all four
        // networks are listed and visible.
        clockWait(() -> networks.isShown() && networks.getAdapter() != null && networks.getAdapter().getCount() == 4,
                100, 20000, "the networks the hub sees");

        shadowOf(networks).performItemClick(0); // "standin-wifi"
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_wifi_pass)).setText("wrong-pass");
        login.findViewById(R.id.wifi_login_dialog_ok_1).performClick();

        // the hub stays on its access point and so does the phone; the app gives up after 70 s
        clockWait(() -> K1Hub.top(a) instanceof k1WifiConnectionFailedFragment, 500, 60000, "set-up failed");
        return a;
    }
}
