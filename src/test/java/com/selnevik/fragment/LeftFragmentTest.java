package com.selnevik.fragment;

import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest {

    @Test
    public void logOutFromTheSideMenu() throws Exception {
        CloudServer cloud = UserSteps.cloud(false);
        MainActivity main = UserSteps.signIn("demo@example.com", "Demo1234");
        waitFor("device list avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        waitFor("side menu", 5000, () -> main.findViewById(R.id.tvLogout) != null);

        main.findViewById(R.id.tvLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_ok).performClick();

        assertTrue(main.isFinishing());
        assertNull(MainApplication.mApp.getCache().getPassword());
        waitFor("logout request", 10000, () -> cloud.requests().stream().anyMatch(r -> r.contains("/uac/SET/logout/")));
    }
}
