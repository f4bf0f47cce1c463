package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.selnevik.Launcher;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsTheSignInScreen() throws Exception {
        Activity activity = Launcher.open();

        assertTrue(activity instanceof LoginActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_welcome_rl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signUp).getVisibility());
    }
}
