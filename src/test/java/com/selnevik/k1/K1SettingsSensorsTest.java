/*
 * Holds helpers used by the other settings tests, plus one door sensor test. openAccessory opens
 * the accessories list, waits for the named row, clicks that row's icon and waits for the given
 * settings fragment. accessory and node parse the hub's accessory JSON to find an entry by DevId
 * and its first node. The test checks 24 h mode, the chime and renaming for an SD sensor.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.fragment.k1DoorWindowFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsSensorsTest {

    /** Accessories list → the accessory's row icon; waits for its settings screen. */
    static View openAccessory(K1MainActivity a, String name, Class<?> screen) throws Exception {
        K1AccessoriesListFragment list = K1AccessoriesTest.openList(a);
        // The list fills from the hub after it opens, so the row is awaited before it is looked
        // up.
        K1Hub.waitFor(() -> K1AccessoriesTest.row(list.getView(), name) != null, 5000, "row " + name);
        // row can return a view below the one holding ac_icon, so the loop after this climbs
        // parents until it reaches the icon.
        View item = K1AccessoriesTest.row(list.getView(), name);
        while (item.findViewById(R.id.ac_icon) == null) item = (View) item.getParent();
        item.findViewById(R.id.ac_icon).performClick();
        K1Hub.waitFor(() -> screen.isInstance(K1Hub.top(a)), 5000, screen.getSimpleName());
        // Idling lets the settings screen load the accessory's values before callers read its
        // views.
        K1Hub.idle(300);
        return K1Hub.top(a).getView();
    }

    /** The hub's accessory with this DevId, and its first node. */
    static JsonObject accessory(String id) {
        // The hub's accessories are parsed afresh on each call, so calls inside waitFor see the
        // latest state; a DevId that matches nothing gives null.
        for (com.google.gson.JsonElement e : JsonParser.parseString(Devices.accessories(K1Hub.GID)).getAsJsonArray()) {
            if (id.equals(e.getAsJsonObject().get("DevId").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject node(String id) {
        // Because accessory returns null for an unknown id, this throws a NullPointerException
        // rather than returning null.
        return accessory(id).getAsJsonArray("NodesList").get(0).getAsJsonObject();
    }

    @Test
    public void doorSensorLeaves24hModeGetsAChimeAndANewName() throws Exception {
        StandIns.start();
        String id = Devices.addAccessory(K1Hub.GID, "SD", "Back door");
        K1MainActivity a = K1Hub.open().get();
        View v = openAccessory(a, "Back door", k1DoorWindowFragment.class);
        CompoundButton always = (CompoundButton) v.findViewById(R.id.disarm_SwitchBtn);
        CompoundButton chime = (CompoundButton) v.findViewById(R.id.alarm_delaySwitchBtn);
        // A newly added SD sensor opens with the 24 h switch on.
        assertTrue(always.isChecked());

        // while the sensor alarms around the clock the chime stays off
        chime.performClick();
        assertFalse(chime.isChecked());

        always.performClick();
        // Turning 24 h off is stored at the hub as ModeEnableList 0 on the first node.
        K1Hub.waitFor(() -> "0".equals(node(id).get("ModeEnableList").getAsString()), 5000, "24 h off at hub");
        chime.performClick();
        assertTrue(chime.isChecked());
        K1Hub.waitFor(() -> "1".equals(node(id).get("Chime").getAsString()), 5000, "chime at hub");

        ((EditText) v.findViewById(R.id.access_name_ed)).setText("Front door");
        // The new name is sent on back, not while typing.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        K1Hub.waitFor(() -> "Front door".equals(accessory(id).get("DevName").getAsString()), 5000, "name at hub");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesListFragment, 5000, "back to the list");
    }
}
