/*
 * Checks RFID tag learning. With an RD reader accessory, tapping add sends add_user_account
 * carrying the reader's id, and the learned tag appears as one row named RFID tag 1. A name typed
 * into that row is saved to the hub's RFIDCardsList on back.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.fragment.K1RFIDReaderSettingFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsRfidTest {

    @Test
    public void rfidReaderLearnsATagThatIsThenRenamed() throws Exception {
        StandIns.start();
        String reader = Devices.addAccessory(K1Hub.GID, "RD", "Door reader");
        K1MainActivity a = K1Hub.open().get();
        View v = K1SettingsSensorsTest.openAccessory(a, "Door reader", K1RFIDReaderSettingFragment.class);
        // The screen's request for user accounts is read before add is tapped, so the list has
        // been loaded first.
        K1Hub.request("get_user_account_info");
        ListView tags = (ListView) v.findViewById(R.id.rfid_tags_lv);

        v.findViewById(R.id.add_rfid_rl).performClick();
        assertEquals(reader, K1Hub.request("add_user_account").getString("reader_id"));
        // The adapter count and the laid-out row count are awaited separately, because the adapter
        // can hold the tag before the ListView creates the row that getChildAt(0) needs.
        K1Hub.waitFor(() -> tags.getAdapter().getCount() == 1, 5000, "the learned tag");
        K1Hub.waitFor(() -> tags.getChildCount() == 1, 5000, "the learned tag's row");
        EditText name = (EditText) tags.getChildAt(0).findViewById(R.id.tv_accessory_rfid_name);
        assertEquals("RFID tag 1", name.getText().toString());

        name.setText("Anna");
        // Back is what sends the edited tag name, so the hub state is polled only after it.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        K1Hub.waitFor(() -> Devices.state(K1Hub.GID, "RFIDCardsList").contains("\"card_name\":\"Anna\""), 5000, "tag name at hub");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesListFragment, 5000, "back to the list");
        // The stored card stays tied to the reader that learned it.
        assertTrue(Devices.state(K1Hub.GID, "RFIDCardsList").contains("\"reader_id\":\"" + reader + "\""));
    }
}
