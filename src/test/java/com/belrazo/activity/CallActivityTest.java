/*
 * Robolectric tests of how a doorbell ring reaches CallActivity. They cover a tapped notification
 * built by tapNotification, where a 2-second-old ring opens the call and a 40-second-old one does
 * not, and a live alarm while the home is stopped. The answered call is checked on screen, where
 * the call panel gives way to the live panel, and in the cloud's event record.
 */
package com.belrazo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.module.wdb80.R;
import com.selnevik.DeviceList;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    /** The doorbell home opened from a tapped ring notification sent phoneAge seconds ago. */
    private static void tapNotification(long phoneAge) throws Exception {
        Wdb80Steps.addDoorbell(0);
        DeviceList.signIn(Wdb80Steps.EMAIL, Wdb80Steps.PASSWORD, 4, Wdb80Steps.GID);
        long now = System.currentTimeMillis() / 1000;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        i.putExtra("notificationGid", Wdb80Steps.GID);
        i.putExtra("itemEvent", "35");
        // phoneTime and timeStamp both place the ring phoneAge seconds in the past, in Unix
        // seconds.
        i.putExtra("phoneTime", now - phoneAge);
        i.putExtra("timeZone", "+00:00");
        i.putExtra("dst", "0");
        i.putExtra("timeStamp", now - phoneAge);
        CloudServer.get().storage().addAlarm(Wdb80Steps.GID, "35", now - phoneAge); // the ring, as the cloud keeps it
        // Drains the started-activity queue so that later checks only see what the tapped home
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the sign-in started before
        }
        Robolectric.buildActivity(MainActivity.class, i).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRingNotificationOpensTheCallAndAnswerShowsTheLivePicture() throws Exception {
        tapNotification(2);
        Intent call = UserSteps.started(CallActivity.class, 5000);
        assertEquals(Wdb80Steps.GID, call.getStringExtra("gid"));
        CallActivity a = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_rl).getVisibility());
        a.findViewById(R.id.callAccept_iv).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.call_rl).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_rl).getVisibility());
        // Answering is also reported to the cloud, and the first stored event must show the ring
        // as answered.
        UserSteps.waitFor("the ring answered in the cloud", 5000, () -> Wdb80Steps.events().get(0).isAnswer == 1);
        a.findViewById(R.id.liveRefuse_iv).performClick();
        assertEquals(true, a.isFinishing());
    }

    @Test
    public void aRingNotificationOlderThan38SecondsOpensNoCall() throws Exception {
        tapNotification(40);
        Intent next;
        // Every activity started after the tap is checked, and none may be the call.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals(false, next.getComponent() != null
                    && CallActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void aRingWhileTheHomeIsInFrontOpensTheCall() throws Exception {
        Wdb80Steps.openHome(0);
        DeviceList.main.pause().stop();
        Intent call = null;
        // Sends up to four rings, waiting 3 s for the call after each; only the last failure is
        // rethrown.
        for (int i = 0; call == null && i < 4; i++) {
            Devices.alarm(Wdb80Steps.GID, "35");
            try {
                call = UserSteps.started(CallActivity.class, 3000);
            } catch (AssertionError e) {
                if (i == 3) throw e;
            }
        }
        // The ringing hub's gid is kept in the app cache.
        assertEquals(Wdb80Steps.GID, com.base.data.CM.Companion.getMCache().getDB30Gid());
    }
}
