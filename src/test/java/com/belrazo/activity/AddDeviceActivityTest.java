/*
 * Robolectric test that taps add on the home screen and waits up to 5 s for AddDeviceActivity. It
 * checks that the activity's frame first holds AddDeviceFragment, then ApWiFiFragment once the
 * access-point option is tapped.
 */
package com.belrazo.activity;

import static org.junit.Assert.assertTrue;

import com.belrazo.fragment.AddDeviceFragment;
import com.belrazo.fragment.ApWiFiFragment;
import com.module.wdb80.R;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    @Test
    public void addOnTheHomeOpensTheSetupChoiceAndApModeOpensTheAccessPointStep() throws Exception {
        MainActivity home = Wdb80Steps.openHome(1).get();
        home.findViewById(R.id.addDeviceBtn_iv).performClick();
        AddDeviceActivity add = UserSteps.next(AddDeviceActivity.class, 5000);
        // Fragment transactions run on the main looper, so it is idled before each check.
        ShadowLooper.idleMainLooper();
        assertTrue(add.getSupportFragmentManager().findFragmentById(R.id.addDeviceMain_frame) instanceof AddDeviceFragment);
        add.findViewById(R.id.apModeConfig_ll).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.getSupportFragmentManager().findFragmentById(R.id.addDeviceMain_frame) instanceof ApWiFiFragment);
    }
}
