package com.selnevik.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.UserSteps;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.custom.pulltorefresh.PullToRefreshExpandableListView;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.fragment.K1RecordsFragment;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.custom.pulltorefresh.SqqPullToRefreshView;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.device.Devices;

/** Pull-down refresh in the screens that use the pull-to-refresh widgets. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    /** Device list (SqqPullToRefreshView): pulling down asks the cloud for the list again. */
    @Test
    public void pullingTheDeviceListDownAsksTheCloudForTheListAgain() throws Exception {
        MainActivity main = Hosts.signIn();
        CloudServer cloud = CloudServer.get();
        SqqPullToRefreshView pull = main.findViewById(R.id.pull_to_refresh);
        // The rows must be on screen before counting, so that the first load's listDevice request
        // is already in the count and cannot be mistaken for the refresh.
        UserSteps.waitFor("device rows", 15000,
                () -> ((android.widget.ListView) main.findViewById(R.id.devices_ptflv)).getChildCount() > 0);
        // The count is kept in a local that never changes, because the wait's lambda below can
        // only capture effectively final values.
        long before = cloud.requests().stream().filter(r -> r.contains("/uac/GET/listDevice/")).count();

        Gestures.pullDown(pull);

        // The indicator must already show right after the gesture, before any answer from the
        // cloud.
        assertTrue(pull.isRefreshing());
        UserSteps.waitFor("list request", 10000,
                () -> cloud.requests().stream().filter(r -> r.contains("/uac/GET/listDevice/")).count() > before);
        // Once the new list arrives, the indicator has to clear by itself; 3 s bounds that wait.
        UserSteps.waitFor("indicator hidden", 3000, () -> !pull.isRefreshing());
        assertFalse(pull.isRefreshing());
    }

    /** K1 records (slipview PullToRefreshListView): pulling down asks the hub for the last 20 records again. */
    @Test
    public void pullingTheHubRecordsDownAsksForTheLastRecordsAgain() throws Exception {
        K1MainActivity k1 = Hosts.openDevice(Hosts.HUB, K1MainActivity.class);
        Hosts.show(k1, new K1RecordsFragment());
        com.selnevik.custom.slipview.PullToRefreshListView pull = k1.findViewById(R.id.PullToRefresh_lv);
        // This waits for the command the records fragment sends on opening, searching from 0, so
        // that it is not taken for the refresh below.
        Hosts.waitForCommand(Hosts.HUB, "get_last_N_reocrds", 0);
        // The value taken here is what the next waitForCommand searches from.
        int before = Hosts.quietHub();

        Gestures.pullDown(pull);

        JsonObject request = JsonParser.parseString(
                Hosts.waitForCommand(Hosts.HUB, "get_last_N_reocrds", before)).getAsJsonObject();
        // The refresh asks for the last 20 records.
        assertEquals(20, request.get("Num").getAsInt());
    }

    /** K1 accessories (custom.pulltorefresh PullToRefreshExpandableListView): pulling down asks the hub for all devices. */
    @Test
    public void pullingTheAccessoriesDownAsksTheHubForAllDevices() throws Exception {
        K1MainActivity k1 = Hosts.openDevice(Hosts.HUB, K1MainActivity.class);
        Hosts.show(k1, new K1AccessoriesListFragment());
        PullToRefreshExpandableListView pull = k1.findViewById(R.id.pull_refresh_expandable_list);
        // The accessories screen sends no first-load wait here; the value is simply the point the
        // later search starts from.
        int before = Hosts.quietHub();

        Gestures.pullDown(pull);

        Hosts.waitForCommand(Hosts.HUB, "get_all_devices", before);
        // Both the indicator clearing and the list being enabled again are required.
        UserSteps.waitFor("refresh done", 8000, () -> !pull.isRefreshing() && pull.isEnabled());
    }

    /** DB20 history (slipview PullToRefreshListView under its header row): the top recording, tapped, is the one opened. */
    @Test
    public void tappingTheTopDoorbellRecordingOpensThatRecording() throws Exception {
        com.selnevik.StandIns.start();
        org.robolectric.android.controller.ActivityController<DB20MainActivity> screen = Db20Steps.signInAndOpen();
        DB20MainActivity a = screen.get();
        a.findViewById(R.id.db20history).performClick();
        Db20Steps.idle(300);
        ListView lv = ((com.selnevik.custom.slipview.PullToRefreshListView)
                a.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv)).getRefreshableView();
        // There must be more items than header rows, meaning at least one recording has loaded.
        UserSteps.waitFor("recordings", 10000, () -> lv.getCount() > lv.getHeaderViewsCount());

        // The top recording tapped, at the position the list numbers it (below its header row).
        int position = lv.getHeaderViewsCount();
        // List positions count the header rows, so this position is the first recording, and the
        // item read here is what the title must later show.
        DB20HistoryCloudInterfaceBean.RowsBean shown = (DB20HistoryCloudInterfaceBean.RowsBean) lv.getItemAtPosition(position);
        // The row view comes from the adapter because performItemClick needs a view for the
        // position, even if that row is not laid out.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));

        UserSteps.waitFor("the recording opened", 5000, () -> a.getSupportFragmentManager().findFragmentByTag("cloud_history") != null);
        // The opened recording's title is its alarm day and time joined by one space.
        assertEquals(shown.getAlarmDay() + " " + shown.getAlarmTime(),
                ((TextView) a.findViewById(R.id.db20_action_center_title_name)).getText().toString());
        screen.pause().stop().destroy(); // the clip's download, still running, then finds no player
    }
}
