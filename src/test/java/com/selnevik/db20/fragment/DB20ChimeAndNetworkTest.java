/*
 * Drives two settings screens through the main activity. The `settings` helper signs in and opens
 * the settings fragment in the frame. The `row` helper clicks a row and idles 300 ms so the next
 * fragment is in place. The chime test sets a volume from a popup and a do-not-disturb day, then
 * polls the device state for the values it expects. The network test checks that Reconfiguration
 * launches the hotspot setup activity.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import com.selnevik.UserSteps;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

/** Settings > Linked chime (volume, do-not-disturb schedule) and Settings > Network > Reconfiguration. */
@RunWith(RobolectricTestRunner.class)
public class DB20ChimeAndNetworkTest {

    private static final String GID = Db20Steps.GID;

    /**
     * Each caller gets a freshly signed-in main screen with `DB20SettingFragment` showing. The
     * assertion catches a failed navigation early.
     */
    private static DB20MainActivity settings() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        a.findViewById(R.id.db20setting).performClick();
        Db20Steps.idle(300);
        assertTrue(current(a) instanceof DB20SettingFragment);
        return a;
    }

    /**
     * Returns whatever fragment is in `db20_frame`, so it reflects the screen reached by the last
     * navigation.
     */
    private static Fragment current(DB20MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.db20_frame);
    }

    private static void row(DB20MainActivity a, int id) {
        a.findViewById(id).performClick();
        Db20Steps.idle(300);
    }

    @Test
    public void chimeVolumeAndDoNotDisturbScheduleReachTheDevice() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingLinearLinkedChime);
        assertTrue(current(a) instanceof DB20LinkedChimeFragment);
        row(a, R.id.db20_chime_volume);
        // The volume popup is the latest popup window Robolectric has recorded. Its third button
        // must set the device's `ext_dr_vol` to "2".
        PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(R.id.ip116s_popwind_three_btn).performClick();
        Db20Steps.waitFor("chime volume", 8000, () -> "2".equals(Devices.state(GID, "ext_dr_vol")));

        a.findViewById(R.id.db20_chime_timming_sb).performClick();
        a.findViewById(R.id.chime_checkbox_mon).performClick();
        a.findViewById(R.id.db20_action_menuAndback).performClick();
        Db20Steps.idle(300);
        // Switching the schedule on and ticking Monday must give `ext_dr_dndst_en` "1" and
        // `ext_dr_dndst_week` "2" after going back. The state is polled for up to 8000 ms.
        Db20Steps.waitFor("do not disturb", 8000, () -> "1".equals(Devices.state(GID, "ext_dr_dndst_en"))
                && "2".equals(Devices.state(GID, "ext_dr_dndst_week")));
    }

    @Test
    public void reconfigurationStartsTheHotspotSetup() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingLinearNetwork);
        assertTrue(current(a) instanceof DB20NetWorkFragment);
        row(a, R.id.db20_Reconfiguration_rl);
        // The returned intent is not used. The test only needs the hotspot setup activity to have
        // been started.
        UserSteps.started(DB20APWifiActivity.class, 3000);
    }
}
