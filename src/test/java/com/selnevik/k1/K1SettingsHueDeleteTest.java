/*
 * Checks that cancelling the delete-bridge confirmation sends nothing. It also checks that
 * confirming it sends delete_bridge for bridge 1, empties the hub's hue_bridges state and returns
 * to the settings screen. K1SettingsHueTest.openHue supplies the Hue screen with one bridge bound.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsHueDeleteTest {

    @Test
    public void theBridgeIsDeletedAfterNoThenYes() throws Exception {
        // The one-element array lets openHue hand back the activity it opened, which the final
        // waitFor lambda reads.
        K1MainActivity[] a = new K1MainActivity[1];
        View hue = K1SettingsHueTest.openHue(a);

        hue.findViewById(R.id.delete_hue).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.custom_dialog_cancel_1).performClick();
        // Idling gives the cancelled dialog time to send anything before the check that no
        // delete_bridge request was made.
        K1Hub.idle(300);
        assertEquals(null, Devices.lastRequest(K1Hub.GID, "delete_bridge"));

        hue.findViewById(R.id.delete_hue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        // Bridge 1 is the id openHue seeds into hue_bridges.
        assertEquals(1, K1Hub.request("delete_bridge").getJSONArray("bridge").getInt(0));
        K1Hub.waitFor(() -> "[]".equals(Devices.state(K1Hub.GID, "hue_bridges")), 5000, "bridge gone at hub");
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof K1SettingFragment, 5000, "back to settings");
    }
}
