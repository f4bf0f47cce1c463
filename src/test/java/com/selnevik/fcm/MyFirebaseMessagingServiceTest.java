/*
 * Feeds a doorbell push payload straight into MyFirebaseMessagingService.onMessageReceived and
 * inspects what the NotificationManager then holds. doorbellPress builds the data map the service
 * reads. pushTap finds the notification whose tap intent carries a notificationGid extra. The
 * first test signs in, then pauses and stops both the main and login activities and clears the
 * foreground flag before the push. The second only opens the app and sets the cache's exit flag to
 * "0", and expects no such notification.
 */
package com.selnevik.fcm;

import static com.selnevik.DeviceList.DOORBELL;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.selnevik.DeviceList;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * A fresh map is built on each call, so a test can change it without affecting another.
     */
    static Map<String, String> doorbellPress() {
        Map<String, String> data = new HashMap<>();
        data.put("deviceID", DOORBELL);
        data.put("deviceAlias", "Front door");
        data.put("itemEvent", "36");
        // The timestamp is the current time in seconds: the milliseconds are divided by 1000 and
        // the remainder is dropped.
        data.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("timeZone", "+01:00");
        data.put("dst", "0");
        return data;
    }

    /** What tapping the push's notification opens, or null when none is shown. */
    static Intent pushTap(NotificationManager nm) {
        // Notifications without a content intent, or whose saved intent lacks notificationGid, are
        // skipped. The first match wins. Only the intent saved in the PendingIntent's shadow is
        // inspected.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().hasExtra("notificationGid")) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    /** With the app behind, a push from Firebase becomes a notification that opens the device. */
    @Test
    public void pushInTheBackgroundShowsANotificationForTheDevice() throws Exception {
        UserSteps.cloud(true);
        DeviceList.signIn("demo@example.com", "Demo1234", 3, null);
        // Both activities are paused and stopped, and the foreground flag is cleared, so the app
        // reads as being behind when the push arrives.
        DeviceList.main.pause().stop();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(DeviceList.login);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(DeviceList.login);
        DeviceList.foreground(false);

        // The service is built and created through Robolectric so it has a context, then called
        // directly instead of through Firebase delivery.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage(doorbellPress(), null));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap intent must name the doorbell's id as notificationGid.
        assertEquals(DOORBELL, pushTap(nm).getStringExtra("notificationGid"));
    }

    /** A signed-out app (exit flag "0") shows no push at all. */
    @Test
    public void pushAfterSignOutIsDropped() throws Exception {
        com.selnevik.Launcher.open();
        // The app is opened first so getInstance returns the running application whose cache is
        // written before the push.
        com.selnevik.MainApplication.getInstance().getCache().setExit("0");
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage(doorbellPress(), null));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, pushTap(nm));
    }
}
