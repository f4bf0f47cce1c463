/*
 * Tests moving the hub to another Wi-Fi network it can see. The test goes from the other settings
 * to network diagnosis and then to the hub's network selection. It waits until the list of
 * networks the hub reports has at least three rows, then clicks the row whose text contains
 * "Neighbour". It enters a password in the login dialog and checks the `set_wireless_profile`
 * request carries that SSID and password. Last, it waits for the success message in a dialog and
 * checks the hub's `network_status` names the new network.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1NetworkDiagnosisFragment;
import com.selnevik.k1.fragment.k1OthersFragment;
import com.selnevik.k1.fragment.k1SetWiFISelectionFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsHubWifiChangeTest {

    @Test
    public void theHubSwitchesToAnotherNetworkItSees() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_others, k1OthersFragment.class);
        K1Hub.top(a).getView().findViewById(R.id.network_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1NetworkDiagnosisFragment, 5000, "network menu");
        K1Hub.top(a).getView().findViewById(R.id.wifi_selection).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1SetWiFISelectionFragment, 5000, "hub networks");
        // The selection screen relies on the hub's site-list request.
        K1Hub.request("get_wireless_sitelist");
        ListView list = (ListView) K1Hub.top(a).getView().findViewById(R.id.listview_time);
        // Both the adapter count and the laid-out child count are checked, because the search
        // below reads child views, which exist only once rows are drawn.
        K1Hub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3 && list.getChildCount() >= 3,
                5000, "the networks the hub sees");
        // -1 means no row matched; if several rows match, the loop keeps the last one.
        int neighbour = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (K1Hub.text(list.getChildAt(i)).contains("Neighbour")) neighbour = i;
        }
        assertTrue(neighbour >= 0);

        // The child index found above is passed as the item position.
        shadowOf(list).performItemClick(neighbour);
        Dialog login = ShadowDialog.getLatestDialog();
        assertEquals("Neighbour", ((TextView) login.findViewById(R.id.login_wifi_name)).getText().toString());
        ((EditText) login.findViewById(R.id.login_wifi_pass)).setText("neighbour-pass");
        login.findViewById(R.id.wifi_login_dialog_ok_1).performClick();

        JSONObject sent = K1Hub.request("set_wireless_profile");
        assertEquals("Neighbour", sent.getString("SSID"));
        assertEquals("neighbour-pass", sent.getString("Password"));
        // The wait ends when the latest dialog is showing and its centre text equals the
        // network-switched string.
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView center = d == null ? null : (TextView) d.findViewById(com.module.wdb80.R.id.login_center);
            return d.isShowing() && center != null && center.getText().toString()
                    .equals(a.getString(com.module.base.R.string.selnevik_toast_wangluoqiehuangchenggong));
        }, 5000, "switched dialog");
        // The hub's `network_status` now names the network it was moved to.
        assertTrue(Devices.state(K1Hub.GID, "network_status").contains("Neighbour"));
    }
}
