package com.belrazo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selnevik.DeviceList;
import com.selnevik.StandIns;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;
import com.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.AlarmEvent;
import standin.cloud.CloudServer;
import standin.device.Devices;

/** What the WDB80 tests share: a doorbell on the demo account, signing in and opening its home. */
public final class Wdb80Steps {
    public static final String GID = "010dA1B2C3D7";
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "Demo1234";
    public static final String NAME = "Front door";

    private Wdb80Steps() {
    }

    /** The doorbell bound to the demo account and playing; events rings, oldest first, a minute apart. */
    public static CloudServer addDoorbell(int events) throws Exception {
        CloudServer cloud = StandIns.start();
        cloud.addDevice(EMAIL, GID, NAME);
        Devices.add(GID);
        long now = System.currentTimeMillis() / 1000;
        for (int i = events; i > 0; i--) {
            cloud.storage().addAlarm(GID, "35", now - i * 60L);
        }
        return cloud;
    }

    /** Signs in and taps the doorbell row's arrow in the device list (DevicesAdapter nextDevice_iv). */
    public static Intent tapDoorbell() throws Exception {
        com.selnevik.activity.MainActivity list = DeviceList.signIn(EMAIL, PASSWORD, 4, GID);
        View row = DeviceList.row(list, GID);
        row.findViewById(R.id.nextDevice_btn).performClick();
        return UserSteps.started(MainActivity.class, 5000);
    }

    /** The doorbell home, opened from the device list, once its history shows its first page. */
    public static ActivityController<MainActivity> openHome(int events) throws Exception {
        addDoorbell(events);
        int rows = Math.min(10, CloudServer.get().storage().alarms(GID).size());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, tapDoorbell()).setup();
        UserSteps.waitFor(rows + " history rows", 10000, () -> rows(c.get()) == rows);
        return c;
    }

    public static ListView list(MainActivity a) {
        return ((PullToRefreshListView) a.findViewById(com.module.wdb80.R.id.PullToRefresh_lv)).getRefreshableView();
    }

    /** The event rows the history list shows (without the pull headers). */
    public static int rows(MainActivity a) {
        ListView lv = list(a);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The doorbell's events in the cloud, newest first. */
    public static java.util.List<AlarmEvent> events() {
        java.util.List<AlarmEvent> all = CloudServer.get().storage().alarms(GID);
        java.util.Collections.reverse(all);
        return all;
    }
}
