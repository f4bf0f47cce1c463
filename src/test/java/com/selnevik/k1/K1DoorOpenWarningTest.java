/*
 * Checks that switching to home mode while a door sensor reports open sends scene "1" and raises a
 * warning dialog listing that door in brackets.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1DoorOpenWarningTest {

    @Test
    public void switchingToHomeWithADoorOpenWarnsOfIt() throws Exception {
        StandIns.start();
        // The accessory is given as full JSON so its SD node starts with Value "1", the state the
        // test expects to trigger the warning.
        Devices.addAccessory(K1Hub.GID, "{\"DevId\":\"60\",\"RF\":\"1\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Back door\","
                + "\"NoticeFlag\":\"0\",\"NodesList\":[{\"RF\":\"1\",\"FTCode\":1,\"UUID\":\"n60\",\"FuncType\":\"SD\","
                + "\"Value\":\"1\",\"UserName\":\"Back door\"}]}");
        K1MainActivity a = K1Hub.open().get();
        // Waiting for get_all_devices and idling lets the app load the door's state before the
        // mode is switched.
        K1Hub.request("get_all_devices");
        K1Hub.idle(300);

        a.findViewById(R.id.k1mainhome).performClick();

        assertEquals("1", K1Hub.request("set_scene_current").getString("NewSceneId"));
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog with pushmsg_device counts, so other dialogs do not satisfy
            // the wait.
            return d != null && d.isShowing() && d.findViewById(R.id.pushmsg_device) != null;
        }, 5000, "door open warning");
        String names = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pushmsg_device)).getText().toString();
        assertTrue(names, names.contains("[Back door]"));
    }
}
