/*
 * Checks that an alarm pushed from the hub, while the accessory list is open, raises the
 * push-message dialog naming the accessory, and that its cancel button closes it.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1AlarmPopupTest {

    @Test
    public void anAlarmWhileAnotherHubScreenIsOpenShowsThePopup() throws Exception {
        StandIns.start();
        String id = Devices.addAccessory(K1Hub.GID, "SD", "Garage door");
        K1MainActivity a = K1Hub.open().get();
        // The list stays on top, so the popup has to appear over a hub screen other than the home.
        K1AccessoriesTest.openList(a);

        Devices.alarm(K1Hub.GID, "3", id);

        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog must both show and carry pushmsg_name. This tells the alarm popup
            // apart from any other dialog open at the time.
            return d != null && d.isShowing() && d.findViewById(R.id.pushmsg_name) != null;
        }, 10000, "alarm popup");
        Dialog d = ShadowDialog.getLatestDialog();
        // Name and time are joined, so a failed assertion prints both. Only the name part has to
        // contain the accessory's name.
        String shown = ((TextView) d.findViewById(R.id.pushmsg_name)).getText() + " " + ((TextView) d.findViewById(R.id.pushmsg_time)).getText();
        assertTrue(shown, shown.contains("Garage door"));
        d.findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        assertTrue(!d.isShowing());
    }
}
