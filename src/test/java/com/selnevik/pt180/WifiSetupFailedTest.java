package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.selnevik.pt180.fragment.SetupWiFiFragment;
import com.selnevik.pt180.fragment.WifiConnectionFailedFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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

    private void failed() throws Exception {
        join("wrong");
        Pt180Screens.advance(() -> shown() instanceof WifiConnectionFailedFragment, 70, 90000);
    }

    /** The help picture's dialog offers Retry: the setup starts again at the camera's network step. */
    @Test
    public void retryStartsTheSetupAgain() throws Exception {
        failed();
        Pt180Screens.click(a, R.id.ImageView11_2);
        Dialog d = ShadowDialog.getLatestDialog();
        Button retry = d.findViewById(R.id.ap_dialog_ok);
        assertEquals(a.getString(com.module.base.R.string.pt180_process_step_retry), retry.getText().toString());
        retry.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertTrue(shown() instanceof SetupWiFiFragment);
        // the phone is still on the camera's network: the step to go on with it is shown
        Pt180Screens.waitFor(() -> a.findViewById(R.id.btn_pro_next_4).isShown(), 5000);
        assertFalse(a.isFinishing());
    }

    /** The failure screen's back arrow leaves the setup. */
    @Test
    public void backLeavesTheSetup() throws Exception {
        failed();
        Pt180Screens.click(a, R.id.setwiffailed_back);
        assertTrue(a.isFinishing());
    }

    /** Turning the phone on the failure screen re-creates it, with the same picture. */
    @Test
    public void theFailureScreenIsRestoredAfterARotation() throws Exception {
        failed();
        int second = a.findViewById(R.id.setwiffailed_2).getVisibility();
        a = setup.recreate().get();
        Pt180Screens.idle(300);
        a.onBackPressed(); // the activity opened the setup anew on top of it
        Pt180Screens.idle(300);
        assertTrue(shown() instanceof WifiConnectionFailedFragment);
        assertEquals(second, a.findViewById(R.id.setwiffailed_2).getVisibility());
    }
}
