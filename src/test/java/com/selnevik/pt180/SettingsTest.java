package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.base.jninative.MemoryCache;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.WheelView;
import com.selnevik.pt180.fragment.VideoWallDeskFragment;
import com.selnevik.selnevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

/** The owner's settings of a PT180H, reached from the live screen's title menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String CAM = Pt180Screens.CAM;
    private PT180MainActivity a;

    @Before
    public void openSettings() throws Exception {
        a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        Pt180Screens.menu(a, R.id.image_setting);
    }

    /**
     * After the click, row idles 300 ms of app clock so that the row's screen has loaded before
     * its views are looked up.
     */
    private void row(int id) throws InterruptedException {
        Pt180Screens.click(a, id);
        Pt180Screens.idle(300);
    }

    @Test
    public void renameGoesToTheCloudAndTheLedToTheCamera() throws Exception {
        row(R.id.general);
        CompoundButton led = a.findViewById(R.id.indicatorLightSwitchBtn);
        // The LED switch starts checked; one click must store led_sw "0" on the camera.
        assertTrue(led.isChecked());
        led.performClick();
        Pt180Screens.waitFor(() -> "0".equals(Devices.state(CAM, "led_sw")), 5000);

        ((EditText) a.findViewById(R.id.device_username)).setText("Garden");
        // The alias is sent on the back action, not while typing. The cloud's record for this
        // camera must then read Garden.
        Pt180Screens.click(a, com.module.cloud.R.id.action_menuAndback);
        Pt180Screens.waitFor(() -> "Garden".equals(
                CloudServer.get().account("demo@example.com").device(CAM).deviceAlias), 5000);
    }

    @Test
    public void wallMountGoesToTheCameraAndOpensTheWallView() throws Exception {
        row(R.id.videosetting);
        Pt180Screens.click(a, R.id.pt180_set_walldesk);
        Pt180Screens.idle(300);
        // Choosing wall mount must store mount_type "1" and open VideoWallDeskFragment in
        // content_frame.
        Pt180Screens.waitFor(() -> "1".equals(Devices.state(CAM, "mount_type")), 5000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoWallDeskFragment);
        Pt180Screens.click(a, R.id.zuoyou_image); // mirror the picture
        Pt180Screens.waitFor(() -> "1".equals(Devices.state(CAM, "mirror_state")), 5000);
        // Mirroring must change only mirror_state, and flip_state must stay "0".
        assertEquals("0", Devices.state(CAM, "flip_state"));
    }

    @Test
    public void motionDetectionIsSentWhenLeaving() throws Exception {
        row(R.id.motion);
        Pt180Screens.click(a, R.id.Distance_rl);
        // Cancelling the distance picker must still leave the label on the far text.
        Pt180Screens.popup().findViewById(R.id.btn_cancel).performClick();
        Pt180Screens.idle(200);
        assertEquals(a.getString(R.string.pt180_set_motion_far), ((TextView) a.findViewById(R.id.distance_tv)).getText().toString());
        Pt180Screens.click(a, com.module.cloud.R.id.action_menuAndback);
        // pir_sensitivity reaches the camera as "2" only after leaving the screen with back.
        Pt180Screens.waitFor(() -> "2".equals(Devices.state(CAM, "pir_sensitivity")), 5000);
    }

    @Test
    public void dateFormatGoesToTheCamera() throws Exception {
        row(R.id.timesetting);
        Pt180Screens.click(a, R.id.date_format_rl);
        ((WheelView) Pt180Screens.popup().findViewById(R.id.format_day)).setSelection(2);
        Pt180Screens.popup().findViewById(R.id.sd_device_submit).performClick();
        Pt180Screens.waitFor(() -> "2".equals(Devices.state(CAM, "date_format")), 5000);
        assertTrue(((TextView) a.findViewById(R.id.date_format_tv)).getText().toString()
                .startsWith(a.getString(com.module.base.R.string.selnevik_day)));
    }

    @Test
    public void theTimeScreenShowsTheDefaultFormatWhenNoneIsCached() throws Exception {
        // The cache key is the camera id followed by date_format; emptying it makes the screen
        // show the month / day / year order checked below.
        MemoryCache.getInstance().set(CAM + "date_format", ""); // as on a fresh install: the camera's format not yet cached
        row(R.id.timesetting);
        String month = a.getString(com.module.base.R.string.selnevik_month);
        String day = a.getString(com.module.base.R.string.selnevik_day);
        String year = a.getString(com.module.base.R.string.selnevik_year);
        assertEquals(month + " / " + day + " / " + year,
                ((TextView) a.findViewById(R.id.date_format_tv)).getText().toString());
    }

    @Test
    public void timeZoneIsSyncedFromThePhone() throws Exception {
        row(R.id.timesetting);
        Pt180Screens.click(a, R.id.timeZone);
        // Confirming the dialog sends the phone's zone, which here is the JVM default zone id.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        String phoneZone = java.util.TimeZone.getDefault().getID();
        // Both must hold: the camera stored the zone name, and a timezone_set request was
        // recorded.
        Pt180Screens.waitFor(() -> phoneZone.equals(Devices.state(CAM, "tz_name"))
                && Devices.lastRequest(CAM, "timezone_set") != null, 5000);
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog may be null before the reply arrives. Success is its
            // login_wifi_others text equal to the success string.
            TextView t = d == null ? null : d.findViewById(com.module.wdb80.R.id.login_wifi_others);
            return t != null && t.getText().toString().equals(a.getString(R.string.pt180_set_time_time_success));
        }, 5000);
    }

    @Test
    public void powerLineFrequencyAndSdFormat() throws Exception {
        row(R.id.other);
        Pt180Screens.click(a, R.id.video_rl);
        // After the frequency picker is cancelled, the camera must hold video_freq "1" and the
        // label must read 60 Hz.
        Pt180Screens.popup().findViewById(R.id.btn_cancel).performClick();
        Pt180Screens.waitFor(() -> "1".equals(Devices.state(CAM, "video_freq")), 5000);
        Pt180Screens.waitFor(() -> "60 Hz".equals(((TextView) a.findViewById(R.id.hz_tv)).getText().toString()), 5000);

        Pt180Screens.click(a, R.id.sdcard);
        // Confirming the format dialog must lead to a dialog whose login_center text is the format
        // success string, and to a recorded sd_format request.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        Pt180Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(com.module.wdb80.R.id.login_center);
            return t != null && t.getText().toString().equals(a.getString(R.string.pt180_set_other_sd_format_success));
        }, 5000);
        assertNotNull(Devices.lastRequest(CAM, "sd_format"));
    }
    @Test
    public void anAlarmEmailIsVerifiedAndSwitchedOn() throws Exception {
        String address = "alerts@example.com";
        row(R.id.push_message_setting);
        // The push settings screen reuses the indicatorLightSwitchBtn id, here as the email alarm
        // switch.
        CompoundButton email = a.findViewById(R.id.indicatorLightSwitchBtn);
        email.performClick();
        Pt180Screens.click(a, R.id.add_email_rl);
        ((EditText) a.findViewById(R.id.ip116s_email_verify_email)).setText(address);
        Pt180Screens.click(a, R.id.ip116_email_verify_send);
        Pt180Screens.waitFor(() -> CloudServer.get().lastCode(address) != null, 10000);
        ((EditText) a.findViewById(R.id.ip116_email_verify_code)).setText(CloudServer.get().lastCode(address));
        Pt180Screens.click(a, R.id.ip116s_email_verify_bt);
        // Verification is done once the verify button is gone or hidden. The cloud must then list
        // the address with value "1".
        Pt180Screens.waitFor(() -> a.findViewById(R.id.ip116s_email_verify_bt) == null
                || !a.findViewById(R.id.ip116s_email_verify_bt).isShown(), 10000);
        assertEquals("1", CloudServer.get().pushSetting("demo@example.com", CAM).emails.get(address));

        // The switch is checked again only after the email list is fetched anew, and only then is
        // the save tapped. The cloud's emailEn must become "1".
        Pt180Screens.waitFor(() -> email.isChecked(), 10000); // the list is fetched again
        Pt180Screens.click(a, com.module.cloud.R.id.action_right_right_image); // save
        Pt180Screens.waitFor(() -> "1".equals(CloudServer.get().pushSetting("demo@example.com", CAM).emailEn), 10000);
    }
    @Test
    public void aCodeMailedAfterLeavingTheVerifyScreenKeepsTheApp() throws Exception {
        String address = "late@example.com";
        row(R.id.push_message_setting);
        Pt180Screens.click(a, R.id.add_email_rl);
        ((EditText) a.findViewById(R.id.ip116s_email_verify_email)).setText(address);
        // The send tap is made without Pt180Screens.click, so the looper is not idled and back is
        // pressed before the reply arrives.
        a.findViewById(R.id.ip116_email_verify_send).performClick();
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick(); // back before the reply
        Pt180Screens.waitFor(() -> CloudServer.get().lastCode(address) != null, 10000);
        Pt180Screens.idle(1000);
        // The verify field must be gone once the code is mailed, and the activity must have
        // carried on without failing.
        assertNull(a.findViewById(R.id.ip116s_email_verify_email));
    }

    /**
     * Returns the index of the first PushEmail item whose address matches. It returns -1 when
     * there is no adapter or no match.
     */
    private static int emailRow(android.widget.ListView emails, String address) {
        for (int i = 0; emails.getAdapter() != null && i < emails.getAdapter().getCount(); i++) {
            Object o = emails.getAdapter().getItem(i);
            if (o instanceof com.selnevik.db20.bean.PushBean.PushEmail
                    && address.equals(((com.selnevik.db20.bean.PushBean.PushEmail) o).getEmail())) return i;
        }
        return -1;
    }

    @Test
    public void anAlarmEmailIsDeletedAfterTheConfirmation() throws Exception {
        String address = "old@example.com";
        row(R.id.push_message_setting);
        Pt180Screens.waitFor(() -> CloudServer.get().pushSetting("demo@example.com", CAM) != null, 10000);
        // The address is added straight into the cloud's store. Leaving the screen and opening it
        // again makes the app fetch the list with it included.
        CloudServer.get().pushSetting("demo@example.com", CAM).emails.put(address, "1"); // verified elsewhere
        Pt180Screens.click(a, com.module.cloud.R.id.action_menuAndback);
        Pt180Screens.idle(300);
        row(R.id.push_message_setting); // the list anew
        android.widget.ListView emails = a.findViewById(R.id.email_lv);
        Pt180Screens.waitFor(() -> emailRow(emails, address) >= 0, 10000);
        int at = emailRow(emails, address);
        // A fresh row view is built for that index and its delete button tapped; the confirm
        // dialog's OK must then remove the address from the cloud.
        emails.getAdapter().getView(at, null, emails).findViewById(R.id.aw1_setaccess_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        Pt180Screens.waitFor(() -> !CloudServer.get().pushSetting("demo@example.com", CAM).emails.containsKey(address), 10000);
    }

    @Test
    public void theChosenHubGetsTheSosFromTheLiveScreen() throws Exception {
        String hub = "0100A1B2C3D4";
        row(R.id.sos_rl);
        android.widget.ListView hubs = a.findViewById(R.id.hubSOSDeviceList);
        // The SOS screen must list exactly one hub, and the first row's k1sos_lt tap selects it.
        assertEquals(1, hubs.getAdapter().getCount());
        hubs.getAdapter().getView(0, null, hubs).findViewById(R.id.k1sos_lt).performClick();
        Pt180Screens.click(a, com.module.cloud.R.id.action_menuAndback); // saved on the way back
        Pt180Screens.idle(300);
        // A second back leaves the settings for the live screen, where the SOS area must now be
        // visible.
        Pt180Screens.click(a, com.module.cloud.R.id.action_menuAndback); // settings → live screen
        Pt180Screens.idle(300);

        android.view.View sos = a.findViewById(R.id.videoSos_sswch);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.videoDeviceSos_rt).getVisibility());
        long t = android.os.SystemClock.uptimeMillis();
        int w = sos.getWidth();
        // The swipe runs from x 1 to w - 1 at y 1; for a width of 200 it ends at 199.
        sos.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        sos.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, w - 1, 1, 0));
        sos.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, w - 1, 1, 0));
        // The swipe must send set_scene_current to the chosen hub rather than the camera, with "4"
        // quoted in the request.
        Pt180Screens.waitFor(() -> Devices.lastRequest(hub, "set_scene_current") != null, 5000);
        assertTrue(Devices.lastRequest(hub, "set_scene_current").contains("\"4\""));
    }
}
