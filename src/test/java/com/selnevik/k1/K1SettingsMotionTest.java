/*
 * Checks that choosing High sensitivity for an SI motion sensor updates both the label and the
 * hub. The test opens the accessory's settings and shows the picker. It then sends a hand-built
 * touch down and up at five sixths of the picker's width and waits for the hub's Sensitivity
 * attribute to change.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1MotionSettingFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsMotionTest {

    @Test
    public void motionSensitivityHighReachesTheHub() throws Exception {
        StandIns.start();
        String id = Devices.addAccessory(K1Hub.GID, "SI", "Hall");
        K1MainActivity a = K1Hub.open().get();
        View v = K1SettingsSensorsTest.openAccessory(a, "Hall", k1MotionSettingFragment.class);
        TextView label = (TextView) v.findViewById(R.id.text_state);

        v.findViewById(R.id.rl_sensitivity_setting).performClick();
        K1Hub.idle(100);
        View picker = v.findViewById(R.id.image_choose_state);
        // A width of zero would put every touch at x 0, so the picker must be shown and laid out
        // before the touch is built.
        assertTrue(picker.isShown() && picker.getWidth() > 0);
        // Five sixths across and half way down is the centre of the rightmost of three equal
        // parts; for a 600 px picker that is x 500.
        float x = picker.getWidth() * 5f / 6, y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down event's start time and comes 50 ms later, so the two form
        // one tap at the same point.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals("High", label.getText().toString());
        // High is stored as Sensitivity AttrValue 3.
        K1Hub.waitFor(() -> "3".equals(K1SettingsSensorsTest.accessory(id).getAsJsonObject("Sensitivity").get("AttrValue").getAsString()),
                5000, "sensitivity at hub");
        // The first entry of the update_attrs_setting request must carry the id of the accessory's
        // Sensitivity attribute.
        assertEquals(K1SettingsSensorsTest.accessory(id).getAsJsonObject("Sensitivity").get("AttrID").getAsString(),
                K1Hub.request("update_attrs_setting").getJSONArray("AttrsList").getJSONObject(0).getString("AttrID"));
    }
}
