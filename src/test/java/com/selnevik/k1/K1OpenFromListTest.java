/*
 * Signs in, finds the hub's row in the device list and presses its arrow, then builds
 * K1MainActivity from the intent that the press started. The test waits for the home fragment,
 * lets the get_all_devices, device_info and get_scene_current exchanges happen in that order, and
 * checks the cached gid, the disarmed text and that the hub received requests.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import standin.device.Devices;

/** The hub row's arrow in the device list opens the hub home, which asks the hub for its state. */
@RunWith(RobolectricTestRunner.class)
public class K1OpenFromListTest {

    @Test
    public void theHubRowsArrowOpensTheHubHome() throws Exception {
        MainActivity main = DeviceList.signIn(K1Hub.EMAIL, K1Hub.PASSWORD, 3, K1Hub.GID);
        DeviceList.row(main, K1Hub.GID).findViewById(R.id.nextDevice_btn).performClick();
        Intent open = UserSteps.started(K1MainActivity.class, 3000);

        // Pausing the choreographer before the activity is built holds back frame callbacks during
        // setup.
        ShadowChoreographer.setPaused(true);
        K1MainActivity a = Robolectric.buildActivity(K1MainActivity.class, open).setup().get();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "hub home");
        K1Hub.request("get_all_devices");
        K1Hub.request("device_info");
        K1Hub.request("get_scene_current");
        // After opening, the application cache must hold this hub's gid.
        assertEquals(K1Hub.GID, ((com.selnevik.MainApplication) a.getApplication()).getCache().getGid());
        String disarmed = a.getString(R.string.k1_disarm);
        // The mode text is waited for rather than asserted at once, because it is filled in only
        // after the scene exchange.
        K1Hub.waitFor(() -> disarmed.equals(((android.widget.TextView) a.findViewById(R.id.k1_home_centent_tv)).getText().toString()),
                5000, "the hub's mode");
        assertTrue(Devices.received(K1Hub.GID).size() > 0);
    }
}
