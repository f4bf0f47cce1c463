/*
 * Checks that tapping a door sensor's icon in the accessory list opens that sensor's settings
 * fragment.
 */
package com.selnevik.k1;

import android.view.View;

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
public class K1AccessorySettingsTest {

    @Test
    public void tappingADoorSensorOpensItsSettings() throws Exception {
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, "SD", "Back door");
        K1MainActivity a = K1Hub.open().get();
        K1AccessoriesListFragment list = K1AccessoriesTest.openList(a);
        K1Hub.waitFor(() -> K1AccessoriesTest.row(list.getView(), "Back door") != null, 5000, "row Back door");

        // The name's view may sit below the row's root, so the climb below finds the ancestor that
        // carries the icon to tap.
        View item = K1AccessoriesTest.row(list.getView(), "Back door");
        while (item.findViewById(R.id.ac_icon) == null) item = (View) item.getParent();
        item.findViewById(R.id.ac_icon).performClick();

        // Success means the door sensor fragment is the last visible fragment, not merely that a
        // fragment was added.
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1DoorWindowFragment, 5000, "door sensor settings");
    }
}
