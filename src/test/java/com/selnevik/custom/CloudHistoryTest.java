/*
 * Tests the doorbell's cloud video history: pull-to-refresh on its list and the confirmed delete
 * of all events. openHistory pauses the frame clock, opens the cloud screen as the demo owner and
 * opens Hosts.BELL's history, and both tests start from there. Results are read from the
 * CloudServer's request log and alarm storage, and the cloud is restarted after each test, so the
 * two events one test deletes are back for the next.
 */
package com.selnevik.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.cloud.CloudSteps;
import com.cloud.activity.CloudActivity;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;
import com.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** The cloud video history of the doorbell: com.view.pulltorefresh list and the com.view.Builder delete dialog. */
@RunWith(RobolectricTestRunner.class)
public class CloudHistoryTest {

    /** Side menu, cloud service, the doorbell's row: its history with the events the cloud holds. */
    private static CloudActivity openHistory() throws Exception {
        // Frames wait for the clock (16 ms each), so the screens' endless spinners let idling end.
        ShadowChoreographer.setPaused(true);
        // Signs in to the cloud screen as the demo owner; the history for the bell is then opened
        // from it.
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        CloudSteps.openHistory(cloud, Hosts.BELL, true);
        return cloud;
    }

    @Test
    public void pullingTheHistoryDownAsksTheCloudForTheNewestEventsAgain() throws Exception {
        CloudActivity cloud = openHistory();
        PullToRefreshListView list = cloud.findViewById(R.id.PullToRefresh_lv);
        // Hosts.quiet waits until the history request count has not changed for a second, so the
        // screen's opening requests are not mistaken for the refresh.
        long before = Hosts.quiet(() -> (int) CloudServer.get().requests().stream()
                .filter(r -> r.contains("/alerm/flowPageList")).count());

        // The drag starts 10 px below the list's top and goes down by half the list's height or
        // 600 px, whichever is more.
        Gestures.pullDown(list);

        UserSteps.waitFor("history request", 10000,
                () -> CloudServer.get().requests().stream().filter(r -> r.contains("/alerm/flowPageList")).count() > before);
        // The spinner stopping shows the refresh cycle finished after the request.
        UserSteps.waitFor("spinner stops", 5000, () -> !list.isRefreshing());
    }

    @Test
    public void deletingAllEventsAfterConfirmingRemovesThemFromTheCloud() throws Exception {
        CloudActivity cloud = openHistory();
        // The cloud starts with two events for the bell, so an empty list afterwards means both
        // were deleted.
        assertEquals(2, CloudServer.get().storage().alarms(Hosts.BELL).size());

        // These three clicks lead to the delete button, which asks for confirmation before
        // anything is sent.
        cloud.findViewById(R.id.actionRightLeft_ibtn).performClick();
        cloud.findViewById(R.id.actionRightRight_tv).performClick();
        cloud.findViewById(R.id.ib_delete_alarm_video).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The confirm button is found by the delete label; clicking it closes the dialog before
        // the cloud is polled.
        CloudSteps.button(confirm.getWindow().getDecorView(), cloud.getString(R.string.cloudFragHistory_delete)).performClick();

        assertTrue(!confirm.isShowing());
        UserSteps.waitFor("events deleted", 10000, () -> CloudServer.get().storage().alarms(Hosts.BELL).isEmpty());
    }

    @After
    public void freshCloud() throws Exception {
        com.selnevik.StandIns.restartCloud();
    }
}
