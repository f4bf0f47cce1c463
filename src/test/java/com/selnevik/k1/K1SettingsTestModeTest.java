/*
 * Checks test mode from the Others settings screen. Tapping it sends set_test_mode with enable 1,
 * opens a dialog with a Quit button and sets the hub's test_mode to 1. An alarm from a newly added
 * door sensor then shows its name inside that same dialog. Quit closes the dialog and sets
 * test_mode back to 0.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1OthersFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsTestModeTest {

    @Test
    public void testModeOpensItsDialogUntilQuit() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_others, k1OthersFragment.class);
        // The dialog seen before the tap lets the wait tell the new one apart; the wait also
        // requires it to be showing and to have the Quit button.
        Dialog before = ShadowDialog.getLatestDialog();

        K1Hub.top(a).getView().findViewById(R.id.test_mode_rl).performClick();
        assertEquals("1", K1Hub.request("set_test_mode").getString("enable"));
        K1Hub.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.wifi_other_dialog_QUIT) != null,
                5000, "test mode dialog");
        Dialog test = ShadowDialog.getLatestDialog();
        assertTrue(test.findViewById(com.module.cloud.R.id.wifi_background).isShown());
        assertEquals("1", Devices.state(K1Hub.GID, "test_mode"));

        // a sensor tripped during the test is listed on the test screen instead of raising an alarm
        Devices.alarm(K1Hub.GID, "3", Devices.addAccessory(K1Hub.GID, "SD", "Hall door"));
        // The alarm's sensor appears in a second area of the test dialog, which stays hidden until
        // a sensor trips.
        K1Hub.waitFor(() -> test.findViewById(R.id.wifi_background2).isShown(), 5000, "tripped sensor listed");
        assertEquals("Hall door", ((TextView) test.findViewById(R.id.dev_name)).getText().toString());
        // assertSame shows the alarm updated the test dialog instead of opening another dialog
        // over it.
        assertSame(test, ShadowDialog.getLatestDialog());

        test.findViewById(R.id.wifi_other_dialog_QUIT).performClick();
        assertFalse(test.isShowing());
        // Quit also turns test mode off at the hub, which is polled because that arrives after the
        // dialog closes.
        K1Hub.waitFor(() -> "0".equals(Devices.state(K1Hub.GID, "test_mode")), 5000, "test mode off at hub");
    }
}
