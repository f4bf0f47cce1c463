/*
 * Tests the action chosen for a Hue mode. Each test gets the activity from
 * `K1SettingsHueTest.openHue` through a one-element array and opens a mode. It waits with
 * `loaded`, then opens the action screen and picks one choice. It checks the value shown back on
 * the mode screen and leaves with the action bar button. `settings` then reads that mode's entry
 * from the hub's `hue_settings` JSON. The alarm test expects a duration of 3 under "1/10", and the
 * home test expects effect 3 under "1/14".
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.hue.HueFlashingActionFragment;
import com.selnevik.k1.hue.HueModeFragment;
import com.selnevik.k1.hue.HueSecurityFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

/** Settings → Hue → a mode → its flashing duration (alarm) or light action (other modes). */
@RunWith(RobolectricTestRunner.class)
public class K1SettingsHueActionTest {

    /** The mode's settings and the bridge's scenes have come (the scenes are asked for after the settings). */
    static void loaded(K1MainActivity a) throws Exception {
        // One child in the scenes group means the scenes have come; the scenes are asked for after
        // the settings, so the settings have come too.
        ViewGroup scenes = (ViewGroup) K1Hub.top(a).getView().findViewById(R.id.hue_scenes_rg);
        K1Hub.waitFor(() -> scenes.getChildCount() == 1, 5000, "the mode's settings and scenes");
    }

    static JsonObject settings(String key) throws Exception {
        // The test waits until the hub's `hue_settings` text contains the key, then parses the
        // text and returns the object stored under that key.
        K1Hub.waitFor(() -> Devices.state(K1Hub.GID, "hue_settings").contains(key), 5000, "settings " + key + " at the hub");
        return JsonParser.parseString(Devices.state(K1Hub.GID, "hue_settings")).getAsJsonObject().getAsJsonObject(key);
    }

    @Test
    public void alarmFlashesTheLightsForThreeMinutes() throws Exception {
        // The array lets `openHue` hand back the activity while the lambdas below read it as
        // `a[0]`.
        K1MainActivity[] a = new K1MainActivity[1];
        K1SettingsHueTest.openHue(a);
        K1Hub.top(a[0]).getView().findViewById(R.id.hue_alarm_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueModeFragment, 5000, "alarm lights");
        loaded(a[0]);
        K1Hub.top(a[0]).getView().findViewById(R.id.hue_action_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueFlashingActionFragment, 5000, "flashing durations");
        View choices = K1Hub.top(a[0]).getView();
        // The one-minute choice is marked at the start.
        assertEquals(View.VISIBLE, choices.findViewById(R.id.minute1_select_iv).getVisibility());
        // Picking a duration returns to the mode screen by itself.
        choices.findViewById(R.id.hue_3_minute_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueModeFragment, 5000, "back to the alarm lights");
        assertEquals(a[0].getString(com.module.base.R.string.selnevik_hue_3_minute),
                ((TextView) K1Hub.top(a[0]).getView().findViewById(R.id.hue_action_value_tv)).getText().toString());

        // Leaving the mode screen with the action bar button is what writes the choice to the hub;
        // the check below reads it only after this.
        a[0].findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        // The three-minute choice is stored under "1/10" as a duration of 3.
        assertEquals(3, settings("1/10").get("duration").getAsInt());
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueSecurityFragment, 5000, "back to Hue");
    }

    @Test
    public void homeModeLightsFadeOut() throws Exception {
        K1MainActivity[] a = new K1MainActivity[1];
        K1SettingsHueTest.openHue(a);
        K1Hub.top(a[0]).getView().findViewById(R.id.hue_home_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueModeFragment, 5000, "home lights");
        loaded(a[0]);
        K1Hub.top(a[0]).getView().findViewById(R.id.hue_action_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueFlashingActionFragment, 5000, "light actions");
        // Picking fade out returns to the home mode screen.
        K1Hub.top(a[0]).getView().findViewById(R.id.hue_fade_out_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a[0]) instanceof HueModeFragment, 5000, "back to the home lights");
        assertEquals(a[0].getString(com.module.base.R.string.selnevik_hue_fade_out),
                ((TextView) K1Hub.top(a[0]).getView().findViewById(R.id.hue_action_value_tv)).getText().toString());

        a[0].findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        // After fade out, the home mode's entry under "1/14" holds effect 3.
        assertEquals(3, settings("1/14").get("effect").getAsInt());
    }
}
