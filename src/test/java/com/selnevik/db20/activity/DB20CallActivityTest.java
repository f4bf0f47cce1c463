/*
 * Drives an incoming ring through `DB20CallActivity`. The `ring` helper signs in, opens the main
 * screen, triggers a ring and builds the call screen from the returned intent. Each test then
 * either accepts or declines. Accepting must finish the call screen, start `DB20MainActivity` in
 * call mode and post a read mark to the cloud. The live view built from that intent must show the
 * call layout, and its stop control ends the call. Declining must finish without starting
 * anything, and both paths leave `DB20MainActivity.isCall` false.
 */
package com.selnevik.db20.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selnevik.UserSteps;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DB20CallActivityTest {

    /** The doorbell rings while its screen is open: the call screen comes up, accept turns on once the doorbell is ready. */
    private ActivityController<DB20CallActivity> ring() throws Exception {
        ActivityController<DB20MainActivity> main = Db20Steps.signInAndOpen();
        Intent call = Db20Steps.ring();
        // A ring is expected to close the open main screen. The controller is then destroyed so
        // only the call screen stays alive.
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        ActivityController<DB20CallActivity> c = Robolectric.buildActivity(DB20CallActivity.class, call).setup();
        DB20CallActivity a = c.get();
        assertEquals(Db20Steps.GID, call.getStringExtra("gid"));
        assertTrue(a.findViewById(R.id.db20_call_accept_btn).isClickable());
        // The accept button is checked before and after the 1200 ms idle. The picture and loading
        // views are only checked afterwards, once the doorbell is ready.
        Db20Steps.idle(1200);
        assertTrue(a.findViewById(R.id.db20_call_accept_btn).isClickable());
        assertEquals(View.VISIBLE, a.findViewById(R.id.db20_call_pic_imagv).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.db20_call_load_tv).getVisibility());
        return c;
    }

    @Test
    public void acceptingARingOpensTheLiveViewWithTwoWayAudioAndHangUpClosesIt() throws Exception {
        ActivityController<DB20CallActivity> c = ring();
        // The request count taken before the click lets the wait below look only at requests sent
        // after accepting, through `subList(before, size)`.
        int before = CloudServer.get().requests().size();
        c.get().findViewById(R.id.db20_call_accept_btn).performClick();
        assertTrue(c.get().isFinishing());
        Intent live = UserSteps.started(DB20MainActivity.class, 3000);
        assertTrue(live.getBooleanExtra("isCall", false));
        UserSteps.waitFor("read mark", 5000, () -> CloudServer.get().requests().subList(before,
                CloudServer.get().requests().size()).stream().anyMatch(r -> r.startsWith("POST /alerm/set/info")));
        c.pause().stop().destroy();

        // The live view is built from the exact intent the call screen started, so the `isCall`
        // extra asserted above drives its call layout.
        ActivityController<DB20MainActivity> m = Robolectric.buildActivity(DB20MainActivity.class, live).setup();
        DB20MainActivity a = m.get();
        Db20Steps.idle(700);
        assertEquals(View.VISIBLE, a.findViewById(R.id.db20_stop_screen).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.db20mainRadioGroup_ll).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fvImagePlay).getVisibility());
        // In call mode, both the audio and microphone icons must show their "02" drawables, and
        // `drawable` resolves each icon to the resource id it was created from.
        assertEquals(R.drawable.de20_live_grey_voice02, drawable(a, R.id.db20_audio_imageview));
        assertEquals(R.drawable.de20_live_grey_speaker02, drawable(a, R.id.db20_mic_imageview));

        a.findViewById(R.id.db20_stop_screen).performClick();
        assertTrue(a.isFinishing());
        assertFalse(DB20MainActivity.isCall);
    }

    @Test
    public void decliningARingClosesTheCallScreen() throws Exception {
        ActivityController<DB20CallActivity> c = ring();
        c.get().findViewById(R.id.db20_call_decline_btn).performClick();
        assertTrue(c.get().isFinishing());
        assertFalse(DB20MainActivity.isCall);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /**
     * Uses Robolectric's shadow of the `ImageView`'s drawable to get the resource id it was
     * inflated from, so icons can be compared by id.
     */
    private static int drawable(DB20MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
