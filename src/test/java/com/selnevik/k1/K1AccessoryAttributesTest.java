/*
 * Drives a hub accessory's settings screen and checks that the changed attribute reaches the hub.
 * settings adds an accessory to the hub, signs in, opens the accessory list and taps the icon in
 * that accessory's row. It then waits until the expected settings fragment is on top. tapHigh
 * sends a tap at a slider's right edge. hubHolds polls the hub's stored accessory, found by
 * DevName through idOf, until the attribute's AttrValue matches, and then waits for the wait
 * dialog to close. The helpers are static and package-visible, so K1GlassBreakTest calls them too.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.fragment.K1BreakDetectorSettingFragment;
import com.selnevik.k1.fragment.K1WaterSensorSettingFragment;
import com.selnevik.k1.fragment.K1WirelessSirenSettingFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
/** Flood sensor attributes; the helpers also serve K1GlassBreakTest and K1SirenTest (one accessory list per JVM). */
public class K1AccessoryAttributesTest {

    /** Opens the settings of the accessory with this name from the accessory list. */
    static Fragment settings(String funcType, String name, Class<?> screen) throws Exception {
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, funcType, name);
        K1MainActivity a = K1Hub.open().get();
        K1AccessoriesListFragment list = K1AccessoriesTest.openList(a);
        // The row appears only once the list has loaded from the hub, so the row is polled for
        // rather than looked up once.
        K1Hub.waitFor(() -> K1AccessoriesTest.row(list.getView(), name) != null, 10000, "row " + name);
        // The view found by its name may be a child inside the row, so the loop climbs to the
        // first ancestor that holds an ac_icon.
        View item = K1AccessoriesTest.row(list.getView(), name);
        while (item.findViewById(R.id.ac_icon) == null) item = (View) item.getParent();
        item.findViewById(R.id.ac_icon).performClick();
        K1Hub.waitFor(() -> screen.isInstance(K1Hub.top(a)), 5000, name + " settings");
        return K1Hub.top(a);
    }

    /** Taps the right end (the third state) of a three-state slider. */
    static void tapHigh(View slider) {
        // Before layout the width can be 0, so the minimum of 300 still gives a point inside the
        // slider. A width of 0 gives x = 299, and a width of 720 gives x = 719, the last pixel
        // column.
        float x = Math.max(slider.getWidth(), 300) - 1;
        // Down and up share one timestamp and one point, so the slider sees a zero-length tap at y
        // = 1 rather than a drag.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Throws when the accessory or the key is missing. hubHolds treats that as "not yet".
     */
    private static String attr(String name, String key) throws Exception {
        JSONObject d = K1PairingTest.accessory(idOf(name));
        return d.getJSONObject(key).getString("AttrValue");
    }

    /**
     * Returns the DevId of the first entry whose DevName matches, so duplicate names resolve to
     * the earliest one. Returns null when no entry matches.
     */
    private static String idOf(String name) throws Exception {
        org.json.JSONArray all = new org.json.JSONArray(Devices.accessories(K1Hub.GID));
        for (int i = 0; i < all.length(); i++) {
            if (name.equals(all.getJSONObject(i).getString("DevName"))) return all.getJSONObject(i).getString("DevId");
        }
        return null;
    }

    /** Waits until the hub holds the value and the screen's wait dialog has closed. */
    static void hubHolds(String name, String key, String value) throws Exception {
        K1Hub.waitFor(() -> {
            try {
                // Any exception, such as an unknown id or a missing attribute, counts as false, so
                // polling goes on until the timeout.
                return value.equals(attr(name, key));
            } catch (Exception e) {
                return false;
            }
        }, 5000, key + "=" + value);
        // Passes at once when no dialog was ever shown. Otherwise the latest dialog must have
        // stopped showing.
        K1Hub.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 5000, "wait dialog closed");
    }

    @Test
    public void floodSensorVolumeSetToHigh() throws Exception {
        Fragment f = settings("SF", "Cellar", K1WaterSensorSettingFragment.class);
        // Tapping the row opens the volume slider. The slider's view is looked up only after this
        // click.
        f.getView().findViewById(R.id.volume_setting_rlt).performClick();
        tapHigh(f.getView().findViewById(R.id.image_volume_state));
        // The high state is expected to be stored on the hub as "9" under SensorVolume.
        hubHolds("Cellar", "SensorVolume", "9");
    }
}
