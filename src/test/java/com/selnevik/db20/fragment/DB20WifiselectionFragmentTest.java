/*
 * Drives the doorbell's settings to its Wi-Fi list, picks the scanned network "Neighbour", enters
 * its password in the dialog, and checks that the device state, the success dialog and the app's
 * memory cache all report the new SSID. The position helper scans the list adapter for a
 * DB20WifiBean with a matching SSID. It is polled until the scan has filled the list. Each click
 * is followed by a 300 ms idle so the next view exists before it is looked up.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.bean.DB20WifiBean;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DB20WifiselectionFragmentTest {

    @Test
    public void theDoorbellMovesToAnotherNetworkItSees() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        a.findViewById(R.id.db20setting).performClick();
        Db20Steps.idle(300);
        a.findViewById(R.id.settingLinearNetwork).performClick();
        Db20Steps.idle(300);
        a.findViewById(R.id.db20_wifi_rl).performClick();
        Db20Steps.idle(300);

        ListView networks = a.findViewById(R.id.listview_time);
        // The scan fills the adapter later, so the wait needs both a non-null adapter and the row;
        // checking the adapter first keeps position from reading a null adapter.
        Db20Steps.waitFor("scan", 8000, () -> networks.getAdapter() != null && position(networks, "Neighbour") >= 0);
        int row = position(networks, "Neighbour");
        // Passes the found index as both position and id, with no row view.
        networks.performItemClick(null, row, row);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.login_wifi_pass)).setText("neighbour-pass");
        password.findViewById(R.id.wifi_login_dialog_ok_1).performClick();

        Db20Steps.waitFor("moved", 8000, () -> "Neighbour".equals(Devices.state(Db20Steps.GID, "ssid")));
        Db20Steps.waitFor("success shown", 8000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The success text lives in a view whose id comes from com.module.wdb80.R. A missing
            // dialog or view returns false, so the wait keeps polling.
            TextView t = d == null ? null : d.findViewById(com.module.wdb80.R.id.login_wifi_others);
            return t != null && a.getString(R.string.selnevik_toast_net_swch_success).equals(t.getText().toString());
        });
        assertEquals("Neighbour", Db20Steps.app().getMemoryCache().get(Db20Steps.GID + "ssid"));
    }

    private static int position(ListView l, String ssid) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            // Items that are not DB20WifiBean are skipped by the instanceof check, and -1 is
            // returned when no SSID matches.
            if (o instanceof DB20WifiBean && ssid.equals(((DB20WifiBean) o).getWifiSsid())) return i;
        }
        return -1;
    }
}
