package com.selnevik.pt180;

import com.selnevik.UserSteps;
import com.selnevik.activity.PT180MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** With the app lock on, coming back to the camera asks for the phone's credential; cancel signs out. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Test
    public void cancellingTheCredentialPromptSignsOut() throws Exception {
        ActivityController<PT180MainActivity> c = Pt180Screens.openCamera("demo@example.com", "Demo1234");
        UserSteps.cancelSignsOut(c, UserSteps.backFromTheBackground(c));
    }
}
