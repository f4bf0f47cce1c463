package com.selnevik.custom;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.selnevik.UserSteps;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.k1.fragment.k1PushMessFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** On/off switches: the checked state reaches the screen's handler and what it sends. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {

    /** K1 push settings (custom.view.SwitchButton): turning e-mail alerts on shows the list and is sent on back. */
    @Test
    public void turningHubEmailAlertsOnIsSavedInTheCloud() throws Exception {
        K1MainActivity k1 = Hosts.openDevice(Hosts.HUB, K1MainActivity.class);
        Hosts.show(k1, new k1PushMessFragment());
        SwitchButton email = k1.findViewById(R.id.emailSwitchBtn);
        boolean wasOn = email.isChecked();

        Gestures.tap(email, email.getWidth() / 2f, email.getHeight() / 2f);

        assertEquals(!wasOn, email.isChecked());
        assertEquals(wasOn ? View.GONE : View.VISIBLE, k1.findViewById(R.id.email_list_lyt).getVisibility());
        k1.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        String expected = wasOn ? "0" : "1";
        UserSteps.waitFor("push setting saved", 10000,
                () -> expected.equals(CloudServer.get().pushSetting("demo@example.com", Hosts.HUB).emailEn));
    }
}
