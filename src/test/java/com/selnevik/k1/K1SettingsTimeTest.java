/*
 * Covers the time settings screen. The first test sets the default zone to Europe/Oslo and
 * confirms the sync dialog. It checks that set_timeinfo carries that zone and a timestamp close to
 * the tap, that a success dialog shows and that the hub's system_info holds the zone. The second
 * test picks the third date format and checks the label and the cached value.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1SetTimeFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsTimeTest {

    @Test
    public void syncSendsThePhonesZoneAndClockToTheHub() throws Exception {
        TimeZone before = TimeZone.getDefault();
        // The JVM default zone is shared by everything in the process, so the old one is restored
        // in finally even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
        try {
            K1MainActivity a = K1Hub.open().get();
            K1SettingsGeneralTest.openSetting(a, R.id.set_time, k1SetTimeFragment.class);
            View v = K1Hub.top(a).getView();
            // Before syncing, the label reads UTC even though the default zone is already Oslo.
            assertEquals("UTC", ((TextView) v.findViewById(R.id.time_zone_tv)).getText().toString());

            v.findViewById(R.id.time_zone_rl).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(a.getString(com.module.base.R.string.k1_set_sync_time),
                    ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
            // Seconds since the epoch are taken just before OK; the check accepts a gap under 5 s,
            // so with now at 1000 it accepts 996 to 1004.
            long now = System.currentTimeMillis() / 1000;
            ask.findViewById(R.id.dialog_ok).performClick();

            JSONObject sent = K1Hub.request("set_timeinfo");
            assertEquals("Europe/Oslo", sent.getString("location"));
            assertTrue(Math.abs(Long.parseLong(sent.getString("timestamp")) - now) < 5);
            // The success dialog is told apart by being new, showing and having login_center.
            K1Hub.waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(com.module.wdb80.R.id.login_center) != null,
                    5000, "time set dialog");
            assertEquals(a.getString(com.module.base.R.string.pt180_set_time_time_success),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(com.module.wdb80.R.id.login_center)).getText().toString());
            // The hub's system_info must hold the phone's zone after the sync.
            assertTrue(Devices.state(K1Hub.GID, "system_info").contains("Europe/Oslo"));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void theChosenRecordDateFormatIsShownAndKept() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_time, k1SetTimeFragment.class);
        View v = K1Hub.top(a).getView();
        TextView label = (TextView) v.findViewById(R.id.dateFormat_tv);

        v.findViewById(R.id.dateFormat_rl).performClick();
        // Tapping the row opens the list of date formats inline.
        assertTrue(v.findViewById(R.id.date_format_ly).isShown());
        v.findViewById(R.id.date_format_3).performClick();

        assertEquals(a.getString(com.module.base.R.string.selnevik_time_date_format3), label.getText().toString());
        assertTrue(label.isShown());
        // Picking date_format_3 is cached as 2, one lower than the option's suffix.
        assertEquals("2", ((MainApplication) a.getApplication()).getCache().getDeviceTime(K1Hub.GID));
    }
}
