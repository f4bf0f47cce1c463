package com.selnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.base.mqttServer.PushMsgService;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/** Steps the account tests share: waiting for replies, the activity the app starts next, signing in. */
public final class UserSteps {
    private UserSteps() {
    }

    /** Lets up to fakeSeconds of the app's clock pass, a tenth at a time, with real time for the stand-ins. */
    public static void advance(String what, int fakeSeconds, BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(60000, fakeSeconds * 2000L);
        for (int i = 0; i < fakeSeconds * 10 && System.currentTimeMillis() < end; i++) {
            if (ok.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        for (long tail = System.currentTimeMillis() + 20000; !ok.getAsBoolean() && System.currentTimeMillis() < tail; ) {
            ShadowLooper.idleMainLooper(); // a slow reply: wait for it without moving the clock further
            Thread.sleep(50);
        }
        if (!ok.getAsBoolean()) throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets posted work run (50 ms of app time a round) until the condition holds, for at most ms. */
    public static void waitFor(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                java.util.List<String> log = CloudServer.get() == null ? null : CloudServer.get().requests();
                throw new AssertionError("timed out waiting for " + what + "; cloud got "
                        + (log == null ? "nothing" : log.subList(Math.max(0, log.size() - 8), log.size())));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The cloud stand-in running (anew when fresh), and the service addresses the app fetches at
     * its start (MainApplication) fetched from it, since the app may have started before it ran.
     */
    public static CloudServer cloud(boolean fresh) throws Exception {
        CloudServer cloud = fresh ? StandIns.restartCloud() : StandIns.start();
        StandIns.start();
        SystemUtility.AMuacIP = null;
        SystemUtility.doDownloadUacToken(RuntimeEnvironment.getApplication(), false);
        waitFor("service addresses", 10000, () -> SystemUtility.AMuacIP != null);
        return cloud;
    }

    /** Starts the push service the app asked the system to start. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (PushMsgService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(PushMsgService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The intent of the next activity of that type the app starts, or fails after ms. */
    public static Intent started(Class<? extends Activity> type, long ms) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + type.getSimpleName(), ms, () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next activity of that type the app starts, created and resumed as the system would. */
    public static <T extends Activity> T next(Class<T> type, long ms) {
        return Robolectric.buildActivity(type, started(type, ms)).setup().get();
    }

    /**
     * With the screen lock and the app's lock setting on, the device screen goes to the background and comes
     * back: the phone's credential prompt it asks for.
     */
    public static Intent backFromTheBackground(ActivityController<? extends Activity> c) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getCache().setTouch("1");
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(km).setIsKeyguardSecure(true);
        shadowOf(km).setIsDeviceSecure(true);
        DeviceList.foreground(false);
        c.pause().stop();
        assertTrue(MainApplication.isImportance);
        DeviceList.foreground(true);
        c.restart().resume();
        Intent prompt = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertTrue(prompt.getAction(), prompt.getAction().contains("CONFIRM_DEVICE_CREDENTIAL"));
        return prompt;
    }

    /** Cancelling the credential prompt: the sign-in opens, the password is forgotten, the cloud hears a logout. */
    public static void cancelSignsOut(ActivityController<? extends Activity> c, Intent prompt) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        int before = CloudServer.get().requests().size();
        shadowOf(c.get()).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        started(LoginActivity.class, 3000);
        assertEquals("", app.getCache().getPassword());
        assertFalse(MainApplication.isImportance);
        waitFor("logout", 5000, () -> CloudServer.get().requests().subList(before,
                CloudServer.get().requests().size()).stream().anyMatch(r -> r.contains("/uac/SET/logout/")));
    }

    /** All text the dialog shown last holds, or "" when none is showing. */
    public static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(android.view.View v, StringBuilder b) {
        if (v instanceof android.widget.TextView && v.isShown()) {
            b.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The launcher with the push service running; the sign-in form filled in and sent. */
    public static Activity openAndSignIn(String email, String password) throws Exception {
        cloud(false);
        Activity login = Launcher.open();
        startServices();
        ShadowLooper.idleMainLooper();
        login.findViewById(R.id.login_btn).performClick();
        type(login, R.id.loginEditEmail, email);
        type(login, R.id.loginEditPass, password);
        login.findViewById(R.id.loginBtnLogin).performClick();
        return login;
    }

    /** Signs in and opens the device list LoginActivity starts. */
    public static MainActivity signIn(String email, String password) throws Exception {
        openAndSignIn(email, password);
        return next(MainActivity.class, 15000);
    }
}
