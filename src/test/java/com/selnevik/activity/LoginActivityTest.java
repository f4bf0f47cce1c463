/*
 * Robolectric tests of the sign-in screen. Each drives the app's own launcher activity against the
 * local CloudServer, then checks three things: what the screen shows, which activity the app
 * starts next, and which requests reached the server. Most tests call UserSteps.cloud before
 * Launcher.open, because signing in needs the service addresses that call fetches.
 * UserSteps.startServices then runs the push service the app asked the system to start. Tests that
 * add accounts pass true, which restarts the server from the state file, so their accounts are not
 * seen by later tests. Results are read from toasts, view visibility, the started-activity queue
 * and the server's request log.
 */
package com.selnevik.activity;

import static com.selnevik.UserSteps.started;
import static com.selnevik.UserSteps.type;
import static com.selnevik.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.base.mqttServer.PushMsgService;

import com.selnevik.Launcher;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * True only for VISIBLE, so both INVISIBLE and GONE read as hidden. An id missing from the
     * layout gives a null view and the test fails with a NullPointerException.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launcherShowsTheSignInScreen() throws Exception {
        // Needs no server, since only the first screen is checked before any request.
        // Launcher.open still clears the event bus and MQTT clients left over from earlier tests
        // in the same JVM.
        Activity activity = Launcher.open();

        assertTrue(activity instanceof LoginActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_welcome_rl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signUp).getVisibility());
    }

    @Test
    public void signInWithEmailAndPasswordOpensTheDeviceList() throws Exception {
        // Passing false keeps the running server and its accounts; this test only reads the demo
        // account.
        CloudServer cloud = UserSteps.cloud(false);
        Activity login = Launcher.open();
        UserSteps.startServices();
        // The welcome panel's button swaps in the sign-in form: login_in_rl becomes visible and
        // login_welcome_rl hidden.
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(shown(login, R.id.login_in_rl));
        assertFalse(shown(login, R.id.login_welcome_rl));

        type(login, R.id.loginEditEmail, "demo@example.com");
        type(login, R.id.loginEditPass, "Demo1234");
        login.findViewById(R.id.loginBtnLogin).performClick();

        // UserSteps.started pumps the main looper while it drains the started-activity queue for
        // up to 15 s. That lets the server's sign-in reply be handled, and LoginActivity starts
        // MainActivity in the meantime.
        Intent main = started(MainActivity.class, 15000);
        assertEquals("login", main.getStringExtra("from"));
        assertEquals("demo@example.com", MainApplication.mApp.getCache().getUsername());
        // Each request log entry is one string, so the path and the email must both appear in the
        // same request.
        assertTrue(cloud.requests().stream().anyMatch(r -> r.contains("/uac/SET/userLogin/") && r.contains("demo@example.com")));
        assertNotNull(SystemUtility.AMToken);
    }

    @Test
    public void signInFormMistakesShowTheCodesMessages() throws Exception {
        // Passing true restarts the server because the test adds an account. Later tests then
        // start from the state file without it.
        CloudServer cloud = UserSteps.cloud(true);
        // addAccount returns the new account record, and clearing activated gives the
        // not-activated case checked last.
        cloud.addAccount("new@example.com", "New12345", "New").activated = false;
        Activity login = Launcher.open();
        UserSteps.startServices();
        login.findViewById(R.id.login_btn).performClick();

        // With both fields empty, the toast is compared right after the click with no waiting.
        // This check is therefore expected to happen in the app before anything is sent.
        login.findViewById(R.id.loginBtnLogin).performClick();
        assertEquals(text(R.string.selnevik_toast_qingshuruyouxiang), toast());

        // This address has no dot after the at sign. Its toast is also checked at once, with no
        // wait.
        type(login, R.id.loginEditEmail, "demo@example");
        type(login, R.id.loginEditPass, "Demo1234");
        login.findViewById(R.id.loginBtnLogin).performClick();
        assertEquals(text(R.string.selnevik_toast_youxianggeshibuzhengque), toast());

        // wrong password: the server's 401, its message, and the form again
        type(login, R.id.loginEditEmail, "demo@example.com");
        type(login, R.id.loginEditPass, "Wrong999");
        login.findViewById(R.id.loginBtnLogin).performClick();
        // The server's answer arrives later, so the toast is polled. Comparing against the string
        // resource keeps the check true in any language.
        waitFor("wrong password message", 10000, () -> text(R.string.selnevik_toast_status_unauthorized).equals(toast()));
        assertTrue(shown(login, R.id.login_in_rl));

        // no such account (462): its message and the welcome panel
        type(login, R.id.loginEditEmail, "nobody@example.com");
        type(login, R.id.loginEditPass, "Nobody123");
        login.findViewById(R.id.loginBtnLogin).performClick();
        waitFor("not registered message", 10000, () -> text(R.string.selnevik_toast_zhanghaoweizhuce).equals(toast()));

        // not activated (466)
        type(login, R.id.loginEditEmail, "new@example.com");
        type(login, R.id.loginEditPass, "New12345");
        login.findViewById(R.id.loginBtnLogin).performClick();
        waitFor("not activated message", 10000, () -> text(R.string.selnevik_toast_status_accounterror).equals(toast()));
        // None of the failed sign-ins may reach the device list request, so a wrongly accepted
        // login would show up here.
        assertFalse(cloud.requests().stream().anyMatch(r -> r.contains("/listDevice/")));
    }

    @Test
    public void staleLoginTokenIsRenewedAndTheSignInGoesOn() throws Exception {
        CloudServer cloud = UserSteps.cloud(false);
        Activity login = Launcher.open();
        UserSteps.startServices();
        // The login token is set to "stale" before signing in. The checks below expect it to
        // appear in a request path, a userReg GET to follow, and a different token to be held once
        // MainActivity starts.
        SystemUtility.LOGIN_AMToken = "stale";
        login.findViewById(R.id.login_btn).performClick();
        type(login, R.id.loginEditEmail, "demo@example.com");
        type(login, R.id.loginEditPass, "Demo1234");
        login.findViewById(R.id.loginBtnLogin).performClick();

        started(MainActivity.class, 15000);
        assertTrue(cloud.requests().stream().anyMatch(r -> r.contains("/stale/")));
        assertTrue(cloud.requests().stream().anyMatch(r -> r.contains("/uib/GET/userReg/")));
        assertFalse(SystemUtility.LOGIN_AMToken.equals("stale"));
    }

    @Test
    public void rememberedUserIsSignedInAtStart() throws Exception {
        CloudServer cloud = UserSteps.cloud(false);
        // Username, password and the remember flag are stored before the launcher opens. No button
        // is clicked, so the login request seen later can only come from the app signing in by
        // itself at start.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getCache().setUsername("demo@example.com");
        app.getCache().setPassword("Demo1234");
        app.getCache().setRemember(true);

        Launcher.open();
        UserSteps.startServices();

        Intent main = started(MainActivity.class, 15000);
        assertEquals("login", main.getStringExtra("from"));
        assertTrue(cloud.requests().stream().anyMatch(r -> r.contains("/uac/SET/userLogin/") && r.contains("demo@example.com")));
    }

    @Test
    public void firstSignInAsksToAcceptThePrivacyPolicy() throws Exception {
        CloudServer cloud = UserSteps.cloud(true);
        // The new account's policy flag starts false, which sends the sign-in to
        // SeviceTermsActivity instead of the device list.
        cloud.addAccount("fresh@example.com", "Fresh123", "Fresh").privacyAccepted = false;
        UserSteps.openAndSignIn("fresh@example.com", "Fresh123");

        Intent terms = started(SeviceTermsActivity.class, 15000);
        assertEquals("0", terms.getStringExtra("isService"));
        // The terms page is built from the intent the app started, as the system would, so that
        // its buttons can be clicked.
        Activity page = Robolectric.buildActivity(SeviceTermsActivity.class, terms).setup().get();
        assertTrue(shown(page, R.id.accept_tv));
        assertTrue(shown(page, R.id.Decline_tv));
        // Decline first: a reminder; "noted" leaves the user on the page
        page.findViewById(R.id.Decline_tv).performClick();
        assertTrue(UserSteps.dialogText().contains(text(R.string.selnevik_reminder_before_use)));
        // Closing the reminder after Decline must leave the page open. Only Accept moves on.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.accept_tv).performClick();

        Intent main = started(MainActivity.class, 10000);
        assertEquals("login", main.getStringExtra("from"));
        // The server's own account record must now show the acceptance, not only the app.
        assertTrue(cloud.account("fresh@example.com").privacyAccepted);
    }

    @Test
    public void backTwiceQuitsTheApp() throws Exception {
        Activity login = Launcher.open();
        // The current security manager is saved and put back in finally. Otherwise every later
        // test in this JVM would keep the one that blocks exit.
        SecurityManager before = System.getSecurityManager();
        final int[] exits = {0};
        // Both checkPermission overrides allow everything, so that only checkExit acts. checkExit
        // counts the call and throws, and the throw stops System.exit from ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits[0]++;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The first Back press must not quit. The count stays 0.
            login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(0, exits[0]);
            try {
                login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } catch (SecurityException expected) {
                // the app's System.exit(0), stopped here so the test JVM lives on
            }
        } finally {
            System.setSecurityManager(before);
        }
        // Exactly one exit call. Quitting is also expected to store "0" as the cached exit value
        // and to stop PushMsgService, which the stopped-service queue reports.
        assertEquals(1, exits[0]);
        assertEquals("0", MainApplication.mApp.getCache().getExit());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PushMsgService.class.getName(), stopped.getComponent().getClassName());
    }
}
