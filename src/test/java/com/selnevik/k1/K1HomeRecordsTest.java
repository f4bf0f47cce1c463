/*
 * Checks the home's list of latest events. With four door alarms, the home asks the hub for three
 * records and shows doors 4, 3 and 2 from bottom to top. Arming adds an "Armed by" entry without
 * opening a new dialog.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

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

/** The hub home shows the hub's last three records, newest at the bottom row. */
@RunWith(RobolectricTestRunner.class)
public class K1HomeRecordsTest {

    /**
     * Assumes the id is a TextView present in the activity, otherwise the cast or getText fails.
     */
    private static String text(K1MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeShowsTheLastThreeRecords() throws Exception {
        StandIns.start();
        // Each pass adds door i and raises alarm "5" for it, so records arrive in the order Door 1
        // to Door 4.
        for (int i = 1; i <= 4; i++) {
            Devices.alarm(K1Hub.GID, "5", Devices.addAccessory(K1Hub.GID, "SD", "Door " + i));
        }
        K1MainActivity a = K1Hub.open().get();
        // The home asks for 3 records, so Door 1, the oldest of four, is left out.
        assertEquals("3", String.valueOf(K1Hub.request("get_last_N_reocrds").getInt("Num")));

        K1Hub.waitFor(() -> "Door 4 opened".equals(text(a, R.id.title_tv_3)), 5000, "newest record on the home");
        assertEquals("Door 3 opened", text(a, R.id.title_tv_2));
        assertEquals("Door 2 opened", text(a, R.id.title_tv_1));
        // Only checks that the newest row has some time, not its value.
        assertFalse(text(a, R.id.time_tv_3).isEmpty());
    }

    @Test
    public void armingShowsAmongTheLatestEventsWithoutAPopup() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1Hub.request("get_last_N_reocrds");
        // The latest dialog before arming is kept, so assertSame later proves arming opened no new
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        a.findViewById(R.id.k1mainarm).performClick();
        K1Hub.request("set_scene_current");
        // Searches all shown text under the button's view, since the event is shown as text rather
        // than in one known view.
        K1Hub.waitFor(() -> K1Hub.text(a.findViewById(R.id.notification_list_btn)).contains("Armed by "), 5000,
                "the arming among the latest events");
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
