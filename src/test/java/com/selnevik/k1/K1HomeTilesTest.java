/*
 * Checks the home's device tiles against a socket and a dimmer added to the hub. Tapping a tile
 * opens its controls: on/off buttons send smart_sw_on with 255 and smart_sw_off with 0, and the
 * hub stores true and false. A seek bar drag to 40 sends smart_sw_ctrl 40, shows "40%" and is
 * stored as "40".
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.selnevik.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1HomeTilesTest {

    /**
     * Parallel arrays: index i in both is the text and image of the same tile slot, four slots in
     * all.
     */
    private static final int[] SLOT_TEXT = {R.id.k1_h_down_text0, R.id.k1_h_down_text1, R.id.k1_h_down_text2, R.id.k1_h_down_text3};
    private static final int[] SLOT_IMAGE = {R.id.k1_h_down_image0, R.id.k1_h_down_image1, R.id.k1_h_down_image2, R.id.k1_h_down_image3};

    /** Taps the home tile that shows this name (on the pager's first sensor page). */
    private static void tapTile(K1MainActivity a, String name) throws Exception {
        // Tiles fill after the device list loads, so the slot is polled for and looked up again
        // before the click.
        K1Hub.waitFor(() -> slot(a, name) >= 0, 5000, "tile " + name);
        a.findViewById(SLOT_IMAGE[slot(a, name)]).performClick();
        K1Hub.idle(100);
    }

    /**
     * Returns the first slot whose text equals the name, or -1. contentEquals compares the
     * CharSequence from getText without converting it first.
     */
    private static int slot(K1MainActivity a, String name) {
        for (int i = 0; i < SLOT_TEXT.length; i++) {
            TextView t = (TextView) a.findViewById(SLOT_TEXT[i]);
            if (t != null && name.contentEquals(t.getText())) return i;
        }
        return -1;
    }

    /**
     * Reads the Value of the first node only, and returns null when no accessory has that name.
     */
    private static String value(String name) throws Exception {
        JSONArray all = new JSONArray(Devices.accessories(K1Hub.GID));
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (name.equals(d.getString("DevName"))) return d.getJSONArray("NodesList").getJSONObject(0).getString("Value");
        }
        return null;
    }

    @Test
    public void homeTilesSwitchASocketAndDimALamp() throws Exception {
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, "PS", "Heater");
        Devices.addAccessory(K1Hub.GID, "DM", "Hall lamp");
        K1MainActivity a = K1Hub.open().get();

        tapTile(a, "Heater");
        a.findViewById(R.id.k1_h_up_on_btn).performClick();
        // Switching on is sent as Value "255", and the hub then stores the socket's value as
        // "true".
        assertEquals("255", K1Hub.request("smart_sw_on").getString("Value"));
        K1Hub.waitFor(() -> {
            try {
                return "true".equals(value("Heater"));
            } catch (Exception e) {
                return false;
            }
        }, 5000, "socket on");
        a.findViewById(R.id.k1_h_up_off_btn).performClick();
        // Off is sent as "0" and stored as "false".
        assertEquals("0", K1Hub.request("smart_sw_off").getString("Value"));
        K1Hub.waitFor(() -> {
            try {
                return "false".equals(value("Heater"));
            } catch (Exception e) {
                return false;
            }
        }, 5000, "socket off");

        tapTile(a, "Hall lamp");
        SeekBar bar = (SeekBar) a.findViewById(R.id.k1_h_up_seekbar);
        // The seek bar must be visible, which shows this tile is treated as a dimmer rather than a
        // socket.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A set from code reports fromUser false and fires no start or stop, so the start and stop
        // callbacks are called by hand around setProgress to act like a drag.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(40);
        drag.onStopTrackingTouch(bar);
        // The percentage label is updated by the drag callbacks, before the command reaches the
        // hub.
        assertEquals("40%", ((TextView) a.findViewById(R.id.light_seek_value)).getText().toString());
        assertEquals("40", K1Hub.request("smart_sw_ctrl").getString("Value"));
        K1Hub.waitFor(() -> {
            try {
                return "40".equals(value("Hall lamp"));
            } catch (Exception e) {
                return false;
            }
        }, 5000, "lamp dimmed");
    }
}
