package com.selnevik.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.base.database.Account;
import com.selnevik.MainApplication;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Opens the device screens the widget tests need: signed in as the demo owner, the device picked as the list row does. */
final class Hosts {
    static final String HUB = "0100A1B2C3D4";
    static final String CAM = "0102A1B2C3D5";
    static final String BELL = "0104A1B2C3D6";

    private Hosts() {
    }

    /** Signs in, waits for the device to show online, makes it the current one and opens its screen. */
    static <T extends Activity> T openDevice(String gid, Class<T> host) throws Exception {
        signIn();
        UserSteps.waitFor(gid + " online", 30000, () -> {
            Account a = MainApplication.AccountManager.getAccount(gid);
            return a != null && a.getOnline() == 1;
        });
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.setAccount(MainApplication.AccountManager.getAccount(gid));
        app.getCache().setGid(gid);
        T activity = Robolectric.buildActivity(host, new Intent(app, host)).setup().get();
        idle(300);
        return activity;
    }

    /**
     * Signs in as the demo owner and opens the device list. The installed app has a version name
     * (the manifest here gives none), which the device list puts in its requests.
     */
    static com.selnevik.activity.MainActivity signIn() throws Exception {
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (info.versionName == null) {
            info.versionName = "1.0";
        }
        // Frames wait for the clock (16 ms each), so the screens' endless spinners let idling end.
        ShadowChoreographer.setPaused(true);
        return UserSteps.signIn("demo@example.com", "Demo1234");
    }

    /** Puts the fragment over the host's content, kept on the back stack, as the screens' menus do. */
    static <F extends Fragment> F show(FragmentActivity host, F fragment) {
        return show(host, R.id.content_frame, fragment);
    }

    static <F extends Fragment> F show(FragmentActivity host, int container, F fragment) {
        host.getSupportFragmentManager().beginTransaction()
                .replace(container, fragment).addToBackStack(null).commit();
        idle(300);
        return fragment;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits until the hub has had no command for a second (the screen's opening requests are done); returns the count. */
    static int quietHub() {
        return quiet(() -> standin.device.Devices.received(HUB).size());
    }

    /** Waits until the count has not changed for a second; returns it. */
    static int quiet(java.util.function.IntSupplier count) {
        final int[] last = {-1};
        final long[] since = {0};
        UserSteps.waitFor("quiet", 15000, () -> {
            int n = count.getAsInt();
            if (n != last[0]) {
                last[0] = n;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });
        return last[0];
    }

    /** Waits until the device received a command with this action after the given count of commands. */
    static String waitForCommand(String gid, String action, int after) {
        final String[] found = new String[1];
        UserSteps.waitFor(action + " at " + gid, 10000, () -> {
            java.util.List<String> all = standin.device.Devices.received(gid);
            for (int i = after; i < all.size(); i++) {
                if (all.get(i).contains("\"" + action + "\"")) {
                    found[0] = standin.device.Devices.lastRequest(gid, action);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
