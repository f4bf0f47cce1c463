/*
 * Tests the general settings switches against the hub state kept by `Devices`. `openSetting`,
 * which the other settings tests also use, opens Settings from the title menu and waits for
 * `K1SettingFragment`. It then taps the given row and waits until the top screen is of the
 * requested type. The LED test toggles the indicator switch twice and checks the hub's `led_state`
 * each time. The jamming test does the same for `JammingDetectEn`.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.fragment.k1GeneralFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsGeneralTest {

    /** Title menu → Settings → a row; waits for the screen of that type. */
    static void openSetting(K1MainActivity a, int row, Class<?> screen) throws Exception {
        K1Hub.menu(a, R.id.setting_iv);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "settings");
        K1Hub.top(a).getView().findViewById(row).performClick();
        // `isInstance` also accepts subclasses of the requested screen, and the class's simple
        // name labels the timeout message.
        K1Hub.waitFor(() -> screen.isInstance(K1Hub.top(a)), 5000, screen.getSimpleName());
        // The 300 ms idle happens before the caller reads the new screen's views.
        K1Hub.idle(300);
    }

    @Test
    public void hubLedSwitchTurnsTheLedOffAndOn() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        openSetting(a, R.id.set_general, k1GeneralFragment.class);
        CompoundButton led = (CompoundButton) K1Hub.top(a).getView().findViewById(R.id.indicatorLightSwitchBtn);
        // The LED switch starts checked, matching the hub's LED being on.
        assertTrue(led.isChecked());

        led.performClick();
        // The test waits on the hub's own state rather than the switch, so it only passes once the
        // change has reached the hub.
        K1Hub.waitFor(() -> "0".equals(Devices.state(K1Hub.GID, "led_state")), 5000, "led off");
        // The parameter request the app sent names `HostLed` as the key it changes.
        assertEquals("HostLed", K1Hub.request("set_host_parm").getString("HostParmKey"));
        assertFalse(led.isChecked());

        led.performClick();
        K1Hub.waitFor(() -> "1".equals(Devices.state(K1Hub.GID, "led_state")), 5000, "led on");
        assertTrue(led.isChecked());
    }

    @Test
    public void jammingSwitchTurnsDetectionOn() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        openSetting(a, R.id.set_general, k1GeneralFragment.class);
        // The switch is read only after the app has asked the hub for the jamming setting and 300
        // ms have passed, so it reflects the hub's value, which is off.
        K1Hub.request("get_jamming_detect_en");
        K1Hub.idle(300);
        CompoundButton jam = (CompoundButton) K1Hub.top(a).getView().findViewById(R.id.switch_jamming);
        assertFalse(jam.isChecked());

        jam.performClick();
        K1Hub.waitFor(() -> "1".equals(Devices.state(K1Hub.GID, "JammingDetectEn")), 5000, "jamming on");
        // An idle after the hub changes gives the switch time to update before its state is
        // checked.
        K1Hub.idle(300);
        assertTrue(jam.isChecked());

        jam.performClick();
        K1Hub.waitFor(() -> "0".equals(Devices.state(K1Hub.GID, "JammingDetectEn")), 5000, "jamming off");
        assertFalse(jam.isChecked());
    }
}
