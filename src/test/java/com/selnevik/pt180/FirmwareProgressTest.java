/*
 * Accepts a 9.9.9 offer at start and stays on the progress screen until a dialog shows the
 * update-success text. The camera's fw_version state must then read 9.9.9. Unlike the other
 * firmware tests, the activity keeps running, which the zero animation scale on the first line of
 * the test allows.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.widget.TextView;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

/** The camera downloads and installs the update, restarts on it, and the progress screen says so. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareProgressTest {

    @Test
    public void theUpdateRunsToItsSuccessMessage() throws Exception {
        ValueAnimator.setDurationScale(0f); // the ring's endless fades end at once on the host
        com.selnevik.StandIns.start();
        CloudServer.get().setFirmware("PT180H", "9.9.9", null, "fixes", false);
        PT180MainActivity a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.custom_dialog_ok_1) != null;
        }, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        // The expected text is resolved once, and each poll compares against it.
        String done = a.getString(com.module.base.R.string.pt180_set_other_update_success);
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A missing dialog or a dialog without this text view both count as not done yet.
            TextView t = d == null ? null : d.findViewById(com.module.wdb80.R.id.login_wifi_others);
            return t != null && d.isShowing() && done.equals(t.getText().toString());
        }, 30000);
        // The camera itself must now report the new version.
        assertEquals("9.9.9", Devices.state(Pt180Screens.CAM, "fw_version"));
    }
}
