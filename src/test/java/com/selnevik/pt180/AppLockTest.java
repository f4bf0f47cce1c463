package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import com.selnevik.DeviceList;
import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.PT180MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;

/** With the app lock on, coming back to the camera asks for the phone's credential; cancel signs out. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Test
    public void cancellingTheCredentialPromptSignsOut() throws Exception {
        ActivityController<PT180MainActivity> c = Pt180Screens.openCamera("demo@example.com", "Demo1234");
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getCache().setTouch("1");
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsKeyguardSecure(true);
        shadowOf(km).setIsDeviceSecure(true);
        DeviceList.foreground(false);
        c.pause().stop();
        assertTrue(MainApplication.isImportance);
        DeviceList.foreground(true);
        c.restart().resume();
        Intent prompt = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertTrue(prompt.getAction(), prompt.getAction().contains("CONFIRM_DEVICE_CREDENTIAL"));
        int before = CloudServer.get().requests().size();

        shadowOf(c.get()).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        UserSteps.started(LoginActivity.class, 3000);
        assertEquals("", app.getCache().getPassword());
        assertFalse(MainApplication.isImportance);
        UserSteps.waitFor("logout", 5000, () -> CloudServer.get().requests().subList(before,
                CloudServer.get().requests().size()).stream().anyMatch(r -> r.contains("/uac/SET/logout/")));
    }
}
