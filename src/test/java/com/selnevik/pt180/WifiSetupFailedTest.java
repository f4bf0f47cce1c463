package com.selnevik.pt180;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.selnevik.pt180.fragment.WifiConnectionFailedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The camera refuses the home network's password: the setup ends in the failure screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupFailedTest extends ApSetup {

    @Test
    public void aWrongPasswordEndsInTheFailureScreen() throws Exception {
        join("wrong");
        Pt180Screens.advance(() -> shown() instanceof WifiConnectionFailedFragment, 70, 90000);
        assertNull(CloudServer.get().account("demo@example.com").device(NEW_CAM));
        assertFalse(cameraOnline());
    }
}
