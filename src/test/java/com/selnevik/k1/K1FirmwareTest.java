/*
 * Checks the hub firmware update from start to finish. A newer firmware is offered in a dialog,
 * and accepting it sends device_do_fwupdate with the file's address. The progress screen opens,
 * and the hub moves to 1.2.0 and stores finish with stage 12/12. Once the progress bar has run, a
 * success dialog shows.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.base.jninative.MemoryCache;
import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1UpdateProgressFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1FirmwareTest {

    @Test
    public void newerHubFirmwareIsOfferedInstalledAndReported() throws Exception {
        StandIns.start();
        // Registers firmware 1.2.0 for the K1 model with the cloud, so the app has a newer version
        // to offer after sign-in.
        CloudServer.get().setFirmware("K1", "1.2.0", null, "fixes", false);
        K1MainActivity a = K1Hub.open().get();

        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The offer is recognised by its custom_dialog_ok_1 button and must be showing.
            return d != null && d.isShowing() && d.findViewById(R.id.custom_dialog_ok_1) != null;
        }, 10000, "update offer");
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();

        JSONObject up = K1Hub.request("device_do_fwupdate");
        // The download address must end with the file path built from the model and version,
        // K1-1.2.0.bin.
        assertTrue(up.getString("url"), up.getString("url").endsWith("/ota/file/K1-1.2.0.bin"));
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1UpdateProgressFragment, 5000, "progress screen");
        K1Hub.waitFor(() -> "1.2.0".equals(firmware()), 10000, "hub on the new firmware");
        // The hub's report arrives in MemoryCache under keys prefixed with the hub's GID.
        K1Hub.waitFor(() -> "finish".equals(MemoryCache.getInstance().get(K1Hub.GID + "result"))
                && "12/12".equals(MemoryCache.getInstance().get(K1Hub.GID + "stage")), 10000, "the hub's report");
        // the bar climbs one step per 100 ms of the clock once the hub reports it has installed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // After the simulated 12 s, the newest dialog must be the success message, read from its
        // login_center text.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(a.getString(R.string.k1_set_other_update_success),
                ((TextView) done.findViewById(R.id.login_center)).getText().toString());
    }

    /**
     * Returns null when the hub state is missing or is not JSON, so the wait keeps polling instead
     * of failing.
     */
    private static String firmware() {
        try {
            return new JSONObject(Devices.state(K1Hub.GID, "system_info")).getString("fw_version");
        } catch (Exception e) {
            return null;
        }
    }
}
