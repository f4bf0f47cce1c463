/*
 * Adds a Z-Wave wall plug to the hub, opens the accessory list and deletes the plug twice. With a
 * wrong manager password an error dialog shows and no del_device request is sent. With the right
 * one the request goes out with rfType zwaveRF, and the plug leaves both the hub and the list.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

/** Deleting a Z-Wave accessory from the list takes the hub's manager password. */
@RunWith(RobolectricTestRunner.class)
public class K1AccessoriesZwaveDeleteTest {

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.title_msg_tv)).getText().toString();
    }

    /** Swipe-delete of the row, then "yes"; the manager password dialog opens. */
    private static Dialog deleteRow(K1AccessoriesListFragment list) {
        // Reuses the row search from K1AccessoriesTest, then climbs to the item that holds the
        // trash control.
        View item = K1AccessoriesTest.row(list.getView(), "Wall plug");
        while (item.findViewById(R.id.trash) == null) item = (View) item.getParent();
        item.findViewById(R.id.trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        // After the confirm, the latest dialog is the password prompt, which is returned to the
        // caller.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aZwavePlugIsDeletedAfterTheRightManagerPassword() throws Exception {
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, "{\"DevId\":\"70\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Wall plug\","
                + "\"NoticeFlag\":\"0\",\"NodesList\":[{\"RF\":\"0\",\"FTCode\":39,\"UUID\":\"n70\",\"FuncType\":\"PS\","
                + "\"Value\":\"false\",\"UserName\":\"Wall plug\"}]}");
        K1MainActivity a = K1Hub.open().get();
        K1AccessoriesListFragment list = K1AccessoriesTest.openList(a);
        // Also waits until the app's get_zwave_manager_passwd request has reached the hub, then
        // idles 500 ms more.
        K1Hub.waitFor(() -> K1AccessoriesTest.row(list.getView(), "Wall plug") != null
                && Devices.lastRequest(K1Hub.GID, "get_zwave_manager_passwd") != null, 5000, "row Wall plug");
        K1Hub.idle(500);

        Dialog ask = deleteRow(list);
        ((EditText) ask.findViewById(R.id.pwd_ent_edt)).setText("654321");
        ask.findViewById(com.module.base.R.id.btn_ok).performClick();
        assertEquals(a.getString(com.module.base.R.string.k1_setting_z_wave_manag_pwd_error), message(ShadowDialog.getLatestDialog()));
        // btn_all closes the error dialog; after a short idle no del_device request may have
        // reached the hub.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_all).performClick();
        K1Hub.idle(300);
        assertEquals(null, Devices.lastRequest(K1Hub.GID, "del_device"));

        ask = deleteRow(list);
        ((EditText) ask.findViewById(R.id.pwd_ent_edt)).setText("123456");
        ask.findViewById(com.module.base.R.id.btn_ok).performClick();
        // A dialog shown while deleting; its cancel control is clicked, and the final wait checks
        // that it is no longer showing.
        Dialog deleting = ShadowDialog.getLatestDialog();
        deleting.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1).performClick();

        JSONObject del = K1Hub.request("del_device");
        assertEquals("70", del.getString("DevId"));
        // The plug is deleted with rfType zwaveRF, unlike the eseRF of the accessory in
        // K1AccessoriesTest.
        assertEquals("zwaveRF", del.getString("rfType"));
        assertFalse(Devices.accessories(K1Hub.GID).contains("Wall plug"));
        K1Hub.waitFor(() -> !deleting.isShowing() && K1AccessoriesTest.row(list.getView(), "Wall plug") == null,
                5000, "row gone");
    }
}
