/*
 * Robolectric tests of the PT180H live screen's less common paths. Before every test, openCamera
 * signs in and opens the camera screen through the shared Pt180Screens steps. The video tests
 * first call play, which taps the play button and waits for the spinner to hide. The pinch test
 * then feeds synthetic two-finger touch streams built by fingers and pinch, and the album test
 * takes a snapshot before looking for it in the album list. The other checks rest on event counts
 * kept by Links, on the intents the clicks start, and on an application flag.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.event.OnConnectCallbackDIB;
import com.base.event.P2PstatusEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.UserSteps;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.db20.view.ImagePagerActivity;
import com.selnevik.selnevik.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PT180H: P2P reconnect, pinch zoom on the live picture, the album pager and AP reconfiguration. */
@RunWith(RobolectricTestRunner.class)
public class LiveExtrasTest {
    /**
     * Shared with the other PT180 tests, so every check targets the one camera account that
     * openCamera selects.
     */
    private static final String CAM = Pt180Screens.CAM;
    private PT180MainActivity a;

    @Before
    public void openCamera() throws Exception {
        a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
    }

    private void play() throws Exception {
        Pt180Screens.click(a, R.id.play_imageView1);
        // The spinner turning GONE is taken as the stream having started; waitFor throws an
        // AssertionError once 5 s of real time pass without it.
        Pt180Screens.waitFor(() -> a.findViewById(com.module.cloud.R.id.progressBar).getVisibility() == View.GONE, 5000);
    }

    /**
     * Counts the links made to the camera (each brings a P2PstatusEvent 20), and the camera's
     * message link coming up, after which the live screen links again on its own.
     */
    public static class Links {
        /**
         * Plain counters raised by the posted events; the test reads them only after idling the
         * main looper.
         */
        int made, messageLinkUp;

        public void onEvent(P2PstatusEvent e) {
            // Only status 20 for this camera counts, so events for other devices or other statuses
            // leave made unchanged.
            if (e.getStatus() == 20 && CAM.equals(e.getGid())) made++;
        }

        public void onEvent(OnConnectCallbackDIB e) {
            if (CAM.equals(e.getGid())) messageLinkUp++;
        }
    }

    @Test
    public void aLostLinkIsReconnectedAtMostThreeTimes() throws Exception {
        Links links = new Links();
        EventBusFactory.getInstance().register(links);
        // Five status 21 events are posted, 100 ms of app clock apart. That is more than the three
        // links the test allows, so any extra reconnects would show in the count.
        for (int i = 0; i < 5; i++) {
            EventBusFactory.getInstance().post(new P2PstatusEvent(CAM, 21));
            Pt180Screens.idle(100);
        }
        Pt180Screens.idle(300);
        // a slow machine may bring the message link up during the test, which adds its own link
        assertEquals(3, links.made - links.messageLinkUp);
    }

    /**
     * Builds one event with two finger pointers, both at y 100: finger 0 at x 100 and finger 1 at
     * x 100 + gap. A gap of 50 puts them at 100 and 150. Down and event time are both t.
     */
    private static MotionEvent fingers(long t, int action, float gap) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = 100 + i * gap;
            c[i].y = 100;
        }
        return MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers on the picture moving apart (step > 0) or together (step < 0) over moves events. */
    private void pinch(View gl, float startGap, float step, int moves) {
        long t = SystemClock.uptimeMillis();
        // The first finger goes down alone in a single-pointer event and the second then joins, as
        // in a real touch sequence.
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        gl.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_2_DOWN, startGap));
        // Move i sets the gap to startGap + i * step. For pinch(gl, 50, 10, 40), the gap grows
        // from 60 to 450 over 40 moves.
        for (int i = 1; i <= moves; i++) gl.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, startGap + i * step));
        // The second finger lifts at the last gap reached, so no change in distance is reported as
        // the gesture ends.
        gl.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_2_UP, startGap + moves * step));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void pinchingZoomsThePictureInAndBackOut() throws Exception {
        play();
        View gl = a.findViewById(R.id.pt180_glSurfaceView);
        TextView scale = a.findViewById(R.id.Scale_tv);
        // The fingers spread from 50 to 450 pixels apart, and the zoom label must then show and
        // read 2.2x.
        pinch(gl, 50, 10, 40);
        assertEquals(View.VISIBLE, scale.getVisibility());
        assertEquals("2.2x", scale.getText().toString());
        Pt180Screens.idle(1000);
        // The gap shrinks from 500 to 500 - 45 * 10 = 50. The zoom must return to 1x and its label
        // hide.
        pinch(gl, 500, -10, 45);
        assertEquals("1x", scale.getText().toString());
        assertEquals(View.GONE, scale.getVisibility());
    }

    @Test
    public void aPictureOfTheAlbumOpensInThePager() throws Exception {
        play();
        File dir = new File(SystemUtility.getPT180HSnapshotPath(CAM));
        List<String> before = Pt180Screens.files(dir, SystemUtility.PT180H_PIC_FILE_NAME);
        Pt180Screens.click(a, R.id.snapshot_imageview1);
        // Polls for exactly one more still than before, so the removeAll below leaves just the new
        // file's name.
        Pt180Screens.waitFor(() -> Pt180Screens.files(dir, SystemUtility.PT180H_PIC_FILE_NAME).size() == before.size() + 1, 15000);
        List<String> added = Pt180Screens.files(dir, SystemUtility.PT180H_PIC_FILE_NAME);
        added.removeAll(before);

        Pt180Screens.menu(a, R.id.image_replay);
        Pt180Screens.click(a, R.id.album);
        Pt180Screens.click(a, R.id.album_pictures);
        ListView list = a.findViewById(R.id.db20_swipeMenuListView);
        // The album list fills asynchronously, so the test polls for the new still's row before
        // reading its position.
        Pt180Screens.waitFor(() -> Pt180Screens.row(list, added.get(0)) >= 0, 5000);
        int pos = Pt180Screens.row(list, added.get(0));
        shadowOf(list).performItemClick(pos);
        Intent pager = UserSteps.started(ImagePagerActivity.class, 3000);
        // The clicked row's position must reach the pager as the image_index extra; -1 would mean
        // the extra is missing.
        assertEquals(pos, pager.getIntExtra("image_index", -1));
        // Building the pager from the captured intent and finding del_btn shows that the screen
        // sets up from the extras the list passes.
        assertTrue(Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get().findViewById(R.id.del_btn) != null);
    }

    @Test
    public void reconfigurationStartsTheHotspotSetupFromTheSettings() throws Exception {
        Pt180Screens.menu(a, R.id.image_setting);
        Pt180Screens.click(a, R.id.network);
        Pt180Screens.click(a, R.id.Reconfiguration_rl);
        UserSteps.started(PT180APWifiActivity.class, 3000);
        // Besides starting the hotspot setup, the reconfiguration row must set the
        // application-wide isSetWifiFromSetting flag.
        assertTrue(((MainApplication) RuntimeEnvironment.getApplication()).isSetWifiFromSetting);
    }
}
