package com.selnevik.k1;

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
import com.selnevik.activity.K1MainActivity;
import com.selnevik.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class K1CredentialTest {

    /** With the screen lock on and the app's lock setting on, coming back to the hub asks for the phone's credential. */
    private static Intent backFromTheBackground(ActivityController<K1MainActivity> c) {
        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsKeyguardSecure(true);
        shadowOf(km).setIsDeviceSecure(true);
        DeviceList.foreground(false);
        c.pause().stop();
        assertTrue(MainApplication.isImportance);
        DeviceList.foreground(true);
        c.restart().resume();
        Intent prompt = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertTrue(prompt.getAction(), prompt.getAction().contains("CONFIRM_DEVICE_CREDENTIAL"));
        return prompt;
    }

    @Test
    public void cancellingThePromptAfterTheBackgroundSignsOut() throws Exception {
        ActivityController<K1MainActivity> c = K1Hub.open();
        MainApplication app = (MainApplication) c.get().getApplication();
        app.getCache().setTouch("1");
        Intent prompt = backFromTheBackground(c);
        int before = CloudServer.get().requests().size();

        shadowOf(c.get()).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        UserSteps.started(LoginActivity.class, 3000);
        assertEquals("", app.getCache().getPassword());
        assertFalse(MainApplication.isImportance);
        K1Hub.waitFor(() -> CloudServer.get().requests().subList(before, CloudServer.get().requests().size())
                .stream().anyMatch(r -> r.contains("/uac/SET/logout/")), 5000, "logout");
    }

    @Test
    public void theRightCredentialKeepsTheHubOpen() throws Exception {
        ActivityController<K1MainActivity> c = K1Hub.open();
        MainApplication app = (MainApplication) c.get().getApplication();
        app.getCache().setTouch("1");
        Intent prompt = backFromTheBackground(c);

        shadowOf(c.get()).receiveResult(prompt, Activity.RESULT_OK, null);
        assertFalse(MainApplication.isImportance);
        assertFalse(c.get().isFinishing());
        assertEquals(K1Hub.PASSWORD, app.getCache().getPassword());
    }
}
