/*
 * Tests changing the K2 hub's Z-Wave manager password and holds the hub id and two helpers shared
 * by the other Z-Wave tests. openPwd walks Settings to the password menu and one of its rows,
 * waits for that screen's password request to the hub, and returns the screen's view; tip reads a
 * dialog's message. The test first types a mismatched confirmation and expects the not-same tip
 * and no request. It then fixes the confirmation and expects set_zwave_manager_passwd with the new
 * password, the changed tip and a return to the menu.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.zwave.K1ZwaveNetworkManPwdFragment;
import com.selnevik.k1.zwave.k1ZwaveChangePwdFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsZwavePwdTest {
    /** A K2 hub (Z-Wave manager) of the demo user; its stand-in starts with manager password 123456. */
    static final String K2 = "0107A1B2C3D7";

    /** Opens the K2 hub, Settings → Z-Wave manager password → one of its two rows. */
    static View openPwd(K1MainActivity[] out, int row, Class<?> screen) throws Exception {
        StandIns.start();
        CloudServer.get().addDevice(K1Hub.EMAIL, K2, "Upstairs hub");
        Devices.add(K2);
        K1MainActivity a = K1Hub.open(K1Hub.EMAIL, K1Hub.PASSWORD, K2, new Intent()).get();
        out[0] = a;
        K1Hub.menu(a, R.id.setting_iv);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "settings");
        K1Hub.top(a).getView().findViewById(R.id.set_z_wave_all_pwd).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveNetworkManPwdFragment, 5000, "password menu");
        K1Hub.top(a).getView().findViewById(row).performClick();
        // Using screen.isInstance lets one helper wait for either row's screen, and the class's
        // simple name labels the wait.
        K1Hub.waitFor(() -> screen.isInstance(K1Hub.top(a)), 5000, screen.getSimpleName());
        K1Hub.waitFor(() -> Devices.lastRequest(K2, "get_zwave_manager_passwd") != null, 5000, "password asked");
        K1Hub.idle(500);
        return K1Hub.top(a).getView();
    }

    /**
     * findViewById returns null when the view is absent, so a dialog without title_msg_tv makes
     * this throw a NullPointerException.
     */
    static String tip(Dialog d) {
        return ((TextView) d.findViewById(R.id.title_msg_tv)).getText().toString();
    }

    @Test
    public void managerPasswordIsChangedAfterAMismatchedConfirmation() throws Exception {
        K1MainActivity[] a = new K1MainActivity[1];
        View v = openPwd(a, R.id.management_change_pwd_rl, k1ZwaveChangePwdFragment.class);
        ((EditText) v.findViewById(R.id.zwave_old_pwd)).setText("123456");
        ((EditText) v.findViewById(R.id.zwave_new_pwd)).setText("654321");
        ((EditText) v.findViewById(R.id.zwave_re_pwd)).setText("654320");
        v.findViewById(R.id.set_pwd_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a[0].getString(com.module.base.R.string.k1_setting_z_wave_pwd_notsame_error), tip(d));
        d.findViewById(R.id.btn_all).performClick();
        // The mismatch is caught in the app, so the hub has received no set_zwave_manager_passwd.
        assertNull(Devices.lastRequest(K2, "set_zwave_manager_passwd"));

        ((EditText) v.findViewById(R.id.zwave_re_pwd)).setText("654321");
        v.findViewById(R.id.set_pwd_btn).performClick();
        K1Hub.waitFor(() -> Devices.lastRequest(K2, "set_zwave_manager_passwd") != null, 5000, "set at hub");
        assertEquals("654321", new JSONObject(Devices.lastRequest(K2, "set_zwave_manager_passwd")).getString("passwd"));
        // (the upload spinner shows first, then the tip)
        K1Hub.waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_msg_tv) != null, 5000, "changed dialog");
        assertEquals(a[0].getString(com.module.base.R.string.k1_setting_z_wave_changepwd_ok), tip(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_all).performClick();
        // OK on the changed tip must close the change screen and return to the password menu.
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof K1ZwaveNetworkManPwdFragment, 5000, "back to the menu");
    }
}
