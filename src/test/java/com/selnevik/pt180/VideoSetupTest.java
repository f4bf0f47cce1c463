package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void inEditModeTouchingTheViewStartsItsPtzEdit() throws Exception {
        PT180MainActivity a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        // the camera shows its panorama view (mode 0, the fisheye, has no sub-views to edit)
        Devices.setState(CAM, "video_mode", "1");
        Devices.report(CAM);
        Pt180Screens.idle(500);
        Pt180Screens.menu(a, R.id.image_setting);
        Pt180Screens.click(a, R.id.videosetting);
        Pt180Screens.click(a, R.id.pt180_set_videoceiling);
        Pt180Screens.idle(300);
        Pt180Screens.waitFor(() -> "0".equals(Devices.state(CAM, "mount_type")), 5000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoSettingFragment);
        Pt180Screens.click(a, R.id.edit_image);
        View up = a.findViewById(R.id.video_all);
        assertEquals(View.VISIBLE, up.getVisibility());
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Pt180Screens.waitFor(() -> Devices.received(CAM).stream()
                .anyMatch(r -> r.contains("\"ptz\"") && r.contains("0:257:100")), 5000);
    }
}
