package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.selnevik.DeviceList;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's row in the device list plays a small preview of its picture. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListPreviewTest {

    @Test
    public void theRowPlaysThePreviewOnceFramesArrive() throws Exception {
        MainActivity main = DeviceList.signIn("demo@example.com", "Demo1234", 3, DeviceList.CAMERA);
        View row = DeviceList.row(main, DeviceList.CAMERA);
        View play = row.findViewById(R.id.videoDevice_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        View spinner = row.findViewById(R.id.video_pb);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.INVISIBLE, play.getVisibility());
        // the preview starts 1.5 s after the tap; frames hide the spinner at the next check
        Pt180Screens.waitFor(() -> spinner.getVisibility() == View.INVISIBLE, 15000);
    }
}
