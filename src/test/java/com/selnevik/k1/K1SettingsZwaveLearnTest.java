/*
 * Checks the learn row of the K2 hub's Z-Wave settings. After the manager password the hub must
 * receive smart_host_enter_learn with rfType zwaveRF and a status-ok dialog must show. Some dialog
 * shown along the way must carry the hub's DSK, and the hub's zwave_host_role must end as "0".
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

/** The K2 hub's Z-Wave learn row of the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class K1SettingsZwaveLearnTest {
    static final String K2 = K1SettingsZwavePwdTest.K2;

    @Test
    public void learnModeShowsTheHubsDskAndReportsTheJoin() throws Exception {
        K1MainActivity a = K1SettingsZwaveHubTest.openSettings();
        K1Hub.top(a).getView().findViewById(R.id.set_z_wave_connect_k1).performClick();
        K1SettingsZwaveHubTest.managerPassword();

        K1Hub.waitFor(() -> Devices.lastRequest(K2, "smart_host_enter_learn") != null, 5000, "learn at the hub");
        JSONObject learn = new JSONObject(Devices.lastRequest(K2, "smart_host_enter_learn"));
        assertEquals("zwaveRF", learn.getString("rfType"));
        K1SettingsZwaveHubTest.waitForDialog(a.getString(com.module.base.R.string.selnevik_toast_status_ok));
        boolean dskShown = false;
        // Every dialog shown so far is scanned, because the DSK dialog need not be the latest. The
        // pattern is "dsk: " followed by eight five-digit groups joined by hyphens.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = (TextView) d.findViewById(R.id.title_msg_tv);
            dskShown |= t != null && t.getText().toString().matches("dsk: \\d{5}(-\\d{5}){7}");
        }
        assertTrue("the hub's DSK was shown", dskShown);
        assertEquals("0", Devices.state(K2, "zwave_host_role"));
    }
}
