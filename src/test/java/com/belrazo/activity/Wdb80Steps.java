package com.belrazo.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.mvp.mode.HistoryCloudBean;
import com.selnevik.DeviceList;
import com.selnevik.StandIns;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;
import com.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.AlarmEvent;
import standin.cloud.CloudServer;
import standin.device.Devices;

import java.time.Duration;

/** What the WDB80 tests share: a doorbell on the demo account, signing in and opening its home. */
public final class Wdb80Steps {
    public static final String GID = "010dA1B2C3D7";
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "Demo1234";
    public static final String NAME = "Front door";

    private Wdb80Steps() {
    }

    /** A fresh cloud with the doorbell bound to the demo account and playing; events rings, oldest first, a minute apart. */
    public static CloudServer addDoorbell(int events) throws Exception {
        StandIns.start();
        CloudServer cloud = StandIns.restartCloud();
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

    /** The laid-out row that shows the nth event of the list (0 = the top one), found as the user sees it. */
    public static View row(MainActivity a, int nth) {
        ListView lv = list(a);
        settle();
        for (int c = 0; c < lv.getChildCount(); c++) {
            int position = lv.getFirstVisiblePosition() + c;
            if (lv.getItemAtPosition(position) instanceof HistoryCloudBean.RowsBean && nth-- == 0) {
                return lv.getChildAt(c);
            }
        }
        throw new AssertionError("row not shown");
    }

    /** A finger swipes the history to its end, then pulls it up from its bottom edge. */
    public static void pullUp(MainActivity a) {
        PullToRefreshListView pull = a.findViewById(com.module.wdb80.R.id.PullToRefresh_lv);
        ListView lv = pull.getRefreshableView();
        for (int i = 0; i < 20 && lv.canScrollVertically(1); i++) {
            drag(pull, lv.getHeight() - 5, 5);
            settle();
        }
        drag(pull, pull.getHeight() - 5, pull.getHeight() - 605);
        settle();
    }

    /** A finger pulls the history down from its top edge; the main looper is not run, so no reply is taken yet. */
    public static void pullDown(MainActivity a) {
        drag(a.findViewById(com.module.wdb80.R.id.PullToRefresh_lv), 5, 605);
    }

    private static void drag(View v, float y0, float y1) {
        float x = v.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(v, down, down, MotionEvent.ACTION_DOWN, x, y0);
        for (int i = 1; i <= 10; i++) {
            touch(v, down, down + i * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10);
        }
        touch(v, down, down + 1000, MotionEvent.ACTION_UP, x, y1);
    }

    private static void touch(View v, long downTime, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lets posted work run and the next frames lay the list out. */
    private static void settle() {
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The doorbell's events in the cloud, newest first. */
    public static java.util.List<AlarmEvent> events() {
        java.util.List<AlarmEvent> all = CloudServer.get().storage().alarms(GID);
        java.util.Collections.reverse(all);
        return all;
    }
}
