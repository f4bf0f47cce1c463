/*
 * Walks the hub's screens with the back key and checks that each returns to the home fragment. A
 * final back on the home finishes the activity. The second test also checks that the home still
 * shows the disarmed mode after visiting the records and settings, and that arming from there
 * sends scene "3" and updates the label.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.k1.fragment.K1RecordsFragment;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K1BackNavigationTest {

    @Test
    public void backFromTheHubScreensLeadsHomeAndThenOut() throws Exception {
        K1MainActivity a = K1Hub.open().get();

        K1AccessoriesTest.openList(a);
        // Back from the accessory list must pop to K1MainFragment rather than close the activity.
        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "home after the list");

        a.findViewById(R.id.notification_list_btn).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1RecordsFragment, 5000, "records");
        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "home after the records");

        // back on the home leaves the hub
        a.onBackPressed();
        // Finishing happens through posted work, so the looper is run briefly before isFinishing
        // is checked.
        K1Hub.idle(300);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theHomeShowsItsModeAndArmsAfterRecordsAndSettings() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        a.findViewById(R.id.notification_list_btn).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1RecordsFragment, 5000, "records");
        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "home after the records");
        // Settings is reached through the title's popup menu, not through a button on the home.
        K1Hub.menu(a, R.id.setting_iv);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "settings");
        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "home after the settings");

        // Waits for the label because the mode is refreshed after the screens return, not at once.
        K1Hub.waitFor(() -> mode(a).equals(a.getString(R.string.k1_disarm)), 5000, "the mode on the home");
        a.findViewById(R.id.k1mainarm).performClick();
        // request waits until the hub has received set_scene_current, then the new scene id is
        // checked.
        assertEquals("3", K1Hub.request("set_scene_current").getString("NewSceneId"));
        K1Hub.waitFor(() -> mode(a).equals(a.getString(R.string.k1_arm)), 5000, "armed on the home");
    }

    /**
     * Returns an empty string when the label is missing or not shown, so the equals calls in the
     * waits never hit null. A hidden label also never counts as showing a mode.
     */
    private static String mode(K1MainActivity a) {
        TextView mode = a.findViewById(R.id.k1_home_centent_tv);
        return mode != null && mode.isShown() ? mode.getText().toString() : "";
    }
}
