package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

/**
 * "Others...": the user types a network the camera's list does not name; the camera (a PT180, set up
 * over the LAN socket) joins it, and once the phone is back on that network the app adds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupOthersTest extends ApSetup {

    @Test
    public void aNetworkTypedByHandIsGivenToTheCamera() throws Exception {
        ListView networks = a.findViewById(R.id.step5_listView);
        shadowOf(networks).performItemClick(networks.getAdapter().getCount() - 1); // "Others..."
        Dialog others = ShadowDialog.getLatestDialog();
        ((EditText) others.findViewById(R.id.login_wifi_other_name)).setText("Neighbour");
        ((EditText) others.findViewById(R.id.login_wifi_other_pass)).setText("neighbour-pass");
        others.findViewById(R.id.wifi_other_dialog_ok_1).performClick();
        Pt180Screens.waitFor(ApSetup::cameraOnline, 10000);
        assertEquals("Neighbour", Devices.state(NEW_CAM, "ssid"));

        phoneOnWifi("Neighbour");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pt180Screens.advance(() -> CloudServer.get().account("demo@example.com").device(NEW_CAM) != null, 10, 20000);
    }
}
