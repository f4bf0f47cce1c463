/*
 * Checks the firmware offer on the doorbell home. The cloud publishes DB30 9.9.9 and the home
 * opens through the device list. Once the doorbell comes online, the home compares versions and
 * shows a prompt. Confirming the prompt must start FirmwareUpdateFragment with the file's URL and
 * close the prompt.
 */
package com.belrazo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.belrazo.fragment.FirmwareUpdateFragment;
import com.module.wdb80.R;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Newer firmware published for the doorbell: its home offers it once the doorbell reports, and Update opens the update with its file. */
    @Test
    public void theHomeOffersNewerFirmwareAndUpdateOpensTheUpdate() throws Exception {
        Wdb80Steps.addDoorbell(0);
        // Published before the home opens, so the check that follows the doorbell's report finds
        // 9.9.9 newer than its 1.0.0.
        CloudServer.get().setFirmware("DB30", "9.9.9", null, "fixes", false);
        Robolectric.buildActivity(MainActivity.class, Wdb80Steps.tapDoorbell()).setup();
        Devices.setOnline(Wdb80Steps.GID, true); // the doorbell reports its state, firmware 1.0.0

        String offer = UserSteps.text(R.string.wdb80FragFirmwareUpdate_available);
        UserSteps.waitFor("the firmware prompt", 15000, () -> UserSteps.dialogText().contains(offer));
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.apEnterWiFiPwdOK_btn).performClick();

        Intent update = UserSteps.started(FirmwareUpdateFragment.class, 5000);
        // The URL is also the failure message, so a mismatch shows what was actually passed.
        assertTrue(update.getStringExtra("newfwurl"), update.getStringExtra("newfwurl").endsWith("/DB30-9.9.9.bin"));
        assertFalse(prompt.isShowing());
    }
}
