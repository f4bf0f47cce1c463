package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

/** Settings > Network > Wi-Fi: the camera lists the networks it sees and moves to another one. */
@RunWith(RobolectricTestRunner.class)
public class WifiReconfigureTest {

    @Test
    public void theCameraMovesToAnotherNetwork() throws Exception {
        PT180MainActivity a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        Pt180Screens.menu(a, R.id.image_setting);
        Pt180Screens.click(a, R.id.network);
        Pt180Screens.click(a, R.id.wifi_rl);
        Pt180Screens.idle(300);
        ListView networks = a.findViewById(R.id.listview_time);
        // The list fills asynchronously from the camera's scan, so the test polls until the
        // adapter holds the four networks.
        Pt180Screens.waitFor(() -> networks.getAdapter() != null && networks.getAdapter().getCount() == 4, 5000);
        // The header shows the network the camera is on before the switch.
        assertEquals("standin-wifi", ((TextView) a.findViewById(R.id.wifi_select_name)).getText().toString());

        shadowOf(networks).performItemClick(1); // "Neighbour"
        // Tapping a network opens the password dialog, reached as the most recently shown dialog.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_wifi_pass)).setText("neighbour-pass");
        login.findViewById(R.id.wifi_login_dialog_ok_1).performClick();
        Pt180Screens.waitFor(() -> "Neighbour".equals(Devices.state(Pt180Screens.CAM, "ssid")), 5000);
        // The success text appears in a later dialog, so the test polls it; the null checks cover
        // the time before that dialog or its text view exists.
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(com.module.wdb80.R.id.login_center);
            return t != null && t.getText().toString().equals(a.getString(com.module.base.R.string.selnevik_toast_wangluoqiehuangchenggong));
        }, 5000);
    }
}
