/*
 * Checks that an accessory stored with NoticeFlag 1 makes the hub home show a new-accessory dialog
 * naming it in brackets. It also checks that dismissing the dialog sends clear_notice_flag for
 * that device id, that the hub then stores NoticeFlag 0, and that the dialog is gone.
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
public class K1NewAccessoryNoticeTest {

    @Test
    public void newlyAddedAccessoriesAreConfirmedOnTheHome() throws Exception {
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, "{\"DevId\":\"50\",\"RF\":\"1\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Smoke alarm\","
                + "\"NoticeFlag\":\"1\",\"NodesList\":[{\"RF\":\"1\",\"FTCode\":3,\"UUID\":\"n50\",\"FuncType\":\"SM\","
                + "\"Value\":\"0\",\"UserName\":\"Smoke alarm\"}]}");
        K1MainActivity a = K1Hub.open().get();

        // The dialog is recognised by its pushmsg_time view, so any other dialog that is latest
        // meanwhile does not end the wait.
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.pushmsg_time) != null;
        }, 10000, "new accessory notice");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.k1_a_added), ((TextView) notice.findViewById(R.id.pushmsg_name)).getText().toString());
        assertTrue(((TextView) notice.findViewById(R.id.pushmsg_time)).getText().toString().contains("[Smoke alarm]"));
        notice.findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();

        // The clear request must list only device 50, the one accessory with the flag set.
        assertEquals("[\"50\"]", K1Hub.request("clear_notice_flag").getJSONArray("DevIdList").toString());
        K1Hub.waitFor(() -> {
            try {
                // accessory returns null when id 50 is missing, so getString would throw, and the
                // catch turns that into another poll.
                return "0".equals(K1PairingTest.accessory("50").getString("NoticeFlag"));
            } catch (Exception e) {
                return false;
            }
        }, 5000, "notice cleared on the hub");
        assertTrue(!notice.isShowing());
    }
}
