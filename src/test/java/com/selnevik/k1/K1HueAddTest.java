package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AcAddFragment;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.hue.HueAddFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1HueAddTest {

    /** Accessories → + → Hue: the hub starts looking for a bridge. */
    static HueAddFragment openAdd(K1MainActivity a) throws Exception {
        // openList leaves the accessory list on top, and the list's right header image opens the
        // type menu.
        K1AccessoriesTest.openList(a);
        a.findViewById(R.id.action_right_right_image).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AcAddFragment, 5000, "type menu");
        K1Hub.top(a).getView().findViewById(R.id.hue_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof HueAddFragment, 5000, "Hue add");
        // The bind_bridge exchange is expected as soon as the Hue screen opens, and the 300 ms
        // idle lets the screen handle it before a test presses search.
        K1Hub.request("bind_bridge");
        K1Hub.idle(300);
        return (HueAddFragment) K1Hub.top(a);
    }

    static String message(Dialog d) {
        // This gives null when there is no dialog, when its layout lacks the login_center view, or
        // when the dialog is no longer showing. A waitFor comparing it with a string therefore
        // keeps polling instead of throwing. A null d never reaches isShowing, because t is then
        // null and the check stops there.
        TextView t = d == null ? null : (TextView) d.findViewById(com.module.wdb80.R.id.login_center);
        return t == null || !d.isShowing() ? null : t.getText().toString();
    }

    @Test
    public void theBridgeOnTheLanIsBoundAndItsSettingsRowShows() throws Exception {
        K1ZwaveThermostatTest.freshHub();
        K1MainActivity a = K1Hub.open().get();
        HueAddFragment add = openAdd(a);

        add.getView().findViewById(R.id.search_btn).performClick();
        K1Hub.request("get_bridge_username");
        String ok = a.getString(com.module.base.R.string.selnevik_toast_status_ok);
        // The bound dialog only shows the generic OK status text, so success is confirmed in the
        // hub state, where the bridge list must contain the expected uniqueid.
        K1Hub.waitFor(() -> ok.equals(message(ShadowDialog.getLatestDialog())), 5000, "bound dialog");
        assertTrue(Devices.state(K1Hub.GID, "hue_bridges").contains("\"uniqueid\":\"001788fffe000002\""));

        // Cancelling the bound dialog goes to the hub settings, where the Hue row is now visible.
        ShadowDialog.getLatestDialog().findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "settings");
        assertTrue(K1Hub.top(a).getView().findViewById(R.id.set_hue).isShown());
    }

    @Test
    public void leftoverHueDataIsDroppedOnlyWhenTheUserContinues() throws Exception {
        K1ZwaveThermostatTest.freshHub();
        // Leftover Hue settings are seeded so that the search asks whether to drop them before
        // binding.
        Devices.setState(K1Hub.GID, "hue_settings", "{\"1/13\":{\"islinkage\":1}}");
        K1MainActivity a = K1Hub.open().get();
        HueAddFragment add = openAdd(a);

        add.getView().findViewById(R.id.search_btn).performClick();
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.custom_dialog_ok_1) != null;
        }, 5000, "continue dialog");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.selnevik_hue_add_delete_hue),
                ((TextView) ask.findViewById(R.id.dialog_tv)).getText().toString());
        // Until the user confirms, no bridge is bound and the bridge list is still empty.
        assertEquals("[]", Devices.state(K1Hub.GID, "hue_bridges"));

        ask.findViewById(R.id.custom_dialog_ok_1).performClick();
        // Confirming leads to force_add_bridge. After that the leftover settings are emptied to {}
        // and the bridge is stored.
        K1Hub.request("force_add_bridge");
        String ok = a.getString(com.module.base.R.string.selnevik_toast_status_ok);
        K1Hub.waitFor(() -> ok.equals(message(ShadowDialog.getLatestDialog())), 5000, "bound dialog");
        assertEquals("{}", Devices.state(K1Hub.GID, "hue_settings"));
        assertTrue(Devices.state(K1Hub.GID, "hue_bridges").contains("001788fffe000002"));
    }

    @Test
    public void noBridgeOnTheLanShowsTheFailure() throws Exception {
        K1ZwaveThermostatTest.freshHub();
        // An empty LAN list means the search finds no bridge. The failure string then appears, and
        // cancelling returns to the type menu rather than to the settings.
        Devices.setState(K1Hub.GID, "hue_lan", "[]");
        K1MainActivity a = K1Hub.open().get();
        HueAddFragment add = openAdd(a);

        add.getView().findViewById(R.id.search_btn).performClick();
        String failed = a.getString(com.module.base.R.string.selnevik_hue_add_failed);
        K1Hub.waitFor(() -> failed.equals(message(ShadowDialog.getLatestDialog())), 5000, "failure dialog");
        ShadowDialog.getLatestDialog().findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AcAddFragment, 5000, "back to the type menu");
    }
}
