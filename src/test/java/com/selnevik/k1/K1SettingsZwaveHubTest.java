/*
 * Tests the Z-Wave rows of the K2 hub's settings menu and holds helpers that the other Z-Wave test
 * classes reuse. openSettings readies the account, a fresh hub record and the app on Settings;
 * managerPassword answers the password dialog; waitForDialog polls for a titled dialog. The tests
 * check three things: NIF goes out only after the right manager password, the config editor of the
 * Z-Wave sub-menu caps its value at 255, and a reset sends earse_devices with the password and
 * shows its success dialog.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1ConfigFragment;
import com.selnevik.k1.fragment.K1SetZ_WaveFragment;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.fragment.k1SetConfigFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;
import standin.device.Devices;

/** The K2 hub's Z-Wave rows of the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class K1SettingsZwaveHubTest {
    static final String K2 = K1SettingsZwavePwdTest.K2;

    /**
     * The order matters. The hub is registered with the account and on the device side before the
     * activity opens on it, and the cached password time is blanked before Settings opens. The
     * method returns only after the settings screen has asked the hub for the manager password and
     * 500 ms of idling have passed.
     */
    static K1MainActivity openSettings() throws Exception {
        StandIns.start();
        CloudServer.get().addDevice(K1Hub.EMAIL, K2, "Upstairs hub");
        Devices.remove(K2); // played afresh: no request left from an earlier test in this process
        Devices.add(K2);
        K1MainActivity a = K1Hub.open(K1Hub.EMAIL, K1Hub.PASSWORD, K2, new Intent()).get();
        // the manager password window of an earlier test in this process is over
        ((MainApplication) a.getApplication()).getMemoryCache().set("K2_Manger_Time" + K1Hub.EMAIL + K2, "");
        K1Hub.menu(a, R.id.setting_iv);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "settings");
        K1Hub.waitFor(() -> Devices.lastRequest(K2, "get_zwave_manager_passwd") != null, 5000, "password asked");
        K1Hub.idle(500);
        return a;
    }

    /** Types the manager password into the dialog the row opened. */
    static void managerPassword() {
        // Assumes the row's click has already made the password dialog the latest one; 123456 is
        // the password these tests expect the hub to accept.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.pwd_ent_edt)).setText("123456");
        ask.findViewById(com.module.base.R.id.btn_ok).performClick();
    }

    /**
     * Polls for up to 5000 ms until the latest dialog is showing and its title_msg_tv reads
     * exactly text. A missing dialog or title view just keeps the poll going.
     */
    static void waitForDialog(String text) throws Exception {
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : (TextView) d.findViewById(R.id.title_msg_tv);
            return t != null && d.isShowing() && text.equals(t.getText().toString());
        }, 5000, "dialog " + text);
    }

    @Test
    public void nifIsSentOnlyAfterTheRightManagerPassword() throws Exception {
        K1MainActivity a = openSettings();
        K1Hub.top(a).getView().findViewById(R.id.set_z_wave_nif).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.pwd_ent_edt)).setText("111111");
        ask.findViewById(com.module.base.R.id.btn_ok).performClick();
        // A wrong password brings the error dialog straight away, and even after 300 ms of idling
        // the hub has no smart_send_nif.
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.k1_setting_z_wave_manag_pwd_error),
                ((TextView) error.findViewById(R.id.title_msg_tv)).getText().toString());
        K1Hub.idle(300);
        assertNull(Devices.lastRequest(K2, "smart_send_nif"));
        // The error dialog is closed so it is no longer showing when the second attempt begins.
        error.dismiss();

        K1Hub.top(a).getView().findViewById(R.id.set_z_wave_nif).performClick();
        ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.pwd_ent_edt)).setText("123456");
        ask.findViewById(com.module.base.R.id.btn_ok).performClick();
        K1Hub.waitFor(() -> Devices.lastRequest(K2, "smart_send_nif") != null, 5000, "NIF at the hub");
        JSONObject nif = new JSONObject(Devices.lastRequest(K2, "smart_send_nif"));
        assertEquals("zwaveRF", nif.getString("rfType"));
        assertEquals(a.getString(com.module.base.R.string.zwave_send_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zwaveSubMenuOpensTheConfigEditorWhichCapsAt255() throws Exception {
        K1MainActivity a = openSettings();
        K1Hub.top(a).getView().findViewById(R.id.set_zwave).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SetZ_WaveFragment, 5000, "Z-Wave menu");
        K1Hub.top(a).getView().findViewById(R.id.set_config).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ConfigFragment, 5000, "config list");
        K1Hub.idle(200);
        ListView list = (ListView) K1Hub.top(a).getView().findViewById(R.id.list_record);
        // The config list holds 11 entries; position 1 is expected to open the editor titled with
        // the PIR label plus " Config".
        assertEquals(11, list.getAdapter().getCount());
        // With a null view, performItemClick hands position 1 and id 1 to the list's item
        // listener.
        list.performItemClick(null, 1, 1);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1SetConfigFragment, 5000, "config editor");
        K1Hub.idle(200);
        assertEquals(a.getString(com.module.base.R.string.k1_pir) + " Config",
                ((TextView) a.findViewById(com.module.cloud.R.id.action_center_title_name)).getText().toString());
        EditText para = (EditText) K1Hub.top(a).getView().findViewById(R.id.para_ed);
        // Typing 300 must leave "255" in the field, so values above 255 are clamped, while 42 is
        // kept as typed.
        para.setText("300");
        assertEquals("255", para.getText().toString());
        para.setText("42");
        assertEquals("42", para.getText().toString());

        // The action bar's back item must lead from the editor back to the config list.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ConfigFragment, 5000, "back to the list");
    }

    @Test
    public void resetAfterTheManagerPasswordErasesTheZwaveNetwork() throws Exception {
        K1MainActivity a = openSettings();
        K1Hub.top(a).getView().findViewById(R.id.set_z_wave_reset).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.pwd_ent_edt)).setText("123456");
        ask.findViewById(com.module.base.R.id.btn_ok).performClick();
        // After the right password a confirmation with the reset message appears, and the reset
        // request follows its OK.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.k1_setting_z_wave_reset_msg),
                ((TextView) confirm.findViewById(R.id.title_msg_tv)).getText().toString());
        confirm.findViewById(com.module.base.R.id.btn_ok).performClick();

        K1Hub.waitFor(() -> Devices.lastRequest(K2, "earse_devices") != null, 5000, "reset at the hub");
        JSONObject reset = new JSONObject(Devices.lastRequest(K2, "earse_devices"));
        assertEquals("zwaveRF", reset.getString("rfType"));
        // The request carries the password typed into the dialog as passwd, beside rfType zwaveRF.
        assertEquals("123456", reset.getString("passwd"));
        String ok = a.getString(com.module.base.R.string.k1_setting_z_wave_reset_ok);
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : (TextView) d.findViewById(R.id.title_msg_tv);
            return d.isShowing() && t != null && ok.equals(t.getText().toString());
        }, 5000, "reset ok dialog");
    }
}
