/*
 * Robolectric tests that run the app's sign-in and then the push service's message paths, driven
 * through the Devices helper and the user topic. signIn opens the launcher and starts by hand the
 * PushMsgService the app asked for. It then registers a Seen recorder on the app's event bus, logs
 * in through the login screen, and waits until the hub is reported online. Each test clears the
 * recorder, makes a device or the user topic act, and polls with waitUntil until the expected bus
 * event, account state or notification appears.
 */
package com.base.mqttServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.base.data.CM;
import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.event.ResponseMessageEvent;
import com.base.event.SendMessage;
import com.base.event.ViewUpdatePageEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.BcpMessage;
import com.selnevik.Launcher;
import com.selnevik.StandIns;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.device.Devices;

/** The device message path: sign-in, MQTT bring-up, commands out and replies, notices and user-topic messages in. */
@RunWith(RobolectricTestRunner.class)
public class PushMsgServiceTest {
    private static final String HUB = "0100A1B2C3D4";
    private static final String EMAIL = "demo@example.com";

    /** What the screens would receive from the bus. */
    public static class Seen {
        /**
         * Copy-on-write, so waitUntil can read the list while bus deliveries add to it, without a
         * ConcurrentModificationException.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        /**
         * Each handler only records its event, in arrival order.
         */
        public void onEventMainThread(ResponseMessageEvent e) {
            events.add(e);
        }

        public void onEventMainThread(ViewUpdatePageEvent e) {
            events.add(e);
        }

        public void onEventMainThread(GetDeviceList e) {
            events.add(e);
        }

        <T> List<T> of(Class<T> type) {
            // Filters the recorded events by class and keeps their order; the returned list is a
            // new copy.
            List<T> found = new ArrayList<>();
            for (Object e : events) if (type.isInstance(e)) found.add(type.cast(e));
            return found;
        }
    }

    private final Seen seen = new Seen();

    /** Opens the app, lets the system run the push service it starts, signs in and waits for the hub's online notice. */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        Activity login = Launcher.open();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started services instead of running them, so the service the launch
        // asked for is taken from the queue, checked, then created and started by hand with start
        // id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushMsgService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PushMsgService.class, service).create().startCommand(0, 1);

        // Registered before logging in, so the sign-in's own events are recorded too.
        EventBusFactory.getInstance().register(seen);
        login.findViewById(R.id.login_btn).performClick();
        ((EditText) login.findViewById(R.id.loginEditEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.loginEditPass)).setText("Demo1234");
        login.findViewById(R.id.loginBtnLogin).performClick();

        // the hub tells its state once the app has subscribed to it
        waitUntil(() -> hubUpdated() && hub().getOnline() == 1);
    }

    @Test
    public void commandReachesTheHubAndItsReplyComesBack() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("action", "set_scene_current");
        bundle.putString("NewSceneId", "3");
        String body = BcpMessage.buildActionMessageK1(EMAIL, "1", HUB, "zwave", bundle);
        // Cleared so that replies() sees only what this command causes.
        seen.events.clear();

        // Sent through the bus the way a screen would send it, with a short delay.
        EventBusFactory.getInstance().postDelayed(new SendMessage(HUB, body), 100);

        waitUntil(() -> !replies().isEmpty());
        // The hub must both have received the request and changed its state before the reply is
        // read.
        assertNotNull(Devices.lastRequest(HUB, "set_scene_current"));
        assertEquals("3", Devices.state(HUB, "CurrentSceneId"));
        // The reply's JSON carries the result under message.response.
        JSONObject response = new JSONObject(replies().get(0).getMsg())
                .getJSONObject("message").getJSONObject("response");
        assertEquals("set_scene_current", response.getString("action"));
        assertEquals("3", response.getString("CurrentSceneId"));
        // The app also caches the value under the gid followed by the key name, here
        // 0100A1B2C3D4CurrentSceneId.
        assertEquals("3", CM.Companion.getMMemoryCache().get(HUB + "CurrentSceneId"));
    }

    @Test
    public void onlineNoticeTurnsTheAccountOfflineAndOnline() throws Exception {
        // Cleared before each change so that hubUpdated cannot match the event from sign-in or
        // from the previous change.
        seen.events.clear();
        Devices.setOnline(HUB, false);
        waitUntil(() -> hubUpdated() && hub().getOnline() == 0);

        seen.events.clear();
        Devices.setOnline(HUB, true);
        waitUntil(() -> hubUpdated() && hub().getOnline() == 1);
    }

    @Test
    public void deviceAddedOnTheUserTopicRefreshesTheList() throws Exception {
        seen.events.clear();
        // A devad message on the user's own topic, not the hub's, naming a new device.
        Devices.userMessage(EMAIL, "{\"msg\":\"devad\",\"param\":{\"deviceID\":\"0102A1B2C3D5\"}}");
        // the push service itself asks for the list again (the sign-in's request came from the screen)
        waitUntil(() -> !seen.of(GetDeviceList.class).isEmpty());
        // Checking the context tells this request apart from any that a screen would post.
        assertTrue(seen.of(GetDeviceList.class).get(0).getMContext() instanceof PushMsgService);
    }

    /** Alarms and account notices that come while no screen is in front reach the user as notifications. */
    @Test
    public void inTheBackgroundAlarmAndLoginElsewhereShowNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device list the sign-in opens, then the user leaves it
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, list).setup();
        // Reports the process at foreground-service importance, which ranks below foreground, so
        // the app treats no screen as being in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // Alarm event 4 on the hub; the expected text takes the fifth entry of the event list,
        // with %@ filled by the first device-name entry.
        Devices.alarm(HUB, "4");
        // the app keeps one notification for pushes (id app_name) besides its service's own
        int id = com.module.base.R.string.app_name;
        waitUntil(() -> shadowOf(notifications).getNotification(id) != null);
        Notification alarm = shadowOf(notifications).getNotification(id);
        assertEquals("Home hub: " + app.getResources().getStringArray(com.module.base.R.array.itemevent_list)[4]
                .replace("%@", app.getResources().getStringArray(com.module.base.R.array.itemnamecode_list)[0]),
                alarm.extras.getString(Notification.EXTRA_TEXT));
        // from Android 12 on, a PendingIntent that is neither immutable nor mutable is refused
        assertTrue(shadowOf(alarm.contentIntent).isImmutable());
        // From Android 8 on, a notification must belong to an existing channel.
        assertNotNull(notifications.getNotificationChannel(alarm.getChannelId()));
        Intent open = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Tapping opens the device list with the hub's gid as notificationGid.
        assertEquals(HUB, open.getStringExtra("notificationGid"));

        // A login from another phone on the same account, sent on the user topic.
        Devices.userMessage(EMAIL, "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"other-phone\",\"userEmail\":\"" + EMAIL + "\"}}");
        String loggedInElsewhere = app.getString(com.module.base.R.string.selnevik_user_login);
        // The same id is used, so the login notice replaces the alarm; the wait ends once the
        // title changes.
        waitUntil(() -> loggedInElsewhere.equals(
                shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TITLE)));
        assertTrue(shadowOf(shadowOf(notifications).getNotification(id).contentIntent).isImmutable());
    }

    private List<ResponseMessageEvent> replies() {
        List<ResponseMessageEvent> found = new ArrayList<>();
        for (ResponseMessageEvent e : seen.of(ResponseMessageEvent.class)) {
            // Only replies from the hub that mention the command count.
            if (HUB.equals(e.getDeviceId()) && e.getMsg().contains("set_scene_current")) found.add(e);
        }
        return found;
    }

    /** The device list was told the hub's state changed. */
    private boolean hubUpdated() {
        // Matches any page update for the hub; callers check its state separately.
        for (ViewUpdatePageEvent e : seen.of(ViewUpdatePageEvent.class)) {
            if (HUB.equals(e.getAccount().getGid())) return true;
        }
        return false;
    }

    private static Account hub() {
        return SelnevikManager.getAccountManager().getAccount(HUB);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s of wall time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Advances the main looper's clock by 50 ms to run posted and delayed work, then
            // sleeps so that background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
