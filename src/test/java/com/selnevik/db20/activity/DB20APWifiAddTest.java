package com.selnevik.db20.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.selnevik.UserSteps;
import com.selnevik.MainApplication;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.fragment.DB20SetWifiSuccessfullyFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DB20APWifiAddTest extends ApSetup {
    private static final String NEW_DB20 = "0104A1B2C3E9";

    /** The user joins the new doorbell's hotspot, gives it the home network, and finishes the setup. */
    @Test
    public void addingADoorbellOverItsHotspotBindsItAndSetsItsTimeZone() throws Exception {
        ListView networks = networksOf(NEW_DB20);
        // "Others" without a network name is refused
        org.robolectric.Shadows.shadowOf(networks).performItemClick(3);
        Dialog others = ShadowDialog.getLatestDialog();
        others.findViewById(R.id.db20_other_ok_btn).performClick();
        assertEquals(a.getString(R.string.ap_input_ssid), ShadowToast.getTextOfLatestToast());
        assertTrue(others.isShowing());
        others.findViewById(R.id.db20_other_cancle_btn).performClick();

        join(networks, "standin-pass");
        assertTrue(Devices.lastRequest(NEW_DB20, "wifi_config").contains("\"ssid\":\"standin-wifi\""));
        // the doorbell leaves its hotspot, the phone goes back to the home network
        phoneOnWifi("\"standin-wifi\"");
        // the phone's 20 s check sees it left the hotspot and binds the doorbell; then its online notice
        UserSteps.advance("bound", 50, () -> CloudServer.get().account(Db20Steps.EMAIL).device(NEW_DB20) != null);
        Db20Steps.waitFor("online", 20000, () -> MainApplication.AccountManager.getAccount(NEW_DB20) != null
                && MainApplication.AccountManager.getAccount(NEW_DB20).getOnline() == 1);
        UserSteps.advance("success page", 20, () -> shown() instanceof DB20SetWifiSuccessfullyFragment);

        a.findViewById(R.id.star_tbtn).performClick();
        assertTrue(a.isFinishing());
        Db20Steps.waitFor("time zone", 10000, () -> Devices.lastRequest(NEW_DB20, "timezone_set") != null);
        assertTrue(Devices.lastRequest(NEW_DB20, "timezone_set")
                .contains(java.util.TimeZone.getDefault().getID()));
    }
}
