/*
 * Checks the notification settings screen against the account's push settings held by CloudServer.
 * The test starts with notifications on and email off, turns email on and arm/disarm off, and goes
 * back. It then waits for the cloud to hold emailEn 1 and notifyEn 0 and checks that the app cache
 * holds notify 0.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1PushMessFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.PushSetting;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsPushTest {

    @Test
    public void emailOnAndArmDisarmOffAreSavedOnBack() throws Exception {
        StandIns.start();
        PushSetting p = CloudServer.get().pushSetting(K1Hub.EMAIL, K1Hub.GID);
        // The preset is only applied when the cloud already has a record for this account and hub.
        if (p != null) {
            p.notifyEn = "1";
            p.emailEn = "0";
        }
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_messages, k1PushMessFragment.class);
        View v = K1Hub.top(a).getView();
        CompoundButton arm = (CompoundButton) v.findViewById(R.id.armdisarmSwitchBtn);
        CompoundButton email = (CompoundButton) v.findViewById(R.id.emailSwitchBtn);
        // Waiting for the arm switch to turn on shows the cloud's settings have reached the
        // screen, so the clicks below are not overwritten by a late load.
        K1Hub.waitFor(arm::isChecked, 5000, "notification settings from the cloud");
        assertTrue(!email.isChecked() && !v.findViewById(R.id.email_list_lyt).isShown());

        email.performClick();
        // Turning email on reveals the email list, which was hidden while email was off.
        assertTrue(v.findViewById(R.id.email_list_lyt).isShown());
        arm.performClick();
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();

        K1Hub.waitFor(() -> {
            PushSetting s = CloudServer.get().pushSetting(K1Hub.EMAIL, K1Hub.GID);
            return s != null && "1".equals(s.emailEn) && "0".equals(s.notifyEn);
        }, 5000, "settings at the cloud");
        // Besides the cloud, the app's own cache must hold the new notify value for this hub.
        assertEquals("0", ((com.selnevik.MainApplication) a.getApplication()).getCache().getDeviceNotifyEn(K1Hub.GID));
    }
}
