/*
 * Tests of how the signed-in device list answers messages published over MQTT, namely device
 * alarms and user-topic commands. Before each test the server restarts from the state file, so the
 * device one test adds is not listed in the others. DeviceList.signIn waits until three rows are
 * listed and, when a gid is given, that device is online, so alarms come from a device the app
 * already shows. DeviceList.foreground sets the process importance the system reports. The tests
 * expect an in-app dialog while the app is in front and a system notification while it is behind.
 */
package com.selnevik.activity;

import static com.selnevik.DeviceList.DOORBELL;
import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.selnevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPushTest {

    @Before
    public void freshCloud() throws Exception {
        // Restarting keeps the sign-in count at 3 for every test, though one test adds a fourth
        // device.
        UserSteps.cloud(true);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** What tapping the alarm notification opens, or null when none is shown. */
    static Intent alarmTap() {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            // Only notifications whose saved PendingIntent carries a notificationGid extra count;
            // any other notification is skipped.
            if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("notificationGid")) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    @Test
    public void alarmShowsADialogInFrontAndANotificationBehindThatOpensTheDevice() throws Exception {
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, DOORBELL);

        DeviceList.foreground(true);
        // With the process in front, the alarm is expected to show as a dialog holding the
        // pushmsg_name view.
        Devices.alarm(DOORBELL, "36");
        waitFor("alarm dialog", 5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.pushmsg_name) != null;
        });
        assertTrue(UserSteps.dialogText().contains("Front door"));
        // No alarm notification may exist yet; in front, the dialog is the only sign.
        assertEquals(null, alarmTap());

        // The same alarm again, now with the process in the background, must produce a
        // notification instead.
        DeviceList.foreground(false);
        Devices.alarm(DOORBELL, "36");
        waitFor("alarm notification", 5000, () -> alarmTap() != null);
        Intent tap = alarmTap();
        assertEquals(DOORBELL, tap.getStringExtra("notificationGid"));

        // The tap reaches the list's activity (singleTop), which opens the doorbell.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        Intent open = UserSteps.started(DB20MainActivity.class, 3000);
        assertEquals(DOORBELL, open.getStringExtra("notificationGid"));
    }

    @Test
    public void userTopicMessagesRefreshTheListWarnAndLogOut() throws Exception {
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        DeviceList.foreground(true);

        // The device is added on the server first, so that it exists when the devad message makes
        // the list grow from three rows to four.
        CloudServer.get().addDevice("demo@example.com", "0107A1B2C3D7", "Garage hub");
        Devices.userMessage("demo@example.com", "{\"msg\":\"devad\",\"param\":{\"deviceID\":\"0107A1B2C3D7\"}}");
        SwipeMenuListView list = main.findViewById(R.id.devices_ptflv);
        waitFor("new device listed", 8000, () -> list.getAdapter().getCount() == 4);

        // A login from another udid must warn with the logged-in-elsewhere text.
        Devices.userMessage("demo@example.com",
                "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"other-phone\",\"userEmail\":\"demo@example.com\"}}");
        String elsewhere = main.getString(R.string.selnevik_user_login);
        waitFor("logged-in-elsewhere dialog", 5000, () -> UserSteps.dialogText().contains(elsewhere));

        Devices.userMessage("demo@example.com", "{\"msg\":\"logout_acc\"}");
        // The account-deleted dialog is recognised as a showing dialog without the previous
        // warning's text, since both are dialogs.
        waitFor("account-deleted dialog", 5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && !UserSteps.dialogText().contains(elsewhere);
        });
        // The cancel button of the app's dialog layout from the cloud module is expected to open
        // LoginActivity and finish the list.
        ShadowDialog.getLatestDialog().findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1).performClick();
        UserSteps.started(LoginActivity.class, 3000);
        assertTrue(main.isFinishing());
    }

    /** The doorbell reports another event (7, motion) while the list is in front: the alarm dialog names it. */
    @Test
    public void doorbellEventAlarmNamesTheDeviceAndTheEvent() throws Exception {
        DeviceList.signIn("demo@example.com", "Demo1234", 3, DOORBELL);
        DeviceList.foreground(true);
        Devices.alarm(DOORBELL, "7");
        waitFor("alarm dialog", 5000, () -> UserSteps.dialogText().contains("Front door"));
        // Index 7 of itemevent_list is the event name. Its format marker is removed and the ends
        // trimmed, so only the fixed words must appear in the dialog.
        String motion = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.itemevent_list)[7];
        assertTrue(UserSteps.dialogText(), UserSteps.dialogText().contains(motion.replace("%@", "").trim()));
    }
}
