/*
 * Covers the prompts the DB20 doorbell screen shows after sign-in. Returning from the background
 * brings a credential prompt, where cancelling signs out and a correct answer keeps the screen
 * open. A missing overlay right leads to a dialog that opens the system's overlay settings page. A
 * remote logout shows a notice whose button returns to sign-in. Each test first signs in and opens
 * the doorbell through Db20Steps.
 */
package com.selnevik.db20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.selnevik.DeviceList;
import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DB20MainActivityPromptsTest {

    @Test
    public void cancellingTheCredentialPromptLogsOutToTheSignIn() throws Exception {
        ActivityController<DB20MainActivity> c = Db20Steps.signInAndOpen();
        // The prompt intent returned on coming back from the background is handed to the shared
        // check that cancelling it signs out.
        UserSteps.cancelSignsOut(c, UserSteps.backFromTheBackground(c));
    }

    @Test
    public void theRightCredentialKeepsTheDoorbellOpen() throws Exception {
        ActivityController<DB20MainActivity> c = Db20Steps.signInAndOpen();
        Intent prompt = UserSteps.backFromTheBackground(c);

        // The prompt's activity result is delivered as RESULT_OK, as if the right credential had
        // been entered.
        shadowOf(c.get()).receiveResult(prompt, Activity.RESULT_OK, null);
        // After a good answer the isImportance flag must be cleared and the screen must stay open.
        assertFalse(MainApplication.isImportance);
        assertFalse(c.get().isFinishing());
        // The cached password must still equal the one used to sign in.
        assertEquals(Db20Steps.PASSWORD, Db20Steps.app().getCache().getPassword());
    }

    /** Without the right to draw over other apps, the doorbell asks for it and opens the system page. */
    @Test
    public void withoutTheOverlayRightTheDoorbellSendsToItsSettingsPage() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        // The overlay request is the latest dialog right after opening.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.selnevik_open_permission),
                ((android.widget.TextView) ask.findViewById(com.selnevik.selnevik.R.id.remind_text)).getText().toString());
        ask.findViewById(com.selnevik.selnevik.R.id.custom_dialog_ok).performClick();
        // The settings page is started for a result, so it is read from the activity's next
        // started-for-result intent.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The page is aimed at this app through a package: URI built from its package name.
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        assertFalse(ask.isShowing());
    }

    /** The account is logged out from elsewhere while the doorbell is open: notice, then sign-in. */
    @Test
    public void aRemoteLogoutShowsTheNoticeAndReturnsToSignIn() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        // The device list is marked as in the foreground before the logout message arrives.
        DeviceList.foreground(true);
        // A logout_acc message is sent to the account's user channel, as if signed out from
        // elsewhere.
        Devices.userMessage(Db20Steps.EMAIL, "{\"msg\":\"logout_acc\"}");
        // Only a showing dialog that has the CANCEL_1 button counts as the logout notice.
        Db20Steps.waitFor("logout notice", 8000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing()
                    && d.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1).performClick();
        // LoginActivity must start within 3 s of tapping the notice's button.
        assertNotNull(UserSteps.started(LoginActivity.class, 3000));
        assertTrue(a.isFinishing());
    }
}
