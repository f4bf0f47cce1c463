/*
 * Opens the seeded demo account's My Shares list, which holds one sharee, and works on that
 * sharee's page against the local CloudServer. One test renames the sharee by leaving the page
 * with a new name, then removes them. The other opens the access page for the shared device,
 * switches to the weekly tab with two day boxes clicked, and checks the window the server stores.
 * The helpers read the fragment in content_frame and wait for the one-row share list before
 * returning it.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** Managing one person I share with: the name they go by, and ending their shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareUserFriendFragmentTest {

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Opens the side menu, then My Shares, and returns the list once it holds its single row.
     */
    static ListView openMyShares(MainActivity main) {
        main.findViewById(R.id.devicesHead_riv).performClick();
        waitFor("menu", 1000, () -> main.findViewById(R.id.tvMyShares) != null);
        main.findViewById(R.id.tvMyShares).performClick();
        return myShares(main);
    }

    /**
     * Looks the list up anew on each poll, since it may not exist yet, and waits for exactly one
     * row; the returned list is a fresh lookup too.
     */
    static ListView myShares(MainActivity main) {
        waitFor("my shares", 8000, () -> {
            ListView list = main.findViewById(R.id.user_share_lv);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        return main.findViewById(R.id.user_share_lv);
    }

    @Test
    public void renameTheShareeThenRemoveThem() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        ListView shares = openMyShares(main);
        // The row is built from the adapter, and its name area is clicked to open the sharee page.
        shares.getAdapter().getView(0, null, shares).findViewById(R.id.access_icon_name_rl).performClick();
        waitFor("sharee page", 2000, () -> shown(main) instanceof ShareUserFriendFragment);

        ((EditText) main.findViewById(R.id.user_name)).setText("Grandma");
        // Leaving with the back arrow is what sends the new name: the next wait expects it as
        // shareAlias on the server.
        main.findViewById(R.id.titleBack_iv).performClick();
        waitFor("alias stored", 5000, () -> "Grandma".equals(
                cloud.account("family@example.com").device(DeviceList.DOORBELL).shareAlias));
        waitFor("my shares again", 2000, () -> shown(main) instanceof MySharesFragment);

        // The list is looked up again after coming back, as the page has been shown anew.
        ListView again = myShares(main);
        again.getAdapter().getView(0, null, again).findViewById(R.id.access_icon_name_rl).performClick();
        waitFor("sharee page", 2000, () -> shown(main) instanceof ShareUserFriendFragment);
        main.findViewById(R.id.remove_user).performClick();
        // The button labelled "yes" removes the user.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel).performClick();
        waitFor("share ended", 5000, () -> cloud.account("family@example.com").device(DeviceList.DOORBELL) == null);
        // Removing the only sharee leaves no share of DOORBELL at all.
        assertTrue(cloud.shares(DeviceList.DOORBELL).isEmpty());
    }

    /** A share limited to a period, changed on the sharee's page to weekdays within its hours: the cloud's window changes. */
    @Test
    public void changeTheSharesWindowToWorkdays() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        ListView shares = openMyShares(main);
        shares.getAdapter().getView(0, null, shares).findViewById(R.id.access_icon_name_rl).performClick();
        waitFor("sharee page", 2000, () -> shown(main) instanceof ShareUserFriendFragment);

        ListView devices = main.findViewById(R.id.selnevik_shares_listView);
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            android.view.View row = devices.getAdapter().getView(i, null, devices);
            if ("Front door".equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                // The row's access label is checked against its string resource before the row's
                // settings control is tapped.
                assertEquals(UserSteps.text(com.module.base.R.string.selnevik_left_share_access_set_admin_user),
                        ((TextView) row.findViewById(R.id.device_admin)).getText().toString());
                row.findViewById(R.id.access_itme_set).performClick();
            }
        }
        waitFor("access page", 2000, () -> shown(main) instanceof AcessSettingFragment);
        // The stored period shows first; the weekly tab shows the stored hours and days.
        assertEquals("2024/01/01", text(main, R.id.user_time_start));
        assertEquals("2035/12/31", text(main, R.id.user_time_end));
        main.findViewById(R.id.user_week_rlt).performClick();
        // After user_week_rlt is tapped, the same two fields that showed the dates show hours
        // instead.
        assertEquals("07:00", text(main, R.id.user_time_start));
        assertEquals("22:00", text(main, R.id.user_time_end));
        main.findViewById(R.id.checkbox_sta).performClick();
        main.findViewById(R.id.checkbox_sun).performClick();
        main.findViewById(R.id.access_set_next_btn).performClick();

        // share is read once and then polled, so the wait relies on the server updating this
        // object in place.
        standin.cloud.Device share = cloud.account("family@example.com").device(DeviceList.DOORBELL);
        // With the two day boxes clicked, the days stored are "12345"; the weekly window also
        // stores auth "general", hours "0700-2200" and an empty period.
        waitFor("window changed", 5000, () -> "12345".equals(share.day));
        assertEquals("general", share.auth);
        assertEquals("0700-2200", share.time);
        assertEquals("", share.period);
        waitFor("sharee page again", 4000, () -> shown(main) instanceof ShareUserFriendFragment);
    }

    /**
     * Reads a TextView's text as a String for the assertions.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
