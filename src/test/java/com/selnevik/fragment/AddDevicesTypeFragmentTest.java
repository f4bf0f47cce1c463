/*
 * Checks where the rows of the add-device page lead. Three device kinds start their own setup
 * activities, while K1 and K2 show K1DistributionNetworkFragment with a deviceMode argument. shown
 * and tap read content_frame and click a view, and tap's wait is bounded at 500 ms. The second
 * test signs in to a new account with no devices, so the welcome panel takes the place of the add
 * button.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.activity.AddDeviceActivity;
import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.k1.fragment.K1DistributionNetworkFragment;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AddDevicesTypeFragmentTest {

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        waitFor("tap", 500, () -> true);
    }

    @Test
    public void theAddButtonOpensEachKindsSetup() throws Exception {
        UserSteps.cloud(true);
        // The add button on the device list opens the add page inside content_frame.
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        tap(main, R.id.addBtn_iv);
        assertTrue(shown(main) instanceof AddDevicesTypeFragment);

        tap(main, R.id.add_pt180_device_rl);
        // UserSteps.started waits up to 2000 ms for that activity to start. No back step comes
        // between rows, so each next row is tapped on the same page.
        UserSteps.started(PT180APWifiActivity.class, 2000);
        tap(main, R.id.add_db20_device_rl);
        UserSteps.started(DB20APWifiActivity.class, 2000);
        tap(main, R.id.add_db30_device_rl);
        UserSteps.started(AddDeviceActivity.class, 2000);
        tap(main, R.id.add_k1_device_rl);
        assertTrue(shown(main) instanceof K1DistributionNetworkFragment);
        // The same fragment class serves K1 and K2; only the deviceMode argument, "k1" here and
        // "k2" in the next test, tells them apart.
        assertEquals("k1", shown(main).getArguments().getString("deviceMode"));
    }

    /** An account without devices sees the welcome panel, whose rows start the setup directly. */
    @Test
    public void anEmptyAccountShowsTheWelcomePanel() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        // The account is created in the cloud just before sign-in, so its device list is empty.
        cloud.addAccount("new@example.com", "Newbie123", "New");
        MainActivity main = UserSteps.signIn("new@example.com", "Newbie123");
        waitFor("welcome panel", 8000, () -> main.findViewById(R.id.add_no_device_tv).getVisibility() == View.VISIBLE);
        // The add button is INVISIBLE rather than GONE while the welcome panel shows.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.addBtn_iv).getVisibility());
        tap(main, R.id.add_k2_device_rl);
        assertTrue(shown(main) instanceof K1DistributionNetworkFragment);
        assertEquals("k2", shown(main).getArguments().getString("deviceMode"));
    }
}
