/*
 * Exercises two side-menu paths after a sign-in against the local CloudServer. The first logs out
 * through the confirm dialog and checks that the activity finishes, the cached password is cleared
 * and the server records a logout request. The second taps the cloud entry, then leaves the menu
 * before the cloud login it sends is answered. It checks that the late answer leaves the device
 * list showing and starts no CloudActivity.
 */
package com.selnevik.fragment;

import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.cloud.activity.CloudActivity;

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
        // The logout tap is expected to show its confirm dialog at once, so the latest dialog is
        // read without a wait.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_ok).performClick();

        assertTrue(main.isFinishing());
        assertNull(MainApplication.mApp.getCache().getPassword());
        // The server keeps requests as strings; the logout is matched by its path and polled for,
        // as it need not be recorded by the time the activity finishes.
        waitFor("logout request", 10000, () -> cloud.requests().stream().anyMatch(r -> r.contains("/uac/SET/logout/")));
    }

    @Test
    public void aCloudLoginAnsweredAfterTheMenuClosedOpensNoCloudScreen() throws Exception {
        CloudServer cloud = UserSteps.cloud(false);
        // Counts only requests to the login path, so the menu tap's own login can be told apart
        // from those made at sign-in.
        java.util.function.LongSupplier logins = () -> cloud.requests().stream().filter(r -> r.startsWith("POST /login")).count();
        MainActivity main = UserSteps.signIn("demo@example.com", "Demo1234");
        waitFor("device list avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        waitFor("side menu", 5000, () -> main.findViewById(R.id.tvSelnevikCloud) != null);
        long answered = System.currentTimeMillis() + 1500; // the cloud logins of the sign-in
        // Waits at least 1.5 s and until the flag reads "1", so the sign-in logins have been
        // answered before the flag is reset on the next line.
        waitFor("cloud login at sign-in", 10000, () -> System.currentTimeMillis() > answered
                && "1".equals(MainApplication.mApp.getMemoryCache().get("Cloud_isLogin")));
        MainApplication.mApp.getMemoryCache().set("Cloud_isLogin", "0"); // as after a failed one
        // With this count taken, before + 1 below means exactly one new login: the one the menu
        // tap sends.
        long before = logins.getAsLong();

        main.findViewById(R.id.tvSelnevikCloud).performClick();
        main.findViewById(R.id.black_left).performClick(); // back before the cloud answers
        // Waits until that login is counted and answered (flag back to "1") after the menu was
        // closed, so any screen the answer would open has had its chance before the checks.
        waitFor("the menu's cloud login", 10000, () -> logins.getAsLong() == before + 1
                && "1".equals(MainApplication.mApp.getMemoryCache().get("Cloud_isLogin")));
        assertTrue(main.findViewById(R.id.devicesHead_riv).isShown());
        // Drains all started activities; none of them may be CloudActivity.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(CloudActivity.class.getName(), i.getComponent().getClassName());
        }
    }
}
