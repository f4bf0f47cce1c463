/*
 * Tests the hub's entry and exit delay settings. Each test opens the delay screen from settings,
 * waits for the row's label to show the 30 s the hub reports, opens the row's popup wheel, selects
 * a value and submits. It then checks the hub's stored value, the set request's field and the
 * label. The entry delay uses get_alarm_delay, set_alarm_delay and AlarmDelayTime, and the exit
 * delay uses get_arm_delay, set_arm_delay and ArmDelayTime.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.custom.view.WheelView;
import com.selnevik.k1.fragment.k1DelayFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsDelayTest {

    @Test
    public void entryDelayChosenOnTheWheelReachesTheHub() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_delay, k1DelayFragment.class);
        // The get exchange comes first after the screen opens, and the label must then show (30s).
        K1Hub.request("get_alarm_delay");
        TextView label = (TextView) K1Hub.top(a).getView().findViewById(R.id.delay_alarm_tv);
        K1Hub.waitFor(() -> label.getText().toString().contains("(30s)"), 5000, "30 s shown");

        K1Hub.top(a).getView().findViewById(R.id.delay_alarm_rl).performClick();
        // The popup is found as the application's latest popup window, after a short idle lets it
        // show.
        K1Hub.idle(100);
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheel.findViewById(R.id.format_day)).setSelection(45);
        wheel.findViewById(R.id.sd_device_submit).performClick();

        // The wait is on the hub's stored value. After it, the set_alarm_delay request must carry
        // 45 and the label must read (45s).
        K1Hub.waitFor(() -> "45".equals(Devices.state(K1Hub.GID, "AlarmDelayTime")), 5000, "delay 45 at hub");
        assertEquals("45", K1Hub.request("set_alarm_delay").getString("AlarmDelayTime"));
        assertTrue(label.getText().toString().contains("(45s)"));
    }

    @Test
    public void exitDelayChosenOnTheWheelReachesTheHub() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_delay, k1DelayFragment.class);
        K1Hub.request("get_arm_delay");
        TextView label = (TextView) K1Hub.top(a).getView().findViewById(R.id.delay_arm_tv);
        K1Hub.waitFor(() -> label.getText().toString().contains("(30s)"), 5000, "30 s shown");

        K1Hub.top(a).getView().findViewById(R.id.delay_arm_rl).performClick();
        K1Hub.idle(100);
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheel.findViewById(R.id.format_day)).setSelection(90);
        wheel.findViewById(R.id.sd_device_submit).performClick();

        K1Hub.waitFor(() -> "90".equals(Devices.state(K1Hub.GID, "ArmDelayTime")), 5000, "exit delay 90 at hub");
        assertEquals("90", K1Hub.request("set_arm_delay").getString("ArmDelayTime"));
        assertTrue(label.getText().toString().contains("(90s)"));
    }
}
