/*
 * Walks the failed-device screen of the K2 hub. An accessory with OFFLine "1" is put on the hub,
 * the app opens on that hub, and Settings leads to the failed Z-Wave device list. Its single row
 * must show the lamp's name. Deleting the row needs a confirm and the manager password, after
 * which the hub gets smart_del_sleep_device, a success dialog shows, and the hub's accessory list
 * is empty.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.zwave.K1ZwaveAbortedDeviceManageFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsZwaveFailedTest {
    static final String K2 = K1SettingsZwavePwdTest.K2;

    @Test
    public void aFailedZwaveDeviceIsDeletedWithTheManagerPassword() throws Exception {
        StandIns.start();
        CloudServer.get().addDevice(K1Hub.EMAIL, K2, "Upstairs hub");
        Devices.add(K2);
        // Unlike the exclude test's lamp, this one has OFFLine "1"; it is the one entry the
        // failed-device list is expected to hold.
        Devices.addAccessory(K2, "{\"DevId\":\"90\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"1\",\"DevName\":\"Porch lamp\","
                + "\"DevDefaultName\":\"Porch lamp\",\"Icon\":\"DM\",\"NoticeFlag\":\"0\",\"DisPush\":\"0\",\"NodesList\":[]}");
        K1MainActivity a = K1Hub.open(K1Hub.EMAIL, K1Hub.PASSWORD, K2, new Intent()).get();
        K1Hub.menu(a, R.id.setting_iv);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "settings");
        K1Hub.top(a).getView().findViewById(R.id.set_z_wave_aborted).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveAbortedDeviceManageFragment, 5000, "failed devices");
        // The screen asks the hub for the manager password when it opens; waiting for that request
        // and then idling 500 ms gives the list time to load before it is read.
        K1Hub.waitFor(() -> Devices.lastRequest(K2, "get_zwave_manager_passwd") != null, 5000, "password asked");
        K1Hub.idle(500);
        ListView list = (ListView) K1Hub.top(a).getView().findViewById(R.id.zwave_lw);
        // The adapter may be null or empty until the hub's answer arrives, hence the poll for
        // exactly one row.
        K1Hub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000, "failed device listed");
        // Building row 0 straight from the adapter, with no view to reuse, gives its child views
        // without relying on how the ListView laid itself out.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Porch lamp", ((TextView) row.findViewById(R.id.zwave_abordevice_name_tv)).getText().toString());

        row.findViewById(R.id.zwave_abor_del).performClick();
        // The first dialog is the delete confirmation; its OK leads to the password dialog, which
        // is then read as the latest.
        ShadowDialog.getLatestDialog().findViewById(com.module.base.R.id.btn_ok).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.pwd_ent_edt)).setText("123456");
        ask.findViewById(com.module.base.R.id.btn_ok).performClick();

        K1Hub.waitFor(() -> Devices.lastRequest(K2, "smart_del_sleep_device") != null, 5000, "delete at the hub");
        String done = a.getString(com.module.base.R.string.k2_setting_z_wave_del_succ);
        // The success dialog appears only after the hub answers, so the latest dialog is polled
        // until it is showing with exactly that title text.
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = (TextView) d.findViewById(R.id.title_msg_tv);
            return d.isShowing() && t != null && done.equals(t.getText().toString());
        }, 5000, "deleted dialog");
        assertEquals("[]", Devices.accessories(K2));
    }
}
