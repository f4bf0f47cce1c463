package com.selnevik.pt180;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.base.database.Account;
import com.selnevik.Launcher;
import com.selnevik.MainApplication;
import com.selnevik.StandIns;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.db20.bean.AlbumRecord;
import com.base.mqttServer.PushMsgService;
import com.selnevik.selnevik.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the PT180 tests: sign in, then open the camera as the device list row does. */
final class Pt180Screens {
    static final String CAM = "0102A1B2C3D5";

    private Pt180Screens() {
    }

    /** Signs in as the demo owner and opens the PT180H camera screen (DevicesAdapter nextDevice_iv). */
    static ActivityController<PT180MainActivity> openCamera(String email, String password) throws Exception {
        MainApplication app = signIn(email, password);
        Account ac = MainApplication.AccountManager.getAccount(CAM);
        app.setAccount(ac);
        app.getCache().setGid(CAM);
        ActivityController<PT180MainActivity> c = Robolectric.buildActivity(PT180MainActivity.class,
                new Intent(app, PT180MainActivity.class)).setup();
        idle(300);
        return c;
    }

    /** Signs in through the sign-in screen and waits until the camera's account is online. */
    static MainApplication signIn(String email, String password) throws Exception {
        StandIns.start();
        Activity login = Launcher.open();
        login.findViewById(R.id.login_btn).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.loginEditEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginEditPass)).setText(password);
        login.findViewById(R.id.loginBtnLogin).performClick();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> {
            systemStarts(app);
            Account a = MainApplication.AccountManager.getAccount(CAM);
            return a != null && a.getOnline() == 1;
        }, 15000);
        assertNotNull(MainApplication.AccountManager.getAccount(CAM));
        return app;
    }

    /** What the system does for the app: starts the push service the sign-in asks for. */
    static void systemStarts(MainApplication app) {
        Intent s;
        while ((s = shadowOf(app).getNextStartedService()) != null) {
            if (s.getComponent() != null
                    && s.getComponent().getClassName().equals(PushMsgService.class.getName())) {
                Robolectric.buildService(PushMsgService.class, s).create().startCommand(0, 1);
            }
        }
    }

    static void waitFor(BooleanSupplier ok, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (ok.getAsBoolean()) return;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        if (!ok.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lets up to fakeSeconds of the app's clock pass, a second at a time, until ok holds. */
    static void advance(BooleanSupplier ok, int fakeSeconds, long realMs) throws InterruptedException {
        long end = System.currentTimeMillis() + realMs;
        for (int i = 0; i < fakeSeconds && System.currentTimeMillis() < end; i++) {
            for (int j = 0; j < 10; j++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50); // the stand-ins' replies take real time
            }
            if (ok.getAsBoolean()) return;
        }
        if (!ok.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lets ms of the app's clock pass, 50 ms at a time, with a little real time for the stand-ins. */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The live screen's title menu, then one of its entries (image_history, image_replay, image_setting). */
    static void menu(Activity a, int entry) throws InterruptedException {
        click(a, com.module.cloud.R.id.action_right_right_image);
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        idle(300);
    }

    /** The content view of the latest popup window (pickers). */
    static View popup() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static View click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        ShadowLooper.idleMainLooper();
        return v;
    }

    /** The names of the stills in the album folder whose names start with prefix. */
    static List<String> files(File dir, String prefix) {
        String[] n = dir.list((d, f) -> f.startsWith(prefix) && f.endsWith(".png"));
        return new ArrayList<>(Arrays.asList(n == null ? new String[0] : n));
    }

    /** The album row of that file, or -1. */
    static int row(ListView list, String fileName) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof AlbumRecord && ((AlbumRecord) o).getFilePath().endsWith(fileName)) return i;
        }
        return -1;
    }
}
