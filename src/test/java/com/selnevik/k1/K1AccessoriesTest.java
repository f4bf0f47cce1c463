/*
 * Adds an accessory named Front door to the hub, opens the accessory list from the title menu, and
 * deletes the row through its trash control and confirm dialog. It then checks the del_device
 * request sent to the hub, the hub's accessory list and the row's removal. openList and row are
 * also used by the Z-Wave delete test.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1AccessoriesTest {

    /** The title menu's "Accessories" entry opens the list grouped by location. */
    static K1AccessoriesListFragment openList(K1MainActivity a) throws Exception {
        K1Hub.menu(a, R.id.accessory_iv);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesListFragment, 5000, "accessory list");
        return (K1AccessoriesListFragment) K1Hub.top(a);
    }

    /**
     * Depth-first search for a shown TextView whose text equals text exactly; returns the first
     * match in child order, or null. Views not shown are skipped, so a row no longer on screen
     * does not count.
     */
    static View row(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = row(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void deletingAnAccessoryRemovesItFromTheHubAndTheList() throws Exception {
        StandIns.start();
        String id = Devices.addAccessory(K1Hub.GID, "SD", "Front door");
        K1MainActivity a = K1Hub.open().get();
        K1AccessoriesListFragment list = openList(a);
        K1Hub.waitFor(() -> row(list.getView(), "Front door") != null, 5000, "row Front door");

        View name = row(list.getView(), "Front door");
        View item = name;
        while (item.findViewById(R.id.trash) == null) item = (View) item.getParent();
        item.findViewById(R.id.trash).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.dialog_tv)).getText().toString().contains("Front door"));
        confirm.findViewById(R.id.custom_dialog_ok_1).performClick();

        JSONObject del = K1Hub.request("del_device");
        assertEquals(id, del.getString("DevId"));
        // An accessory added as "SD" is deleted with rfType "eseRF".
        assertEquals("eseRF", del.getString("rfType"));
        assertFalse(Devices.accessories(K1Hub.GID).contains("Front door"));
        // The request and the hub are checked at once, but the row's removal is waited for.
        K1Hub.waitFor(() -> row(list.getView(), "Front door") == null, 5000, "row gone");
    }
}
