/*
 * Checks the Z-Wave exclude row of the K2 hub's settings. A lamp is paired and put in the hub's
 * accessory list, the row is tapped, the manager password is entered, and the exclude dialog's
 * button is pressed. The hub must then get del_device with rfType zwaveRF and DevId "0", the
 * success dialog must show, and the hub's accessory list must end empty.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;


import com.selnevik.activity.K1MainActivity;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

/** The K2 hub's Z-Wave exclude row of the settings menu (each class runs in its own process). */
@RunWith(RobolectricTestRunner.class)
public class K1SettingsZwaveExcludeTest {
    /**
     * Reuses the hub id of the password test, so every Z-Wave test class talks to the same hub.
     */
    static final String K2 = K1SettingsZwavePwdTest.K2;

    @Test
    public void excludingAZwaveLampWhoseButtonIsPressedRemovesItFromTheHub() throws Exception {
        K1MainActivity a = K1SettingsZwaveHubTest.openSettings();
        // a Z-Wave lamp of the hub's network, its button pressed
        String id = Devices.pair(K2, "DM", "Porch lamp", true);
        // OFFLine is "0" here, so the lamp is listed as online; the test expects the list to hold
        // nothing else, since it must read "[]" afterwards.
        Devices.addAccessory(K2, "{\"DevId\":\"" + id + "\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Porch lamp\","
                + "\"DevDefaultName\":\"Porch lamp\",\"Icon\":\"DM\",\"NoticeFlag\":\"0\",\"DisPush\":\"0\",\"NodesList\":[]}");

        K1Hub.top(a).getView().findViewById(R.id.set_z_wave_delete).performClick();
        K1SettingsZwaveHubTest.managerPassword();
        K1SettingsZwaveHubTest.waitForDialog(a.getString(com.module.base.R.string.k1_a_zwave_set_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_all).performClick();

        // lastRequest stays null until the hub has received del_device, so polling it marks the
        // moment the exclusion went out.
        K1Hub.waitFor(() -> Devices.lastRequest(K2, "del_device") != null, 5000, "exclusion at the hub");
        JSONObject del = new JSONObject(Devices.lastRequest(K2, "del_device"));
        assertEquals("zwaveRF", del.getString("rfType"));
        assertEquals("0", del.getString("DevId"));
        K1SettingsZwaveHubTest.waitForDialog(a.getString(com.module.base.R.string.k2_setting_z_wave_del_succ));
        assertEquals("[]", Devices.accessories(K2));
    }
}
