/*
 * Drives the Hue settings against a hub whose state holds one bound bridge. openHue seeds that
 * state, opens the main activity, walks Settings to the Hue screen and returns the screen's view,
 * and child picks a labelled toggle out of a group. The test turns on linkage for event 13, picks
 * a light and a scene, and goes back. It then reads the saved entry from the hub's hue_settings
 * state under the key 1/13.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.hue.HueModeFragment;
import com.selnevik.k1.hue.HueSecurityFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsHueTest {

    /** A hub with a Hue bridge bound; Settings → Hue. */
    static View openHue(K1MainActivity[] out) throws Exception {
        StandIns.start();
        // The bridge is put into hub state before the activity opens, so it is already there when
        // the app asks the hub for its bridges.
        Devices.setState(K1Hub.GID, "hue_bridges", "[{\"id\":1,\"ip\":\"127.0.0.1\",\"uniqueid\":\"001788fffe000001\","
                + "\"username\":\"standin\",\"nickname\":\"Hue bridge\"}]");
        K1MainActivity a = K1Hub.open().get();
        // The activity goes out through out[0] because the return value is taken by the Hue view.
        out[0] = a;
        K1Hub.request("get_all_bridges_info");
        K1Hub.idle(300);
        K1Hub.menu(a, R.id.setting_iv);
        // The set_hue row can only be found once the settings fragment is on top.
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "settings");
        View row = K1Hub.top(a).getView().findViewById(R.id.set_hue);
        assertTrue(row.isShown());
        row.performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof HueSecurityFragment, 5000, "Hue");
        // The rooms request is read and the looper idled so the Hue screen has its data before the
        // caller starts clicking.
        K1Hub.request("get_rooms_info");
        K1Hub.idle(500);
        return K1Hub.top(a).getView();
    }

    /**
     * Looks only at direct children and matches a CompoundButton whose text equals the label
     * exactly. Nested views are not searched, and no match fails the test with an AssertionError
     * naming the label.
     */
    static CompoundButton child(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof CompoundButton && text.equals(((TextView) c).getText().toString())) return (CompoundButton) c;
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void armedModeTurnsThePorchLightOnWithAScene() throws Exception {
        K1MainActivity[] a = new K1MainActivity[1];
        View hue = openHue(a);
        hue.findViewById(R.id.hue_arm_rl).performClick();
        // The get_settings request carries event 13, the same number that forms the second half of
        // the 1/13 key read back below.
        assertEquals(13, K1Hub.request("get_settings").getJSONObject("submit").getInt("event"));
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueModeFragment, 5000, "arm mode lights");
        View v = K1Hub.top(a[0]).getView();
        ViewGroup lights = (ViewGroup) v.findViewById(R.id.hue_lights_ly);
        ViewGroup scenes = (ViewGroup) v.findViewById(R.id.hue_scenes_rg);
        // Two lights and one scene must be present before child can find Porch light and Bright;
        // calling it sooner would throw.
        K1Hub.waitFor(() -> lights.getChildCount() == 2 && scenes.getChildCount() == 1, 5000, "the bridge's lights and scenes");

        ((CompoundButton) v.findViewById(R.id.hue_linkage_sw)).performClick();
        child(lights, "Porch light").performClick();
        child(scenes, "Bright").performClick();
        // Pressing back is what sends the choices to the hub, so the state is polled only after
        // it.
        a[0].findViewById(com.module.cloud.R.id.action_menuAndback).performClick();

        K1Hub.waitFor(() -> Devices.state(K1Hub.GID, "hue_settings").contains("1/13"), 5000, "settings at hub");
        JsonObject s = JsonParser.parseString(Devices.state(K1Hub.GID, "hue_settings")).getAsJsonObject().getAsJsonObject("1/13");
        assertEquals(1, s.get("islinkage").getAsInt());
        // The chosen light is stored as the string id 2 inside a JSON array, while the scene is
        // stored as the plain number 1.
        assertEquals("[\"2\"]", s.get("lights").toString());
        assertEquals(1, s.get("scene").getAsInt());
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueSecurityFragment, 5000, "back to Hue");
    }
}
