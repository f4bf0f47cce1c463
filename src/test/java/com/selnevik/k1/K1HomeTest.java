/*
 * Checks that arming from the home sends scene "3" to the hub, that the hub stores it as
 * CurrentSceneId, and that the home's label goes from disarmed to armed.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1HomeTest {

    @Test
    public void armFromTheHomeArmsTheHubAndShowsArmed() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        assertTrue(K1Hub.top(a) instanceof K1MainFragment);
        // Waiting for both start-up requests makes sure the home has asked for devices and the
        // current scene before its label is read.
        K1Hub.request("get_all_devices");
        K1Hub.request("get_scene_current");
        TextView mode = (TextView) a.findViewById(R.id.k1_home_centent_tv);
        K1Hub.waitFor(() -> a.getString(R.string.k1_disarm).equals(mode.getText().toString()), 5000, "disarmed");

        a.findViewById(R.id.k1mainarm).performClick();

        JSONObject set = K1Hub.request("set_scene_current");
        assertEquals("3", set.getString("NewSceneId"));
        // Checks the hub's own state, not just the command sent.
        assertEquals("3", Devices.state(K1Hub.GID, "CurrentSceneId"));
        K1Hub.waitFor(() -> a.getString(R.string.k1_arm).equals(mode.getText().toString()), 5000, "armed");
    }
}
