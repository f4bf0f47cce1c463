/*
 * Checks the app's credential check when the hub screen comes back from the background: cancelling
 * the prompt signs out, while a successful result keeps the activity open.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.K1MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** With the screen lock on and the app's lock setting on, coming back to the hub asks for the phone's credential. */
@RunWith(RobolectricTestRunner.class)
public class K1CredentialTest {

    @Test
    public void cancellingThePromptAfterTheBackgroundSignsOut() throws Exception {
        ActivityController<K1MainActivity> c = K1Hub.open();
        // backFromTheBackground yields the credential prompt's intent, and cancelSignsOut checks
        // what cancelling it does.
        UserSteps.cancelSignsOut(c, UserSteps.backFromTheBackground(c));
    }

    @Test
    public void theRightCredentialKeepsTheHubOpen() throws Exception {
        ActivityController<K1MainActivity> c = K1Hub.open();
        MainApplication app = (MainApplication) c.get().getApplication();
        Intent prompt = UserSteps.backFromTheBackground(c);

        // Delivers RESULT_OK for the prompt, as if the phone's credential was entered correctly.
        shadowOf(c.get()).receiveResult(prompt, Activity.RESULT_OK, null);
        // After a successful check the flag must be cleared, and the stored password must still be
        // the demo password.
        assertFalse(MainApplication.isImportance);
        assertFalse(c.get().isFinishing());
        assertEquals(K1Hub.PASSWORD, app.getCache().getPassword());
    }
}
