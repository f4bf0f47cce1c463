/*
 * Checks that the IR beam sensor's response speed, picked on a wheel popup, reaches the hub. The
 * test adds an SG accessory, opens its settings through K1SettingsSensorsTest.openAccessory,
 * selects wheel position 2 and submits. It then waits for the accessory's RespSpeed attribute to
 * read 3 and for the label to show the matching text.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.custom.view.WheelView;
import com.selnevik.k1.fragment.k1IRBeamSensorsFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsIrBeamTest {

    @Test
    public void irBeamResponseSpeedChosenOnTheWheelReachesTheHub() throws Exception {
        StandIns.start();
        String id = Devices.addAccessory(K1Hub.GID, "SG", "Garden beam");
        K1MainActivity a = K1Hub.open().get();
        View v = K1SettingsSensorsTest.openAccessory(a, "Garden beam", k1IRBeamSensorsFragment.class);

        v.findViewById(R.id.set_alarm_time).performClick();
        K1Hub.idle(100);
        // The wheel lives in a popup window, not in the fragment's view, so it is reached through
        // the application's latest popup.
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheel.findViewById(R.id.format_day)).setSelection(2);
        wheel.findViewById(R.id.sd_device_submit).performClick();

        // Wheel index 2 is stored as AttrValue 3, one higher than the index.
        K1Hub.waitFor(() -> "3".equals(K1SettingsSensorsTest.accessory(id).getAsJsonObject("RespSpeed").get("AttrValue").getAsString()),
                5000, "speed at hub");
        // The first entry of the update_attrs_setting request must carry the id of the accessory's
        // RespSpeed attribute.
        assertEquals(K1SettingsSensorsTest.accessory(id).getAsJsonObject("RespSpeed").get("AttrID").getAsString(),
                K1Hub.request("update_attrs_setting").getJSONArray("AttrsList").getJSONObject(0).getString("AttrID"));
        // After submitting, the screen's label shows the text for the chosen speed.
        assertEquals(a.getString(com.module.base.R.string.k1_alarm_time_09),
                ((TextView) v.findViewById(R.id.alarm_time_tv)).getText().toString());
    }
}
