/*
 * Tests the hub's records screen. The first test arms the hub, opens the records list, and checks
 * that the screen asks for the last 20 records and shows the arm event first. rows unwraps the
 * list's adapter when the pull-to-refresh list wraps it in a HeaderViewListAdapter. The second
 * test opens the activity from a notification intent carrying the hub gid, which lands on the
 * records screen, and checks that back leads to the home without finishing the activity.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.base.database.K1RecordsInfo;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.k1.fragment.K1RecordsFragment;
import com.selnevik.selnevik.R;

import standin.device.Devices;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K1RecordsTest {

    @Test
    public void armingLeavesARecordThatTheRecordsScreenLists() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        a.findViewById(R.id.k1mainarm).performClick();
        // Arming must send set_scene_current before the records screen is opened.
        K1Hub.request("set_scene_current");

        a.findViewById(R.id.notification_list_btn).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1RecordsFragment, 5000, "records screen");
        K1RecordsFragment records = (K1RecordsFragment) K1Hub.top(a);
        // String.valueOf stops a null lastRequest from throwing while the screen has not asked
        // yet.
        K1Hub.waitFor(() -> String.valueOf(Devices.lastRequest(K1Hub.GID, "get_last_N_reocrds")).contains("\"Num\":20"),
                5000, "the last 20 records asked for");
        ListView list = ((PullToRefreshListView) records.getView().findViewById(R.id.PullToRefresh_lv)).getRefreshableView();
        try {
            // If waitFor gives up with an AssertionError, the rethrown error reports the
            // visibility, the row count, the hub's records and the actions sent, which shows which
            // side is missing.
            K1Hub.waitFor(() -> list.getVisibility() == android.view.View.VISIBLE && rows(list).getCount() >= 1, 5000, "one record");
        } catch (AssertionError e) {
            throw new AssertionError("visible=" + list.getVisibility() + " rows=" + rows(list).getCount()
                    + " hub records=" + standin.device.Devices.records(K1Hub.GID) + " sent=" + K1Hub.actions());
        }
        K1RecordsInfo arm = (K1RecordsInfo) rows(list).getItem(0);
        // The first row must be the arm record, with item event 13 as this test expects.
        assertEquals("13", arm.getItemEvent());
    }

    static ListAdapter rows(ListView list) {
        ListAdapter ad = list.getAdapter();
        // The wrapped adapter counts only data rows, so header views do not inflate getCount and
        // getItem(0) is the first record.
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    @Test
    public void aNotificationOpensTheRecords() throws Exception {
        Intent intent = new Intent();
        // The notificationGid extra must open the activity straight on the records screen, which
        // is checked with no wait.
        intent.putExtra("notificationGid", K1Hub.GID);
        K1MainActivity a = K1Hub.open(intent).get();
        assertTrue(K1Hub.top(a) instanceof K1RecordsFragment);

        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "back on the home");
        // Back from a screen opened this way goes to the home instead of closing the activity.
        assertFalse(a.isFinishing());
    }
}
