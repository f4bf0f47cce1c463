/*
 * Binds a plain PT180 to the account and reaches its screen through the alarm notification. Setup
 * signs in and waits for the camera's state. It then checks that the device-list row starts
 * nothing, raises an alarm while the app is in the background, and delivers the notification's
 * intent to MainActivity. Finally it builds the PT180MainActivity that MainActivity started. Each
 * test then switches tabs with tab() and checks the shown fragment and the commands that Devices
 * recorded for OLD_CAM.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.fragment.AlbumFragment;
import com.selnevik.pt180.fragment.ArchiveFragment;
import com.selnevik.pt180.fragment.GeneralFragment;
import com.selnevik.pt180.fragment.LiveVideoFragment;
import com.selnevik.pt180.fragment.NotificationFragment;
import com.selnevik.pt180.fragment.SettingFragment;
import com.selnevik.selnevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;
import standin.device.Devices;

/**
 * A plain PT180 (gid "gw...") on the account. The app never marks such a camera online (only
 * PT180H, DB20, K1, K2 and DB30 online notices count), so its device-list row does not open it;
 * the way in is the alarm notification, whose tap opens the camera screen on its alerts tab with
 * the legacy tab bar.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyCameraTest {
    /**
     * The same gid binds the camera in the cloud and registers it with Devices, so requests and
     * state are looked up under it.
     */
    static final String OLD_CAM = "gw00A1B2C3D9";
    private ActivityController<PT180MainActivity> c;
    private PT180MainActivity a;

    /** Signs in with the PT180 bound, lets it raise an alarm in the background and taps the notification. */
    @Before
    public void openFromTheAlarmNotification() throws Exception {
        UserSteps.cloud(true);
        // The camera is added both to the account and to Devices, so it exists in the cloud and
        // answers commands.
        CloudServer.get().addDevice("demo@example.com", OLD_CAM, "Old camera");
        Devices.add(OLD_CAM);
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 4, DeviceList.CAMERA);
        // the app listens to the camera once it has its state
        UserSteps.waitFor("the PT180's state", 15000, () -> "standin-wifi".equals(
                com.base.data.CM.Companion.getMMemoryCache().get(OLD_CAM + "ssid")));
        assertTrue(!DeviceList.online(OLD_CAM)); // the list keeps it offline: its row opens nothing
        // Drains what sign-in started, so the check after the row tap sees only what that tap
        // started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the sign-in started
        }
        DeviceList.row(main, OLD_CAM).findViewById(R.id.nextDevice_btn).performClick();
        // A null here means the row tap started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The app is put in the background before the alarm, so the alarm is expected to appear as
        // a notification.
        DeviceList.foreground(false);
        Devices.alarm(OLD_CAM, "2");
        UserSteps.waitFor("alarm notification", 5000, () -> alarmTap() != null);
        // The notification's intent is handed to MainActivity by hand, as if it had been tapped.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, alarmTap());
        DeviceList.foreground(true);
        // Takes the PT180MainActivity intent that MainActivity starts, waiting up to 3 s.
        Intent open = UserSteps.started(PT180MainActivity.class, 3000);
        // setup() creates, starts and resumes the activity with that intent.
        c = Robolectric.buildActivity(PT180MainActivity.class, open).setup();
        a = c.get();
        Pt180Screens.idle(300);
    }

    /**
     * Scans every posted notification and returns the saved intent of the first one whose content
     * intent has a notificationGid extra, or null. It serves both as the polled condition and as
     * the intent that gets delivered.
     */
    static Intent alarmTap() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("notificationGid")) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    /**
     * Counts requests that contain the quoted action, such as "get_timezone" with its quotes, so
     * an action whose name only contains it isn't counted.
     */
    private static long gets(String action) {
        return Devices.received(OLD_CAM).stream().filter(r -> r.contains("\"" + action + "\"")).count();
    }

    /**
     * The fragment in content_frame is the tab that is showing.
     */
    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Each tab switch gets 300 ms of app time so its fragment transaction completes.
     */
    private void tab(int id) throws InterruptedException {
        Pt180Screens.click(a, id);
        Pt180Screens.idle(300);
    }

    @Test
    public void theAlarmOpensTheAlertsTabWhichNeverFills() throws Exception {
        assertTrue(shown() instanceof NotificationFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pt180mainRadioGroup).getVisibility());
        // Two seconds of app time gives the list every chance to fill before it is counted.
        Pt180Screens.idle(2000);
        // the list's requests are built but never sent: no alarm rows come
        android.widget.ListView list = shown().getView().findViewById(R.id.listview);
        // Header and footer views are left out, and a list without an adapter counts as 0.
        int rows = list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(0, rows);
    }

    @Test
    public void theLiveTabAsksTheCameraAndSwitchesItsDisplayMode() throws Exception {
        tab(R.id.pt180livevideo);
        assertTrue(shown() instanceof LiveVideoFragment);
        // All three reads must reach the camera before the mode is switched.
        Pt180Screens.waitFor(() -> Devices.lastRequest(OLD_CAM, "get_current_display_mode") != null
                && Devices.lastRequest(OLD_CAM, "get_priv_mode") != null
                && Devices.lastRequest(OLD_CAM, "get_device_info") != null, 5000);
        View mode2 = shown().getView().findViewById(R.id.iv_mode2); // the 180° view
        assertNotNull(mode2);
        mode2.performClick();
        Pt180Screens.waitFor(() -> "49".equals(Devices.state(OLD_CAM, "display_mode")), 5000);
    }

    @Test
    public void theArchiveTabOpensTheAlbum() throws Exception {
        tab(R.id.pt180record);
        assertTrue(shown() instanceof ArchiveFragment);
        tab(R.id.album);
        assertTrue(shown() instanceof AlbumFragment);
    }

    @Test
    public void theSettingsTabAsksForTheInfoAndSetsTheLed() throws Exception {
        tab(R.id.pt180setting);
        assertTrue(shown() instanceof SettingFragment);
        Pt180Screens.waitFor(() -> Devices.lastRequest(OLD_CAM, "get_device_info") != null, 5000);
        tab(R.id.general);
        assertTrue(shown() instanceof GeneralFragment);
        Pt180Screens.waitFor(() -> Devices.lastRequest(OLD_CAM, "get_led_enable_mode") != null, 5000);
        CompoundButton led = a.findViewById(R.id.indicatorLightSwitchBtn);
        // Waits until the switch shows the camera's answer as checked, so the click turns it off
        // and the test expects "0".
        Pt180Screens.waitFor(led::isChecked, 5000);
        led.performClick();
        Pt180Screens.waitFor(() -> "0".equals(Devices.state(OLD_CAM, "led_enable")), 5000);
    }

    @Test
    public void legacySettingsGoToTheCameraInItsOwnCommands() throws Exception {
        tab(R.id.pt180setting);
        // motion detection, sent when leaving
        tab(R.id.motion);
        Pt180Screens.waitFor(() -> Devices.lastRequest(OLD_CAM, "get_pir_mode_center") != null, 5000);
        Pt180Screens.click(a, R.id.Distance_rl);
        Pt180Screens.popup().findViewById(R.id.btn_cancel).performClick(); // far
        // Leaving the motion page is what sends the setting.
        tab(com.module.cloud.R.id.action_menuAndback);
        Pt180Screens.waitFor(() -> "2".equals(Devices.state(OLD_CAM, "pir_strength")), 5000);
        assertNotNull(Devices.lastRequest(OLD_CAM, "set_pir_mode_center"));
        // power-line frequency
        tab(R.id.other);
        Pt180Screens.waitFor(() -> Devices.lastRequest(OLD_CAM, "get_video_frequency") != null, 5000);
        Pt180Screens.click(a, R.id.video_rl);
        Pt180Screens.popup().findViewById(R.id.btn_cancel).performClick();
        // Unlike the motion setting, the frequency is sent as soon as it is picked.
        Pt180Screens.waitFor(() -> "60Hz".equals(Devices.state(OLD_CAM, "video_frequency")), 5000);
        tab(com.module.cloud.R.id.action_menuAndback);
        // time zone: the camera's answer makes the app read it back
        tab(R.id.timesetting);
        Pt180Screens.waitFor(() -> gets("get_timezone") > 0, 5000);
        // The count is recorded before the set, so a later rise proves the camera's answer made
        // the app read the time zone again.
        long asked = gets("get_timezone");
        Pt180Screens.click(a, R.id.timeZone);
        // The time zone dialog is confirmed without any change.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Pt180Screens.waitFor(() -> Devices.lastRequest(OLD_CAM, "set_timezone") != null, 5000);
        Pt180Screens.waitFor(() -> gets("get_timezone") > asked, 5000);
    }

    @Test
    public void legacyVideoSetupOpensFromTheSettings() throws Exception {
        tab(R.id.pt180setting);
        tab(R.id.videosetting);
        assertTrue(shown() instanceof com.selnevik.pt180.fragment.VideoSettingFragment);
        // the camera's view mode (0, bird's eye) in the title
        assertEquals(a.getString(R.string.pt180_birds), ((android.widget.TextView)
                a.findViewById(com.module.cloud.R.id.action_center_title_name)).getText().toString());
    }

    @Test
    public void legacyFirmwarePromptSendsTheUpdateCommand() throws Exception {
        // The offer is for model "PT180", the plain camera, not "PT180H".
        CloudServer.get().setFirmware("PT180", "9.9.9", null, "fixes", false);
        tab(R.id.pt180livevideo); // the camera's answers bring the version check
        Pt180Screens.waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.custom_dialog_ok_1) != null;
        }, 5000);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        // The update progress screen is stopped before the update command is awaited.
        c.pause().stop(); // the progress ring's animations keep the main looper busy: leave first
        assertTrue(shown() instanceof com.selnevik.pt180.fragment.UpdateProgressFragment);
        // The plain camera gets its update command as device_do_fwupdate, while the PT180H tests
        // wait for fw_up.
        Pt180Screens.waitFor(() -> Devices.lastRequest(OLD_CAM, "device_do_fwupdate") != null, 5000);
        assertTrue(Devices.lastRequest(OLD_CAM, "device_do_fwupdate").contains("9.9.9"));
    }
}
