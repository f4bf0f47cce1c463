package com.selnevik.db20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.base.database.Account;
import com.base.jninative.MemoryCache;
import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.activity.DB20MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.device.Devices;

/** What the DB20 tests share: signing in and opening the doorbell as the device list's arrow does. */
public final class Db20Steps {
    public static final String GID = "0104A1B2C3D6";
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "Demo1234";

    private Db20Steps() {
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs in and waits until the doorbell shows online in the account list. */
    public static Account signIn(String email, String password) throws Exception {
        // the memory cache outlives a test in this JVM; a new process starts without the device's state
        MemoryCache.getInstance().set(GID + "ssid", null);
        // so is the account list (a static): a new process starts without both
        com.base.database.SelnevikManager.getAccountManager().clear();
        UserSteps.openAndSignIn(email, password);
        UserSteps.waitFor("doorbell online", 30000, () -> {
            Account a = MainApplication.AccountManager.getAccount(GID);
            return a != null && a.getOnline() == 1;
        });
        try {
            UserSteps.waitFor("doorbell state", 5000, () -> !MemoryCache.getInstance().get(GID + "ssid").isEmpty());
        } catch (AssertionError e) {
            // the report it sent on the app's subscription came before the app listened: it sends it again
            Devices.report(GID);
            UserSteps.waitFor("doorbell state", 15000, () -> !MemoryCache.getInstance().get(GID + "ssid").isEmpty());
        }
        return MainApplication.AccountManager.getAccount(GID);
    }

    /** DevicesAdapter's next arrow: account and gid set, DB20MainActivity with extra "gid". */
    public static ActivityController<DB20MainActivity> open(Account ac) {
        app().setAccount(ac);
        app().getCache().setGid(ac.getGid());
        Intent intent = new Intent(app(), DB20MainActivity.class);
        intent.putExtra("gid", ac.getGid());
        ActivityController<DB20MainActivity> c = Robolectric.buildActivity(DB20MainActivity.class, intent).setup();
        idle(300);
        return c;
    }

    public static ActivityController<DB20MainActivity> signInAndOpen() throws Exception {
        return open(signIn(EMAIL, PASSWORD));
    }

    /**
     * The visitor presses the doorbell (again, as a visitor would, while the app's link to the
     * broker is still being set up); returns the call screen's intent the app started.
     */
    public static Intent ring() throws Exception {
        for (int i = 0; ; i++) {
            Devices.alarm(GID, "35");
            try {
                return UserSteps.started(com.selnevik.db20.activity.DB20CallActivity.class, 3000);
            } catch (AssertionError e) {
                if (i == 3) throw e;
            }
        }
    }

    /** Runs the main looper's work due within ms of app time (and lets other threads run meanwhile). */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(String what, long ms, java.util.function.BooleanSupplier ok) {
        UserSteps.waitFor(what, ms, ok);
    }
}
