package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.fragment.VideoSettingFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

/** Settings → video setup, ceiling mount: touching a sub-view opens its PTZ edit on the camera. */
@RunWith(RobolectricTestRunner.class)
public class VideoSetupTest {
    private static final String CAM = Pt180Screens.CAM;

    /** Settings → video setup of the ceiling-mounted camera in that video mode, switched to edit mode. */
    private static PT180MainActivity editVideo(String mode) throws Exception {
        PT180MainActivity a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        Devices.setState(CAM, "video_mode", mode);
        Devices.report(CAM);
        Pt180Screens.idle(500);
        Pt180Screens.menu(a, R.id.image_setting);
        Pt180Screens.click(a, R.id.videosetting);
        Pt180Screens.click(a, R.id.pt180_set_videoceiling);
        Pt180Screens.idle(300);
        Pt180Screens.waitFor(() -> "0".equals(Devices.state(CAM, "mount_type")), 5000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoSettingFragment);
        Pt180Screens.click(a, R.id.edit_image);
        return a;
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** position:operation:speed of a PTZ command the camera got. */
    private static boolean ptz(String command) {
        return Devices.received(CAM).stream().anyMatch(r -> r.contains("\"ptz\"") && r.contains(command));
    }

    @Test
    public void inEditModeTouchingTheViewStartsItsPtzEdit() throws Exception {
        // the camera shows its panorama view (mode 0, the fisheye, has no sub-views to edit)
        PT180MainActivity a = editVideo("1");
        View up = a.findViewById(R.id.video_all);
        assertEquals(View.VISIBLE, up.getVisibility());
        touch(up);
        Pt180Screens.waitFor(() -> ptz("0:257:100"), 5000);
    }

    /** Quad view: the next quarter saves the edited one; the edit toggle cancels the open edit. */
    @Test
    public void aQuarterIsSavedWhenTheNextIsTouchedAndTheEditToggleCancels() throws Exception {
        PT180MainActivity a = editVideo("2");
        touch(a.findViewById(R.id.video_up_right));
        Pt180Screens.waitFor(() -> ptz("1:257:100"), 5000);
        touch(a.findViewById(R.id.video_down_left));
        Pt180Screens.waitFor(() -> ptz("2:257:100") && ptz("1:258:100"), 5000);
        assertFalse(ptz("2:258:"));

        Pt180Screens.click(a, R.id.edit_image);
        Pt180Screens.waitFor(() -> ptz("2:259:0"), 5000);
        assertEquals(View.GONE, a.findViewById(R.id.video_all).getVisibility());
    }
}
