/*
 * Tests the settings screen of a humidity accessory. Tapping the temperature row shows its switch,
 * the switch shows the range seek bar, tapping the humidity row shows only its own switch, and
 * tapping the temperature row again hides both. The action count taken before the taps lets the
 * loop at the end check that no action sent since then starts with update_ or set_.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1HumiditySeneorFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsClimateTest {

    @Test
    public void temperatureRowsOpenAndTheRangeFollowsItsSwitch() throws Exception {
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, "HU", "Bedroom climate");
        K1MainActivity a = K1Hub.open().get();
        View v = K1SettingsSensorsTest.openAccessory(a, "Bedroom climate", k1HumiditySeneorFragment.class);
        // Taking the count here leaves out the actions sent while the screen was opening.
        int before = K1Hub.actions().size();
        assertFalse(v.findViewById(R.id.ac_temp_SwitchBtn_rl).isShown());

        v.findViewById(R.id.ac_temp_rl).performClick();
        assertTrue(v.findViewById(R.id.ac_temp_SwitchBtn_rl).isShown());
        assertFalse(v.findViewById(R.id.ac_temp_SeekBarPressure_rl).isShown());
        v.findViewById(R.id.temp_SwitchBtn).performClick();
        assertTrue(v.findViewById(R.id.ac_temp_SeekBarPressure_rl).isShown());
        // temp_f is pressed with no assertion of its own, but like every other tap it must send
        // nothing to the hub.
        v.findViewById(R.id.temp_f).performClick();
        v.findViewById(R.id.ac_humidity_rl).performClick();
        assertTrue(v.findViewById(R.id.ac_humidity_SwitchBtn_rl).isShown());
        assertFalse(v.findViewById(R.id.ac_humidity_SeekBarPressure_rl).isShown());

        v.findViewById(R.id.ac_temp_rl).performClick();
        assertFalse(v.findViewById(R.id.ac_temp_SwitchBtn_rl).isShown());
        assertFalse(v.findViewById(R.id.ac_temp_SeekBarPressure_rl).isShown());
        // the screen keeps its choices on the phone: the hub is told nothing
        K1Hub.idle(300);
        for (String action : K1Hub.actions().subList(before, K1Hub.actions().size())) {
            assertFalse(action, action.startsWith("update_") || action.startsWith("set_"));
        }
    }
}
