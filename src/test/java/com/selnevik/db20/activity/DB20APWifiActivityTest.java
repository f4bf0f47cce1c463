/*
 * Walks the hotspot guide in `DB20APWifiActivity` up to the jump into the phone's Wi-Fi settings.
 * It then fakes the user coming back without joining the doorbell's hotspot by cycling the
 * activity through pause, stop, restart and resume. After a 2000 ms idle, a failure dialog must be
 * showing, and its OK button must open the Wi-Fi settings again.
 */
package com.selnevik.db20.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.selnevik.db20.Db20Steps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DB20APWifiActivityTest {

    /** The user walks the guide, goes to the phone's Wi-Fi settings and comes back without joining the doorbell's hotspot. */
    @Test
    public void notJoiningTheDoorbellHotspotShowsTheFailureAndSendsBackToWifiSettings() throws Exception {
        Db20Steps.signIn(Db20Steps.EMAIL, Db20Steps.PASSWORD);
        ActivityController<DB20APWifiActivity> c = Robolectric.buildActivity(DB20APWifiActivity.class,
                new Intent(Db20Steps.app(), DB20APWifiActivity.class)).setup();
        DB20APWifiActivity a = c.get();
        Db20Steps.idle(300);
        // Three clicks on the same next button move through guide pages 1 to 3, and the fourth
        // click below is the one expected to launch Wi-Fi settings.
        for (int page = 1; page < 4; page++) a.findViewById(R.id.ip116s_next_btn2).performClick();
        a.findViewById(R.id.ip116s_next_btn2).performClick();
        Intent wifiSettings = shadowOf(a).getNextStartedActivity();
        assertNotNull(wifiSettings);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifiSettings.getAction());

        // Going back through restart and resume stands for returning from the settings screen,
        // which gives the activity the chance to check the connection and show the failure.
        c.pause().stop().restart().resume();
        Db20Steps.idle(2000);
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.db20_ap_wifi_fail_connection),
                ((TextView) fail.findViewById(R.id.dialog_tv)).getText().toString());
        fail.findViewById(R.id.custom_dialog_ok_1).performClick();
        // `getNextStartedActivity` removes each intent it returns, so this call sees only the
        // start made by the dialog's OK button, not the one checked above.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
