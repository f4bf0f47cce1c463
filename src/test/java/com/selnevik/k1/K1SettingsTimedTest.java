/*
 * Checks the timed scene schedules. The first test opens the list of six groups and switches the
 * first on. It picks arm from the mode popup, ticks Monday and goes back, then reads the first
 * STMGroups entry at the hub. The second test changes the first group's time in hub state from
 * 0800 to 0, checks the row shows 00:00, and puts the original state back in finally.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1TimedGroupFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsTimedTest {

    @Test
    public void aScheduleSwitchedOnToArmOnMondaysReachesTheHubOnBack() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_timed, k1TimedGroupFragment.class);
        K1Hub.request("get_scene_time_modes");
        ListView list = (ListView) K1Hub.top(a).getView().findViewById(R.id.list_record);
        // All six groups must be in the adapter and at least one row laid out before getChildAt(0)
        // can be read.
        K1Hub.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 6 && list.getChildCount() > 0, 5000, "six groups");
        View row = list.getChildAt(0);
        assertEquals("Schedule 1", ((TextView) row.findViewById(R.id.group)).getText().toString());
        assertEquals("08:00", ((TextView) row.findViewById(R.id.group_mode_time_01)).getText().toString());

        row.findViewById(R.id.group_switvhBtn_01).performClick();
        K1Hub.idle(100);
        // The first row is fetched again after each idle, because a click can make the list rebind
        // its rows.
        list.getChildAt(0).findViewById(R.id.modes_itme_rl).performClick();
        K1Hub.idle(100);
        // The mode choices appear in a popup window, found as the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_arm).performClick();
        K1Hub.idle(100);
        list.getChildAt(0).findViewById(R.id.mon_checkBox).performClick();
        K1Hub.idle(100);
        assertEquals(a.getString(com.module.base.R.string.k1_arm),
                ((TextView) list.getChildAt(0).findViewById(R.id.group_mode_name_01)).getText().toString());

        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        // Back sends set_scene_time_modes; that request is read before the hub state is polled.
        K1Hub.request("set_scene_time_modes");
        K1Hub.waitFor(() -> Devices.state(K1Hub.GID, "STMGroups").contains("\"STMEnable\":\"1\""), 5000, "group at hub");
        JsonObject g = JsonParser.parseString(Devices.state(K1Hub.GID, "STMGroups")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1", g.get("STMEnable").getAsString());
        // Arm is stored as STMScene 3.
        assertEquals("3", g.get("STMScene").getAsString());
        // Monday is the seventh of the eight repeat bits: binary 00000010
        assertEquals("2", g.get("STMRepeat").getAsString());
        // The time 08:00 is stored without its colon as 0800.
        assertEquals("0800", g.get("STMTime").getAsString());
        // STMGroups is held as a JSON array, as the parse above also needs.
        assertTrue(Devices.state(K1Hub.GID, "STMGroups").startsWith("["));
    }

    @Test
    public void aGroupWhoseTimeIsTheSingleZeroTheAppSendsShowsMidnight() throws Exception {
        K1ZwaveThermostatTest.freshHub();
        String groups = Devices.state(K1Hub.GID, "STMGroups");
        // what k1TimedGroupFragment.sendSetSeneTime sends for a group without a time
        Devices.setState(K1Hub.GID, "STMGroups", groups.replaceFirst("\"STMTime\":\"0800\"", "\"STMTime\":\"0\""));
        try {
            K1MainActivity a = K1Hub.open().get();
            K1SettingsGeneralTest.openSetting(a, R.id.set_timed, k1TimedGroupFragment.class);
            K1Hub.request("get_scene_time_modes");
            ListView list = (ListView) K1Hub.top(a).getView().findViewById(R.id.list_record);
            K1Hub.waitFor(() -> list.isShown() && list.getAdapter().getCount() == 6 && list.getChildCount() > 0, 5000, "six groups");
            // A stored time of 0 is shown as 00:00.
            assertEquals("00:00", ((TextView) list.getChildAt(0).findViewById(R.id.group_mode_time_01)).getText().toString());
        } finally {
            Devices.setState(K1Hub.GID, "STMGroups", groups); // the tests of a class share one hub
        }
    }
}
