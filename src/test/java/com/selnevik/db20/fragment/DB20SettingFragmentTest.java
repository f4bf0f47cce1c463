/*
 * Walks through the doorbell's settings screens in the real activity and checks where each choice
 * lands: the cloud account (alias, push tone and mails), the doorbell's state or its last request,
 * or the app cache. settings() signs in and opens the Settings tab, and tests move on with row(),
 * which clicks and idles so the next fragment is shown before its views are looked up. Pickers are
 * PopupWindows read through Robolectric, and pick() turns one wheel and confirms. Some screens
 * send their values when left with the back button, so those tests press back before waiting on
 * the device.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.WheelView;
import com.selnevik.db20.Db20Steps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DB20SettingFragmentTest {

    private static final String GID = Db20Steps.GID;

    /**
     * Signs in and opens the Settings tab; if the menu fragment is not on screen, it fails with
     * the shown fragments and the account in the message.
     */
    private static DB20MainActivity settings() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        a.findViewById(R.id.db20setting).performClick();
        Db20Steps.idle(300);
        assertTrue(String.valueOf(current(a)) + " " + a.getSupportFragmentManager().getFragments() + " account " + Db20Steps.app().getAccount(),
                current(a) instanceof DB20SettingFragment);
        return a;
    }

    /** Notification > add email: the address is sent and the code the cloud mails back is typed in. */
    private static void typeMailedCode(DB20MainActivity a, String address) throws Exception {
        // The cloud keeps the code it mails for each address; lastCode stays null until the send
        // request has arrived, which is what the wait polls.
        row(a, R.id.setting_notification);
        a.findViewById(R.id.add_email_rl).performClick();
        Db20Steps.idle(300);
        ((EditText) a.findViewById(R.id.ip116s_email_verify_email)).setText(address);
        a.findViewById(R.id.ip116_email_verify_send).performClick();
        Db20Steps.waitFor("code mailed", 8000, () -> CloudServer.get().lastCode(address) != null);
        ((EditText) a.findViewById(R.id.ip116_email_verify_code)).setText(CloudServer.get().lastCode(address));
    }

    /**
     * Returns whichever fragment the manager holds for db20_frame, or null.
     */
    private static Fragment current(DB20MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.db20_frame);
    }

    private static void row(DB20MainActivity a, int id) {
        // The 300 ms idle lets the screen change the click starts finish before the next view
        // lookup.
        a.findViewById(id).performClick();
        Db20Steps.idle(300);
    }

    private static PopupWindow popup(DB20MainActivity a) {
        // Fails at once if the last click opened no popup.
        PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertNotNull(p);
        return p;
    }

    /** Turns the wheel of an open picker to position and presses its OK. */
    private static void pick(DB20MainActivity a, int wheel, int position) {
        PopupWindow p = popup(a);
        ((WheelView) p.getContentView().findViewById(wheel)).setSelection(position);
        // Idles after turning the wheel and again after OK, so queued main-thread work runs before
        // the next step.
        Db20Steps.idle(100);
        p.getContentView().findViewById(R.id.sd_device_submit).performClick();
        Db20Steps.idle(100);
    }

    @Test
    public void generalRenamesInTheCloudAndSetsTamperAndNightVision() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingLinearGeneral);
        assertTrue(current(a) instanceof DB20GeneralFragment);
        // The name image makes the field editable before typing; the alias is saved when the
        // header's right image is pressed.
        a.findViewById(R.id.generalImageName).performClick();
        ((EditText) a.findViewById(R.id.device_username)).setText("Porch");
        a.findViewById(R.id.db20_general_tampering_sb).performClick();
        a.findViewById(R.id.db20_night_vision_rl).performClick();
        // The night vision popup's second button selects the value the row then shows as open.
        popup(a).getContentView().findViewById(R.id.ip116s_popwind_two_btn).performClick();
        assertEquals(a.getString(com.module.base.R.string.db20_night_vision_open),
                ((TextView) a.findViewById(R.id.db20_night_vision_value)).getText().toString());
        a.findViewById(R.id.db20_action_right_right_image).performClick();

        // Waits for three results of the one save: the cloud alias, the doorbell's tamper_sw at 0
        // and night_on_state at 1, and the return to the menu.
        Db20Steps.waitFor("renamed", 8000, () -> "Porch".equals(CloudServer.get().account(Db20Steps.EMAIL).device(GID).deviceAlias));
        Db20Steps.waitFor("device set", 8000, () -> "0".equals(Devices.state(GID, "tamper_sw")) && "1".equals(Devices.state(GID, "night_on_state")));
        Db20Steps.waitFor("back on the menu", 5000, () -> current(a) instanceof DB20SettingFragment);
    }

    @Test
    public void motionSensorScheduleAndSensitivityReachTheDeviceOnLeaving() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingLinearPIR);
        // Turns the schedule switch on, then sets the start time wheels to hour 21 and minute 30,
        // shown as 21:30.
        a.findViewById(R.id.db20_timming_sb).performClick();
        a.findViewById(R.id.week_time_start).performClick();
        PopupWindow p = popup(a);
        ((WheelView) p.getContentView().findViewById(R.id.format_day)).setSelection(21);
        ((WheelView) p.getContentView().findViewById(R.id.format_Math)).setSelection(30);
        Db20Steps.idle(100);
        p.getContentView().findViewById(R.id.sd_device_submit).performClick();
        assertEquals("21:30", ((TextView) a.findViewById(R.id.time_start_tv)).getText().toString());
        a.findViewById(R.id.pirDistanceRelative).performClick();
        pick(a, R.id.format_day, 2);
        // Nothing is awaited before back; the pir_sensor_switch request is checked only after
        // leaving the screen.
        a.findViewById(R.id.db20_action_menuAndback).performClick();

        Db20Steps.waitFor("pir set", 8000, () -> Devices.lastRequest(GID, "pir_sensor_switch") != null);
        String sent = Devices.lastRequest(GID, "pir_sensor_switch");
        // The start time is sent as hour times 100 plus minute, so 21:30 becomes 2130; distance
        // position 2 arrives as pir_sensitivity 2.
        assertTrue(sent, sent.contains("\"pir_tm_state\":1") && sent.contains("\"pir_start_tm\":2130")
                && sent.contains("\"pir_sensitivity\":2") && sent.contains("\"state\":1"));

        row(a, R.id.settingLinearPIR);
        // Reopening the screen and flipping the main switch turns motion detection off, seen as
        // pir_sn_mode 0 after leaving.
        a.findViewById(R.id.pirSwitchButton).performClick();
        a.findViewById(R.id.db20_action_menuAndback).performClick();
        Db20Steps.waitFor("motion off", 8000, () -> "0".equals(Devices.state(GID, "pir_sn_mode")));
    }

    @Test
    public void theDistanceIsPickedWhenTheDoorbellReportedNone() throws Exception {
        DB20MainActivity a = settings();
        // An empty pir_sensitivity is reported so the screen opens with no distance chosen; the
        // 500 ms idle lets the report arrive before the value is set back.
        Devices.setState(GID, "pir_sensitivity", "");
        Devices.report(GID);
        Db20Steps.idle(500);
        Devices.setState(GID, "pir_sensitivity", "1"); // as the other tests find it
        row(a, R.id.settingLinearPIR);
        a.findViewById(R.id.pirDistanceRelative).performClick();
        pick(a, R.id.format_day, 2);
        // Picking position 2 from that empty state must still work, and the row shows Far.
        assertEquals("Far", ((TextView) a.findViewById(R.id.pirTextDistance)).getText().toString());
    }

    @Test
    public void timeSyncDateFormatAndPowerLineFrequency() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingLinearTimesyn);
        a.findViewById(R.id.timeLinearZone).performClick();
        // Syncing the time zone asks for confirmation; after OK the success toast appears, and the
        // doorbell's tz_name equals the JVM's default zone id.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_ok).performClick();
        Db20Steps.waitFor("synced", 8000, () -> a.getString(com.module.base.R.string.db20_time_set_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(java.util.TimeZone.getDefault().getID(), Devices.state(GID, "tz_name"));

        a.findViewById(R.id.timeLinearFormat).performClick();
        // Date format position 2 reaches the doorbell as date_format 2 before the screen is left.
        pick(a, R.id.format_day, 2);
        Db20Steps.waitFor("date format", 8000, () -> "2".equals(Devices.state(GID, "date_format")));
        a.findViewById(R.id.db20_action_menuAndback).performClick();
        Db20Steps.idle(300);

        row(a, R.id.settingLinearOthers);
        a.findViewById(R.id.db20_hz).performClick();
        // Frequency position 1 shows 60 Hz at once; the test waits for video_freq 1 only after
        // leaving the screen.
        pick(a, R.id.format_day, 1);
        assertEquals(a.getString(com.module.base.R.string.db20_set_frequence_60hz),
                ((TextView) a.findViewById(R.id.text_hz_db20)).getText().toString());
        a.findViewById(R.id.db20_action_menuAndback).performClick();
        Db20Steps.waitFor("60 Hz", 8000, () -> "1".equals(Devices.state(GID, "video_freq")));
    }

    @Test
    public void aNewFirmwareIsOfferedAndSentToTheDevice() throws Exception {
        DB20MainActivity a = settings();
        // The cloud offers 1.0.1 before the Others screen opens, so that screen shows the
        // new-firmware mark.
        CloudServer.get().setFirmware("DB20", "1.0.1", null, "fixes", false);
        row(a, R.id.settingLinearOthers);
        Db20Steps.waitFor("new firmware mark", 8000, () -> a.findViewById(R.id.imageView_new_firmware_db20).getVisibility() == android.view.View.VISIBLE);
        a.findViewById(R.id.db20_update).performClick();
        // OK in the update dialog opens the firmware update screen, which sends fw_up; the image
        // name the doorbell receives carries the version.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        Db20Steps.idle(300);
        assertTrue(current(a) instanceof DB20FirmwareUpdateFragment);
        Db20Steps.waitFor("fw_up", 8000, () -> Devices.lastRequest(GID, "fw_up") != null);
        assertTrue(Devices.received(GID).stream().anyMatch(m -> m.contains("DB20-1.0.1.bin")));
        CloudServer.get().setFirmware("DB20", "1.0.0", null, "", false); // the cloud stays up for the next test
        // the doorbell installs it and is back online (it reports 1.0.1) before the next test talks to it
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !"1.0.1".equals(com.base.jninative.MemoryCache.getInstance().get(GID + "fw_version")); ) {
            // Idling the main looper inside the loop lets queued app work run while the cache is
            // polled for the version the doorbell reports.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("1.0.1", Devices.state(GID, "fw_version"));
    }

    @Test
    public void linkedChimeLightAndToneReachTheDevice() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingLinearLinkedChime);
        assertTrue(current(a) instanceof DB20LinkedChimeFragment);
        // The light button and the third ringtone option are each awaited on the doorbell:
        // ext_dr_light_alert 1, then ext_dr_tone 2.
        a.findViewById(R.id.db20_chime_light_btn).performClick();
        Db20Steps.waitFor("light alert", 8000, () -> "1".equals(Devices.state(GID, "ext_dr_light_alert")));
        row(a, R.id.db20_chime_tones);
        a.findViewById(R.id.chime_ringtone_r3).performClick();
        Db20Steps.waitFor("chime tone", 8000, () -> "2".equals(Devices.state(GID, "ext_dr_tone")));
        // Back from the tones screen lands on the linked chime screen, not on the settings menu.
        a.findViewById(R.id.db20_action_menuAndback).performClick();
        Db20Steps.idle(300);
        assertTrue(current(a) instanceof DB20LinkedChimeFragment);
    }

    @Test
    public void hubSosBindingIsKeptAndItsSwitchOnLiveSetsTheHubToSos() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingHubSos);
        android.widget.ListView hubs = a.findViewById(R.id.hubSOSDeviceList);
        // Waits until the hub list has at least one row, then binds the first hub.
        Db20Steps.waitFor("hub rows", 3000, () -> hubs.getChildCount() > 0);
        hubs.getChildAt(0).findViewById(R.id.k1sos_lt).performClick();
        a.findViewById(R.id.db20_action_menuAndback).performClick();
        Db20Steps.idle(300);
        // After leaving the screen, the binding is kept in the app cache under this doorbell's id.
        assertEquals("0100A1B2C3D4", Db20Steps.app().getCache().getHobSos(GID));
        a.findViewById(R.id.db20livevideo).performClick();
        Db20Steps.idle(300);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.videoDeviceSos_screen_rt).getVisibility());

        // the switch is set unclickable, but it follows the finger itself: a slide to the right turns it on
        android.view.View sos = a.findViewById(R.id.deviceSos_sswch);
        // The touch sits at the right edge, at x = 1 when the view has no width yet; DOWN and UP
        // are sent at the same point.
        float x = Math.max(1, sos.getWidth() - 1);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, x, 1, 0);
            sos.dispatchTouchEvent(e);
            e.recycle();
        }
        // The hub's state is read under the hub id bound above.
        Db20Steps.waitFor("hub in SOS", 8000, () -> "4".equals(Devices.state("0100A1B2C3D4", "CurrentSceneId")));
    }

    @Test
    public void voiceMessageShowsItsExplanation() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingLinearVoiceMessage);
        assertEquals(a.getString(com.module.base.R.string.db20_voicemsg),
                ((TextView) a.findViewById(R.id.db20_voice_message_tv)).getText().toString());
        a.findViewById(R.id.db20_action_menuAndback).performClick();
        Db20Steps.idle(300);
        assertTrue(current(a) instanceof DB20SettingFragment);
    }

    @Test
    public void pushToneAndEmailSwitchAreSavedInTheCloud() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.setting_notification);
        // The 1000 ms idle lets the notification screen load its current settings before the
        // clicks change them.
        Db20Steps.idle(1000);
        a.findViewById(R.id.prompt_tone_rl).performClick();
        a.findViewById(R.id.hello_rl).performClick();
        a.findViewById(R.id.indicatorLightSwitchBtn).performClick();
        // After the save, the cloud's push setting must hold tone Ringtone3 and emailEn 1.
        a.findViewById(R.id.db20_action_right_right_image).performClick();
        Db20Steps.waitFor("push saved", 8000, () -> {
            standin.cloud.PushSetting p = CloudServer.get().pushSetting(Db20Steps.EMAIL, GID);
            return p != null && "Ringtone3".equals(p.tone) && "1".equals(p.emailEn);
        });
    }

    @Test
    public void theChosenRingtoneReachesTheDevice() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.settingLinearRingtone);
        a.findViewById(R.id.ringingRelat).performClick();
        // Ringtone position 2 reaches the doorbell as ring_index 2.
        pick(a, R.id.format_day, 2);
        Db20Steps.waitFor("ring index", 8000, () -> "2".equals(Devices.state(GID, "ring_index")));
    }

    @Test
    public void aSharedUserGetsOnlyTheGeneralSettingsWithoutNightVision() throws Exception {
        com.selnevik.StandIns.start();
        // the share's daily window covers the whole day, so the test runs at any hour
        CloudServer.get().account("family@example.com").device(GID).time = "0000-2359";
        // The shared account signs in with its own credentials, so the Settings tab shows the
        // share variant of the menu.
        DB20MainActivity a = Db20Steps.open(Db20Steps.signIn("family@example.com", "Family123")).get();
        a.findViewById(R.id.db20setting).performClick();
        Db20Steps.idle(300);
        assertTrue(current(a) instanceof DB20ShareSettingFragment);
        row(a, R.id.settingLinearGeneral);
        assertTrue(current(a) instanceof DB20GeneralFragment);
        // The shared user's general screen hides both night vision and the motion rows.
        assertEquals(android.view.View.GONE, a.findViewById(R.id.db20_night_vision_rl).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.pirLinear).getVisibility());
    }

    @Test
    public void anEmailConfirmedWithItsCodeIsAddedToThePushMails() throws Exception {
        DB20MainActivity a = settings();
        String address = "door@example.com";
        typeMailedCode(a, address);
        // Confirming with the mailed code returns to the notification screen, and the cloud then
        // lists the address with value 1.
        a.findViewById(R.id.ip116s_email_verify_bt).performClick();
        Db20Steps.waitFor("back on notification", 8000, () -> current(a) instanceof DB20NotificationFragment);
        standin.cloud.PushSetting p = CloudServer.get().pushSetting(Db20Steps.EMAIL, GID);
        assertEquals("1", p.emails.get(address));
    }

    @Test
    public void aWrongEmailAddressForPushMailIsRefused() throws Exception {
        DB20MainActivity a = settings();
        row(a, R.id.setting_notification);
        a.findViewById(R.id.add_email_rl).performClick();
        Db20Steps.idle(300);
        ((EditText) a.findViewById(R.id.ip116s_email_verify_email)).setText("not-an-address");
        a.findViewById(R.id.ip116_email_verify_send).performClick();
        // The toast is checked straight after the click, so the address is refused without any
        // wait.
        assertEquals(a.getString(com.module.base.R.string.selnevik_wrong_email_format), ShadowToast.getTextOfLatestToast());
    }

    /** The phone loses the cloud after the code came: submitting it ends the wait with a message. */
    @Test
    public void aPushMailCodeSubmittedWithoutTheCloudEndsTheWait() throws Exception {
        DB20MainActivity a = settings();
        String address = "door@example.com";
        typeMailedCode(a, address);
        // The cloud is stopped after the code is typed but before it is submitted.
        CloudServer.get().stop();
        a.findViewById(R.id.ip116s_email_verify_bt).performClick();
        String message = a.getString(com.module.base.R.string.selnevik_toast_status_wrong_code);
        // Waits up to 20 s for the wrong-code message, then checks that the wait dialog is no
        // longer showing.
        Db20Steps.waitFor("message", 20000, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        com.selnevik.StandIns.start(); // the cloud is back for the next test
    }
}
