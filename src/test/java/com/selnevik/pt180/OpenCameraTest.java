package com.selnevik.pt180;

import static org.junit.Assert.assertTrue;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.pt180.fragment.NewLiveVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenCameraTest {

    @Test
    public void openingTheCameraShowsItsLiveScreen() throws Exception {
        ActivityController<PT180MainActivity> c = Pt180Screens.openCamera("demo@example.com", "Demo1234");
        PT180MainActivity a = c.get();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("LiveVideoFragmentTag") instanceof NewLiveVideoFragment);
    }
}
