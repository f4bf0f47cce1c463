package com.selnevik.k1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.data.CGI;
import com.base.data.PubReq;
import com.base.database.Account;
import com.base.database.DateUtils;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.mvpbase.contract.onGetDevicesCallBack;
import com.selnevik.Launcher;
import com.selnevik.MainApplication;
import com.selnevik.StandIns;
import com.selnevik.SystemUtility;
import com.selnevik.activity.K1MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.Devices;

/**
 * Test helper (not a test): opens the demo user's K1 hub home as the device list does, after the
 * program's own sign-in (PubReq: cloud login, device list, StartLogin connecting each device over MQTT).
 */
final class K1Hub {
    static final String GID = "0100A1B2C3D4";
    static final String EMAIL = "demo@example.com";
    static final String PASSWORD = "Demo1234";

    private K1Hub() {
    }

    /** Signs in and opens K1MainActivity on the hub; the intent carries the given extras. */
    static ActivityController<K1MainActivity> open(Intent intent) throws Exception {
        return open(EMAIL, PASSWORD, GID, intent);
    }

    /** Signs in as this user and opens K1MainActivity on this hub of theirs (own or shared). */
    static ActivityController<K1MainActivity> open(String email, String password, String gid, Intent intent) throws Exception {
        StandIns.start();
        Activity login = Launcher.open();
        MainApplication app = (MainApplication) login.getApplication();
        // the service the application starts (MainApplication.onActivityStarted), created as the system would
        // (one instance, however often it was started, as on a device)
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<PushMsgService> push = null;
        int startId = 0;
        while (service != null) {
            if (PushMsgService.class.getName().equals(service.getComponent().getClassName())) {
                if (push == null) push = Robolectric.buildService(PushMsgService.class, service).create();
                push.withIntent(service).startCommand(0, ++startId);
            }
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // the application asked the cloud for its addresses before the stand-ins ran (test set-up): ask
        // again, as LoginActivity does on status 465
        SystemUtility.doDownloadUacToken(app, false);
        waitFor(() -> CGI.INSTANCE.getUAC_IP() != null && CGI.INSTANCE.getLOGIN_TOKEN() != null, 10000, "uac address");
        // what LoginActivity keeps on signing in
        app.getCache().setUsername(email);
        app.getCache().setPassword(password);
        SystemUy.isLogout = false;
        final boolean[] done = new boolean[2];
        PubReq.INSTANCE.startLogin(email, password, new onGetDevicesCallBack() {
            @Override
            public void onSuccess(String data) {
                done[0] = true;
            }

            @Override
            public void onFail(String error) {
                done[1] = true;
                System.out.println("K1Hub sign-in failed: " + error);
            }
        });
        waitFor(() -> done[0] || done[1], 10000, "sign-in");
        if (done[1]) throw new AssertionError("sign-in failed");
        SystemUtility.AMToken = app.getCache().getAMToken();
        waitFor(() -> {
            Account a = MainApplication.AccountManager.getAccount(gid);
            return a != null && a.getOnline() == 1;
        }, 10000, "hub online");
        // DevicesAdapter, arrow of the hub's row
        Account ac = MainApplication.AccountManager.getAccount(gid);
        app.setAccount(ac);
        app.getCache().setGid(gid);
        if (!DateUtils.myChecAuthDate(ac) || ac.getOnline() != 1) throw new AssertionError("hub not openable");
        intent.setClass(app, K1MainActivity.class);
        // frames come every 16 ms of the clock, as on a device (the home pulses for as long as it is shown)
        ShadowChoreographer.setPaused(true);
        ActivityController<K1MainActivity> c = Robolectric.buildActivity(K1MainActivity.class, intent).setup();
        idle(300);
        return c;
    }

    static ActivityController<K1MainActivity> open() throws Exception {
        return open(new Intent());
    }

    /** Runs posted work (and 50 ms of delayed work) and lets the network answer, until ok or the time is up. */
    static void waitFor(BooleanSupplier ok, long millis, String what) throws Exception {
        long end = System.currentTimeMillis() + 3 * millis; // room for a busy machine
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (ok.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(30);
        }
    }

    /** Lets the app and the stand-ins work for about this long. */
    static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The actions of the hub commands received so far. */
    static List<String> actions() {
        List<String> out = new ArrayList<>();
        for (String s : Devices.received(GID)) {
            try {
                out.add(new JSONObject(s).getJSONObject("message").getJSONObject("request").getString("action"));
            } catch (Exception e) {
                out.add("?");
            }
        }
        return out;
    }

    /** Waits for the hub to receive a command with this action; returns its request. */
    static JSONObject request(String action) throws Exception {
        waitFor(() -> Devices.lastRequest(GID, action) != null, 5000, "hub command " + action);
        return new JSONObject(Devices.lastRequest(GID, action));
    }

    /** Opens the home's title menu and taps one of its entries. */
    static void menu(Activity a, int item) throws Exception {
        a.findViewById(com.selnevik.selnevik.R.id.action_right_right_image).performClick();
        idle(100);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle(100);
    }

    /** The fragment shown on top of content_frame. */
    static Fragment top(FragmentActivity a) {
        Fragment top = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) top = f;
        }
        return top;
    }

    /** Every shown text under the view. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
