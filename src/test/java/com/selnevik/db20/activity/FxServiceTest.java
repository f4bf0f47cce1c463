/*
 * Tests that a live doorbell call survives leaving the screen by moving into the floating-window
 * service `FxService`. `inACall` builds the state both tests need: it allows overlay drawing,
 * rings, accepts and opens the live view in call mode. Pressing Home is simulated with the
 * system-dialogs broadcast. Tapping the floating button must start the main screen again, and
 * resuming that screen must stop the service while the call state and audio icon stay unchanged.
 * Pressing Back must also start the service without finishing the activity. Both tests empty
 * Robolectric's queue of started services first, so only new starts are inspected.
 */
package com.selnevik.db20.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.selnevik.UserSteps;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FxServiceTest {

    /** The doorbell rings, the user accepts: the live view in call mode. */
    private static ActivityController<DB20MainActivity> inACall() throws Exception {
        // Without this, Robolectric reports that overlays cannot be drawn, so a floating window
        // would not be allowed.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<DB20MainActivity> main = Db20Steps.signInAndOpen();
        Intent call = Db20Steps.ring();
        main.pause().stop().destroy();
        ActivityController<DB20CallActivity> c = Robolectric.buildActivity(DB20CallActivity.class, call).setup();
        // Polls until accept becomes clickable (up to 5000 ms), because the button is only usable
        // once the doorbell is ready.
        Db20Steps.waitFor("accept", 5000, () -> c.get().findViewById(R.id.db20_call_accept_btn).isClickable());
        c.get().findViewById(R.id.db20_call_accept_btn).performClick();
        Intent live = UserSteps.started(DB20MainActivity.class, 3000);
        c.pause().stop().destroy();
        ActivityController<DB20MainActivity> m = Robolectric.buildActivity(DB20MainActivity.class, live).setup();
        Db20Steps.idle(700);
        assertTrue(DB20LiveVideoFragment.isCallStatus);
        return m;
    }

    private static Intent nextService() {
        Intent i;
        // Each call to `getNextStartedService` removes one entry, so this loop throws away any
        // other service starts in front of the first `FxService` start. It returns null when the
        // queue runs dry.
        while ((i = shadowOf(Db20Steps.app()).getNextStartedService()) != null) {
            if (FxService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void homeDuringACallKeepsItInAFloatingWindowThatLeadsBack() throws Exception {
        ActivityController<DB20MainActivity> m = inACall();
        DB20MainActivity a = m.get();
        while (shadowOf(Db20Steps.app()).getNextStartedService() != null) { /* older starts */ }

        // The "homekey" reason on `ACTION_CLOSE_SYSTEM_DIALOGS` is what Android sends when Home is
        // pressed, so this is how the test stands in for a Home press.
        Db20Steps.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Db20Steps.idle(100);
        Intent fx = nextService();
        assertNotNull(fx);
        m.pause().stop();
        // the call goes on: speaker and microphone stay on
        assertEquals(R.drawable.de20_live_grey_voice02, drawable(a, R.id.db20_audio_imageview));

        // The service is created from the intent the activity sent, so it gets the same extras the
        // app chose.
        ServiceController<FxService> service = Robolectric.buildService(FxService.class, fx).create();
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(
                Db20Steps.app().getSystemService(android.content.Context.WINDOW_SERVICE));
        // The floating window is found among the views in Robolectric's window manager as the one
        // that holds the float button. If no view matches, the result is null.
        android.view.View window = wm.getViews().stream()
                .filter(v -> v.findViewById(R.id.db20_doorbell_float_bt) != null).findFirst().orElse(null);
        assertNotNull(window);
        window.findViewById(R.id.db20_doorbell_float_bt).performClick();
        Intent back = UserSteps.started(DB20MainActivity.class, 3000);
        assertNotNull(back);

        // Stops recorded before the resume are drained, so the next stopped service can only come
        // from the `restart`/`resume` below.
        while (shadowOf(Db20Steps.app()).getNextStoppedService() != null) { /* stops before */ }
        m.restart().resume();
        Intent stopped = shadowOf(Db20Steps.app()).getNextStoppedService();
        assertEquals(FxService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertTrue(DB20LiveVideoFragment.isCallStatus);
        assertEquals(R.drawable.de20_live_grey_voice02, drawable(a, R.id.db20_audio_imageview));
    }

    @Test
    public void backDuringACallMovesTheCallToTheFloatingWindow() throws Exception {
        ActivityController<DB20MainActivity> m = inACall();
        while (shadowOf(Db20Steps.app()).getNextStartedService() != null) { /* older starts */ }
        m.get().onBackPressed();
        assertNotNull(nextService());
        assertTrue(DB20LiveVideoFragment.isCallStatus);
        // Back during a call must keep the activity alive. It only starts the floating service
        // instead of finishing.
        assertTrue(!m.get().isFinishing());
    }

    private static int drawable(DB20MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
