/*
 * Dismisses the firmware offer shown at start, then opens Settings > Other and waits for the
 * new-firmware mark. Tapping the update row and confirming must put UpdateProgressFragment in the
 * content frame and send fw_up to the camera. The screen is stopped before the final wait so that
 * the looper can still deliver that command.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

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

/** Settings > Other: a newer firmware in the cloud is marked new, and the update row starts it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareFromSettingsTest {

    @Test
    public void theOtherSettingsPageMarksAndStartsTheUpdate() throws Exception {
        com.selnevik.StandIns.start();
        // A non-forced 9.9.8 offer, so the opening prompt can be put off with its cancel button.
        CloudServer.get().setFirmware("PT180H", "9.9.8", null, "fixes", false);
        ActivityController<PT180MainActivity> c = Pt180Screens.openCamera("demo@example.com", "Demo1234");
        PT180MainActivity a = c.get();
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.custom_dialog_cancel_1) != null;
        }, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel_1).performClick(); // later
        Pt180Screens.menu(a, R.id.image_setting);
        Pt180Screens.click(a, R.id.other);
        // The mark shows only after the firmware check finishes, so the test polls for it for up
        // to 5 s.
        Pt180Screens.waitFor(() -> a.findViewById(R.id.imageView_new_firmware).getVisibility() == View.VISIBLE, 5000);
        Pt180Screens.click(a, R.id.update_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        c.pause().stop(); // the progress ring's animations keep the main looper busy: leave first
        // The progress fragment stays in content_frame after the activity stops.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UpdateProgressFragment);
        // fw_up reaches the camera only after the activity has stopped.
        Pt180Screens.waitFor(() -> Devices.lastRequest(Pt180Screens.CAM, "fw_up") != null, 5000);
    }
}
