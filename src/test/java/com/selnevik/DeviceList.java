package com.selnevik;

import static com.selnevik.UserSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.widget.ListAdapter;

import com.base.database.Account;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.selnevik.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Signing in to the device list and reading its rows, for the list, push and sharing tests. */
public final class DeviceList {
    public static final String HUB = "0100A1B2C3D4";
    public static final String CAMERA = "0102A1B2C3D5";
    public static final String DOORBELL = "0104A1B2C3D6";

    /** The sign-in screen LoginActivity and the device list it opened, last signIn. */
    public static android.app.Activity login;
    public static ActivityController<MainActivity> main;

    private DeviceList() {
    }

    /** Signs in and waits until the list holds count rows and onlineGid is online. */
    public static MainActivity signIn(String email, String password, int count, String onlineGid) throws Exception {
        login = UserSteps.openAndSignIn(email, password);
        main = Robolectric.buildActivity(MainActivity.class, UserSteps.started(MainActivity.class, 15000)).setup();
        SwipeMenuListView list = main.get().findViewById(R.id.devices_ptflv);
        waitFor("the device list", 15000, () -> list.getAdapter() != null
                && list.getAdapter().getCount() == count && (onlineGid == null || online(onlineGid)));
        return main.get();
    }

    /** The adapter row of a device, bound as the list binds it; null when not listed. */
    public static View row(MainActivity activity, String gid) {
        SwipeMenuListView list = activity.findViewById(R.id.devices_ptflv);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (gid.equals(((Account) adapter.getItem(i)).getGid())) {
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    public static boolean online(String gid) {
        Account a = MainApplication.AccountManager.getAccount(gid);
        return a != null && a.getOnline() == 1;
    }

    /** What the system reports of the app's process: in the foreground or not. */
    public static void foreground(boolean inFront) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo p =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        p.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(p));
    }
}
