/*
 * Checks that picking today on the records screen's day wheel queries the hub for a range that
 * holds today's arming record. The test arms the hub, opens the records, submits the wheel's
 * preselected day and checks the get_alarm_reocrds range. It then checks that the day's records
 * screen shows the year in its title and exactly one entry.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1RecordsFragment;
import com.selnevik.k1.fragment.K1ScreenRecordsFragment;
import com.selnevik.selnevik.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1DayRecordsTest {

    @Test
    public void todaysRecordsArePickedFromTheDayWheel() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        a.findViewById(R.id.k1mainarm).performClick();
        // Waiting for the arm command ensures the hub has written its record before the day query
        // is checked.
        K1Hub.request("set_scene_current");
        a.findViewById(R.id.notification_list_btn).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1RecordsFragment, 5000, "records screen");

        // the title's calendar icon → the day wheel (today is picked) → submit
        a.findViewById(R.id.action_right_right_image).performClick();
        // The popup window is created by posted work, so the looper runs before
        // getLatestPopupWindow is read.
        K1Hub.idle(100);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sd_playback_submit).performClick();

        JSONObject query = K1Hub.request("get_alarm_reocrds");
        // The first record held for the hub is taken to be the arming just done, and its timeStamp
        // is the point that must fall in the range.
        JSONObject arm = new JSONArray(Devices.records(K1Hub.GID)).getJSONObject(0);
        long at = Long.parseLong(arm.getString("timeStamp"));
        // The range is half-open: StartTime <= at < EndTime. A record at exactly EndTime would
        // belong to the next day.
        assertTrue(query.toString(), query.getLong("StartTime") <= at && at < query.getLong("EndTime"));
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ScreenRecordsFragment, 5000, "the day's records");
        java.util.Calendar now = java.util.Calendar.getInstance();
        String title = ((TextView) a.findViewById(R.id.action_center_title_name)).getText().toString();
        assertTrue(title, title.contains(String.valueOf(now.get(java.util.Calendar.YEAR))));
        ListView list = (ListView) K1Hub.top(a).getView().findViewById(R.id.list_record);
        // The adapter is filled after the hub answers, so the list is polled until it exists and
        // counts exactly one row.
        K1Hub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000, "one record that day");
    }
}
