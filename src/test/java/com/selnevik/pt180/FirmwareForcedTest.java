/*
 * Offers a PT180H firmware flagged as forced, opens the camera, waits for the offer dialog that
 * has a cancel button, and presses cancel. The camera activity must then be finishing, and no
 * fw_up request may have reached the camera.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

/** A firmware the cloud marks forced can't be declined: cancel closes the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareForcedTest {

    @Test
    public void decliningAForcedUpdateClosesTheCamera() throws Exception {
        com.selnevik.StandIns.start();
        // The final argument, true, flags the offer as forced; the other firmware tests pass false
        // for a similar offer.
        CloudServer.get().setFirmware("PT180H", "9.9.9", null, "fixes", true);
        PT180MainActivity a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.custom_dialog_cancel_1) != null;
        }, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_1).performClick();
        Pt180Screens.idle(300);
        assertTrue(a.isFinishing());
        // Declining must not send the update command to the camera.
        assertNull(Devices.lastRequest(Pt180Screens.CAM, "fw_up"));
    }
}
