/*
 * Exercises the doorbell settings reached from the call screen: date format, About with firmware
 * and update, time-zone sync, reset, chime and notification tones, and back navigation. Each test
 * builds its scene through openSettings, settings, about or page, then clicks views by id and
 * idles the main looper so posted work lands. Anything that reaches the cloud or the doorbell is
 * polled with UserSteps.waitFor. Effects on the doorbell are read back from Devices, either as the
 * last request of a given name or as a state key.
 */
package com.belrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.module.wdb80.R;
import com.selnevik.DeviceList;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Signed in; the call screen of the doorbell open, its menu key pressed: the settings. */
    private static SettingsActivity openSettings() throws Exception {
        Wdb80Steps.addDoorbell(0);
        return settings();
    }

    /**
     * Set on every settings() call, so it points at the call screen behind the latest settings;
     * the back-navigation tests read it to see whether that screen finishes too.
     */
    private static CallActivity call;

    /** As openSettings, for the doorbell already on the stand-ins. */
    private static SettingsActivity settings() throws Exception {
        DeviceList.signIn(Wdb80Steps.EMAIL, Wdb80Steps.PASSWORD, 4, Wdb80Steps.GID);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class);
        i.putExtra("gid", Wdb80Steps.GID);
        call = Robolectric.buildActivity(CallActivity.class, i).setup().get();
        call.findViewById(R.id.callMenuSetting_iv).performClick();
        SettingsActivity s = UserSteps.next(SettingsActivity.class, 5000);
        ShadowLooper.idleMainLooper();
        return s;
    }

    @Test
    public void choosingDayFirstDatesShowsItAndTellsTheDoorbell() throws Exception {
        SettingsActivity s = openSettings();
        // The date-format row opens a popup window, not a dialog, so the choice is found through
        // the application shadow's latest popup once the looper has run.
        s.findViewById(R.id.settingDateFormat_rl).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ddmmyy_tv).performClick();
        assertEquals(UserSteps.text(R.string.wdb80DateFrag_ddmmyy2),
                ((TextView) s.findViewById(R.id.settingDateFormat_tv)).getText().toString());
        // The label changes at once but the request reaches the doorbell later, so it is polled
        // for before its body is checked.
        UserSteps.waitFor("the doorbell told", 5000,
                () -> Devices.lastRequest(Wdb80Steps.GID, "date_format") != null);
        assertTrue(Devices.lastRequest(Wdb80Steps.GID, "date_format").contains("\"format_type\":2"));
    }

    @Test
    public void aboutShowsTheDoorbellsFirmwareAndMarksANewerOne() throws Exception {
        standin.cloud.CloudServer.get();
        SettingsActivity s = openSettings();
        // Published only after openSettings, because openSettings restarts the cloud through
        // addDoorbell and would drop an earlier firmware; the About page's version check still
        // comes later and sees it.
        standin.cloud.CloudServer.get().setFirmware("DB30", "9.9.9", null, "fixes", false);
        s.findViewById(R.id.settingAbout_rl).performClick();
        ShadowLooper.idleMainLooper();
        // The firmware field is null until the About page is inflated, and its text is filled only
        // once the doorbell's 1.0.0 arrives, so both conditions are polled.
        UserSteps.waitFor("the firmware version", 10000, () -> s.findViewById(R.id.deviceFwVersion_tv) != null
                && "1.0.0".equals(((TextView) s.findViewById(R.id.deviceFwVersion_tv)).getText().toString()));
        UserSteps.waitFor("the new-firmware mark", 10000,
                () -> s.findViewById(R.id.deviceFwNew_tv).getVisibility() == android.view.View.VISIBLE);
        assertEquals("2024-01-15 12:30", ((TextView) s.findViewById(R.id.fwReleaseTime_tv)).getText().toString()); // the date it reports
    }

    /** The About page of the settings, once it shows the doorbell's firmware. */
    private static SettingsActivity about(SettingsActivity s) {
        s.findViewById(R.id.settingAbout_rl).performClick();
        ShadowLooper.idleMainLooper();
        UserSteps.waitFor("the firmware version", 10000, () -> s.findViewById(R.id.deviceFwVersion_tv) != null
                && "1.0.0".equals(((TextView) s.findViewById(R.id.deviceFwVersion_tv)).getText().toString()));
        return s;
    }

    @Test
    public void updatingTheFirmwareHandsTheDoorbellItsFileAndOpensTheProgress() throws Exception {
        Wdb80Steps.addDoorbell(0);
        Devices.setState(Wdb80Steps.GID, "power_value", "80");
        standin.cloud.CloudServer.get().setFirmware("DB30", "9.9.9", null, "fixes", false);
        // settings() rather than openSettings, since a second addDoorbell would restart the cloud
        // and lose the firmware just published.
        SettingsActivity s = about(settings());
        UserSteps.waitFor("the new-firmware mark", 10000,
                () -> s.findViewById(R.id.deviceFwNew_tv).getVisibility() == android.view.View.VISIBLE);
        s.findViewById(R.id.deviceUpdateFw_rl).performClick();
        // The update row raises a dialog with the same views and offer text as the home's prompt;
        // its OK button confirms the update.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(UserSteps.text(R.string.wdb80FragFirmwareUpdate_available),
                ((TextView) offer.findViewById(R.id.apEnterWiFiPwdTips_tv)).getText().toString());
        offer.findViewById(R.id.apEnterWiFiPwdOK_btn).performClick();
        Intent progress = UserSteps.started(com.belrazo.fragment.FirmwareUpdateProcessFragment.class, 3000);
        assertNotNull(progress);
        UserSteps.waitFor("the doorbell told", 5000, () -> Devices.lastRequest(Wdb80Steps.GID, "fw_up") != null);
        // The fw_up request must carry the published file name, built from the model and version
        // given to setFirmware.
        assertTrue(Devices.lastRequest(Wdb80Steps.GID, "fw_up").contains("DB30-9.9.9.bin"));
        // the doorbell downloads, installs and comes back on the new firmware; the progress says so
        android.app.Activity p = Robolectric.buildActivity(com.belrazo.fragment.FirmwareUpdateProcessFragment.class, progress).setup().get();
        UserSteps.waitFor("the update completed", 30000, () -> UserSteps.text(R.string.wdb80FragFirmwareUpdate_completed)
                .equals(((TextView) p.findViewById(R.id.firmwareUpdateTitle_tv)).getText().toString()));
        assertEquals("9.9.9", Devices.state(Wdb80Steps.GID, "fw_version"));
        Devices.remove(Wdb80Steps.GID); // the next test's doorbell starts on its first firmware again
    }

    @Test
    public void syncingTheZoneGivesTheDoorbellThePhonesZoneAndShowsIt() throws Exception {
        // Picks a zone unlike the JVM's current one so the sync makes a visible change: a UTC
        // default gives Europe/Paris, any other default gives UTC.
        TimeZone phone = TimeZone.getDefault();
        String zone = "UTC".equals(phone.getID()) ? "Europe/Paris" : "UTC";
        Wdb80Steps.addDoorbell(0);
        SettingsActivity s = about(settings());
        // Changed only after the settings and About have loaded, so only the sync reads it; the
        // default is JVM-wide and is restored in finally for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            s.findViewById(R.id.aboutDeviceZoneTime_tv).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.synchronizeYes_btn).performClick();
            UserSteps.waitFor("the zone shown", 10000,
                    () -> zone.equals(((TextView) s.findViewById(R.id.aboutDeviceZone_tv)).getText().toString()));
            assertEquals(zone, Devices.state(Wdb80Steps.GID, "tz_name"));
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void resetAsksFirstAndYesResetsTheDoorbell() throws Exception {
        SettingsActivity s = about(openSettings());
        Devices.setState(Wdb80Steps.GID, "date_format", "1"); // a setting changed before
        s.findViewById(R.id.aboutDeviceReset_rl).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(UserSteps.text(R.string.wdb80FragDeviceReset_content),
                ((TextView) ask.findViewById(R.id.apModeFailContent_tv)).getText().toString());
        ask.findViewById(R.id.apModeCancel_btn).performClick(); // labelled "yes"
        assertFalse(ask.isShowing());
        UserSteps.waitFor("the doorbell told", 5000, () -> Devices.lastRequest(Wdb80Steps.GID, "device_reset") != null);
        // Beyond the request itself, the doorbell's date_format must go back from 1 to 0, showing
        // that the reset reached its settings.
        UserSteps.waitFor("its settings back to their start", 5000, () -> "0".equals(Devices.state(Wdb80Steps.GID, "date_format")));
    }

    @Test
    public void choosingAChimeToneMarksItAndTellsTheDoorbell() throws Exception {
        SettingsActivity s = page(R.id.settingChime_rl, R.string.wdb80DeviceSettingFrag_chimeSettings);
        s.findViewById(R.id.chimeTone03_rl).performClick();
        // The mark moves to tone 3: its check shows and tone 1's is INVISIBLE, which is the exact
        // state asserted, so GONE would fail.
        assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.chimeTone03_iv).getVisibility());
        assertEquals(android.view.View.INVISIBLE, s.findViewById(R.id.chimeTone01_iv).getVisibility());
        UserSteps.waitFor("the doorbell told", 5000,
                () -> Devices.lastRequest(Wdb80Steps.GID, "chime_tone") != null);
        assertTrue(Devices.lastRequest(Wdb80Steps.GID, "chime_tone").contains("\"tone\":3"));
    }

    @Test
    public void theNotificationToneChosenIsMarkedAndAPressRingsWithIt() throws Exception {
        SettingsActivity s = page(R.id.settingNotification_rl, R.string.wdb80DeviceSettingFrag_notification);
        s.findViewById(R.id.ringTone2_rl).performClick();
        assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.ringTone2_iv).getVisibility());
        assertEquals(android.view.View.INVISIBLE, s.findViewById(R.id.ringTone1_iv).getVisibility());
        assertEquals(android.view.View.INVISIBLE, s.findViewById(R.id.ringTone3_iv).getVisibility());
        // With the app marked as not in the foreground, a press is expected to surface as a system
        // notification, whose sound reveals the chosen tone.
        DeviceList.foreground(false);
        Devices.alarm(Wdb80Steps.GID, "35"); // a visitor presses while the app is in the background
        UserSteps.waitFor("the ring's notification", 5000, () -> ringSound() != null);
        // The sound URI must end in the raw resource id of doorbell2, matching the second tone
        // row; the URI itself is the failure message.
        assertTrue(ringSound(), ringSound().endsWith("/" + R.raw.doorbell2));
    }

    @Test
    public void backOnTheChimeAndNotificationPagesReturnsToTheSettingsMenu() throws Exception {
        SettingsActivity s = page(R.id.settingChime_rl, R.string.wdb80DeviceSettingFrag_chimeSettings);
        // Back on a sub-page returns to the menu instead of finishing the activity; the looper
        // runs so each page switch lands before the checks.
        s.findViewById(R.id.settingsBack_rl).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(s.isFinishing());
        s.findViewById(R.id.settingNotification_rl).performClick();
        ShadowLooper.idleMainLooper();
        s.findViewById(R.id.settingsBack_rl).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(s.isFinishing());
        // The call screen behind stays open as well; only back on the menu itself closes both, as
        // the last test shows.
        assertFalse(call.isFinishing());
        assertEquals(UserSteps.text(R.string.wdb80DeviceSettingActivity_title),
                ((TextView) s.findViewById(R.id.settingsTitle_tv)).getText().toString());
    }

    /** Settings opened from the call screen, then the page behind the given row, checked by its title. */
    private static SettingsActivity page(int row, int title) throws Exception {
        SettingsActivity s = openSettings();
        s.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UserSteps.text(title), ((TextView) s.findViewById(R.id.settingsTitle_tv)).getText().toString());
        return s;
    }

    /** The sound of the notification a press put up, or null. */
    private static String ringSound() {
        // Scans every notification the shadow manager holds and returns the first that carries a
        // sound, or null when none does, so waitFor can poll it.
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.sound != null) return n.sound.toString();
        }
        return null;
    }

    @Test
    public void backFromTheSettingsClosesThemAndTheCall() throws Exception {
        SettingsActivity s = openSettings();
        s.findViewById(R.id.settingsBack_rl).performClick();
        // Back on the menu finishes the settings and also the call screen that opened them, read
        // through the shared call field.
        assertTrue(s.isFinishing());
        assertTrue(call.isFinishing());
    }
}
