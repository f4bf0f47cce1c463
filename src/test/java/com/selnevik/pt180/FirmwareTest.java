package com.selnevik.pt180;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.fragment.UpdateProgressFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

/** A newer firmware in the cloud is offered when the camera opens; accepting it starts the update. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    @Test
    public void newerFirmwareIsOfferedAndSentToTheCamera() throws Exception {
        com.selnevik.StandIns.start();
        CloudServer.get().setFirmware("PT180H", "9.9.9", null, "fixes", false);
        ActivityController<PT180MainActivity> c = Pt180Screens.openCamera("demo@example.com", "Demo1234");
        PT180MainActivity a = c.get();
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.custom_dialog_ok_1) != null;
        }, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        // the progress screen's animations keep the host's main looper busy for ever: leave the
        // screen before letting the command go out
        c.pause().stop();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UpdateProgressFragment);
        Pt180Screens.waitFor(() -> Devices.lastRequest(Pt180Screens.CAM, "fw_up") != null, 5000);
        assertTrue(Devices.lastRequest(Pt180Screens.CAM, "fw_up").contains("9.9.9"));
    }
}
