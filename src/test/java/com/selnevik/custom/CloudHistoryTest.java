package com.selnevik.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.cloud.activity.CloudActivity;
import com.cloud.mvp.mode.CloudDeviceListBean;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;
import com.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** The cloud video history of the doorbell: com.view.pulltorefresh list and the com.view.Builder delete dialog. */
@RunWith(RobolectricTestRunner.class)
public class CloudHistoryTest {

    /** Side menu, cloud service, the doorbell's row: its history with the events the cloud holds. */
    private static CloudActivity openHistory() throws Exception {
        MainActivity main = Hosts.signIn();
        UserSteps.waitFor("avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        UserSteps.waitFor("side menu", 5000, () -> main.findViewById(R.id.tvSelnevikCloud) != null);
        main.findViewById(R.id.tvSelnevikCloud).performClick();
        CloudActivity cloud = UserSteps.next(CloudActivity.class, 10000);
        ListView devices = cloud.findViewById(R.id.lvCloudDevices);
        UserSteps.waitFor("cloud devices", 10000, () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        int row = -1;
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (Hosts.BELL.equals(((CloudDeviceListBean.DeviceListBean) devices.getAdapter().getItem(i)).getDeviceID())) {
                row = i;
            }
        }
        assertTrue("doorbell listed", row >= 0);
        devices.performItemClick(devices.getAdapter().getView(row, null, devices), row, row);
        UserSteps.waitFor("history rows", 10000, () -> {
            PullToRefreshListView list = cloud.findViewById(R.id.PullToRefresh_lv);
            return list != null && list.isShown()
                    && list.getRefreshableView().getCount() > list.getRefreshableView().getHeaderViewsCount();
        });
        return cloud;
    }

    @Test
    public void pullingTheHistoryDownAsksTheCloudForTheNewestEventsAgain() throws Exception {
        CloudActivity cloud = openHistory();
        PullToRefreshListView list = cloud.findViewById(R.id.PullToRefresh_lv);
        long before = Hosts.quiet(() -> (int) CloudServer.get().requests().stream()
                .filter(r -> r.contains("/alerm/flowPageList")).count());

        Gestures.pullDown(list);

        UserSteps.waitFor("history request", 10000,
                () -> CloudServer.get().requests().stream().filter(r -> r.contains("/alerm/flowPageList")).count() > before);
        UserSteps.waitFor("spinner stops", 5000, () -> !list.isRefreshing());
    }

    @Test
    public void deletingAllEventsAfterConfirmingRemovesThemFromTheCloud() throws Exception {
        CloudActivity cloud = openHistory();
        assertEquals(2, CloudServer.get().storage().alarms(Hosts.BELL).size());

        cloud.findViewById(R.id.actionRightLeft_ibtn).performClick();
        cloud.findViewById(R.id.actionRightRight_tv).performClick();
        cloud.findViewById(R.id.ib_delete_alarm_video).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        button(confirm.getWindow().getDecorView(), cloud.getString(R.string.cloudFragHistory_delete)).performClick();

        assertTrue(!confirm.isShowing());
        UserSteps.waitFor("events deleted", 10000, () -> CloudServer.get().storage().alarms(Hosts.BELL).isEmpty());
    }

    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @After
    public void freshCloud() throws Exception {
        com.selnevik.StandIns.restartCloud();
    }
}
