/*
 * Tests of the history page CloudActivity shows for BELL after openHistory. Several change
 * CloudServer storage before openCloud so the page loads the altered data. rows counts recordings
 * without header rows, and row builds the view for the n-th recording past the headers, so taps
 * and checkbox lookups hit real entries. The cases cover the bookmarks tab on the free and a paid
 * plan, filtering to today, playing or being refused a clip, and deleting a selected recording
 * through a confirm dialog.
 */
package com.cloud.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.cloud.CloudSteps;
import com.cloud.activity.CloudActivity;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;
import com.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.cloud.AlarmEvent;
import standin.cloud.CloudServer;
import standin.cloud.Order;

/** A device's cloud recordings: all events, bookmarks, a date range, playing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @org.junit.Before
    public void freshCloud() throws Exception {
        UserSteps.cloud(true);
    }

    /**
     * With headers present, ListView wraps the adapter in a HeaderViewListAdapter whose count
     * includes them, so the wrapped count is used; for example, 1 header plus 2 recordings gives 3
     * outside and 2 here.
     */
    private static int rows(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** The row the list shows for that entry, bound as the list binds it. */
    private static View row(PullToRefreshListView list, int index) {
        ListView lv = list.getRefreshableView();
        // ListView positions count headers first, so the recording index is offset by
        // getHeaderViewsCount; a null convertView makes getView bind a new row.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
    }

    @Test
    public void onTheFreePlanTheBookmarksTabAsksForAnUpgrade() throws Exception {
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        PullToRefreshListView list = CloudSteps.openHistory(cloud, CloudSteps.BELL, true);
        // Storage starts with two recordings for BELL. The play and delete tests show that storage
        // entry 1 is at the top of the list and entry 0 below it.
        assertEquals(2, rows(list));

        // On the free plan, the bookmarks tab shows the empty view with the free-plan text and an
        // upgrade button instead of rows.
        cloud.findViewById(R.id.tvBookmarks).performClick();

        assertTrue(cloud.findViewById(R.id.llNoEvent).isShown());
        assertEquals(cloud.getString(R.string.cloudFragHistory_free_no_bookmark),
                ((TextView) cloud.findViewById(R.id.tvNoEventText)).getText().toString());
        assertTrue(cloud.findViewById(R.id.btnDeviceDetailUpgrade).isShown());
    }

    @Test
    public void aPaidPlanShowsTheBookmarkedRecordings() throws Exception {
        // Storage is changed before openCloud so the page loads it. The order, marked paid by
        // setting status to "1", makes the user type start with Basic. Flagging entry 0 as a
        // bookmark makes the bookmarks tab list exactly one row, with no upgrade button.
        Order order = CloudServer.get().storage().placeOrder("demo@example.com", 22, CloudSteps.BELL);
        order.status = "1"; // paid, by the test alone
        CloudServer.get().storage().alarms(CloudSteps.BELL).get(0).isBookmark = 1;
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        CloudSteps.openHistory(cloud, CloudSteps.BELL, true);
        assertTrue(((TextView) cloud.findViewById(R.id.tvSCUserType)).getText().toString().startsWith("Basic"));

        cloud.findViewById(R.id.tvBookmarks).performClick();

        PullToRefreshListView list = cloud.findViewById(R.id.PullToRefresh_lv);
        UserSteps.waitFor("bookmarks", 10000, () -> list.isShown() && rows(list) == 1);
        assertEquals(View.GONE, cloud.findViewById(R.id.btnDeviceDetailUpgrade).getVisibility());
    }

    @Test
    public void aDateRangeShowsOnlyThatDaysRecordings() throws Exception {
        // A third recording stamped one minute ago, so the list starts at 3; the date filter below
        // must leave only this one.
        CloudServer.get().storage().addAlarm(CloudSteps.BELL, "35", System.currentTimeMillis() / 1000 - 60);
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        PullToRefreshListView list = CloudSteps.openHistory(cloud, CloudSteps.BELL, true);
        assertEquals(3, rows(list));

        // The right action button opens a calendar PopupWindow, and OK is pressed on whatever date
        // it starts on. The test expects that date to be today, after which a search-time bar
        // shows text containing the current year.
        cloud.findViewById(R.id.actionRightRight_ibtn).performClick();
        PopupWindow calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(calendar.isShowing());
        calendar.getContentView().findViewById(R.id.w120_popwind_ok_btn).performClick();

        UserSteps.waitFor("today's recordings", 10000, () -> rows(list) == 1);
        assertTrue(cloud.findViewById(R.id.sc_history_search_time_rl).isShown());
        assertTrue(((TextView) cloud.findViewById(R.id.sc_history_search_time_tv)).getText().toString()
                .contains(new SimpleDateFormat("yyyy", Locale.US).format(new Date())));
    }

    @Test
    public void tappingARecordingPlaysItsClip() throws Exception {
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        PullToRefreshListView list = CloudSteps.openHistory(cloud, CloudSteps.BELL, true);
        AlarmEvent newest = CloudServer.get().storage().alarms(CloudSteps.BELL).get(1);
        ListView lv = list.getRefreshableView();

        // The top recording tapped, at the position the list numbers it (below its header row).
        int position = lv.getHeaderViewsCount();
        // The entry at that position must be storage entry 1, so the tapped recording is known
        // before its URL is checked.
        assertEquals(newest.id, ((com.cloud.mvp.mode.HistoryBean.ListBean) lv.getItemAtPosition(position)).getId());
        // Passes the bound row view, the position counting headers, and the ListView's own id for
        // it, as a real tap supplies them.
        lv.performItemClick(row(list, 0), position, lv.getItemIdAtPosition(position));
        UserSteps.waitFor("player", 5000, () -> cloud.findViewById(R.id.vvPlayback) != null);

        VideoView player = cloud.findViewById(R.id.vvPlayback);
        // The player's URI must end in /media/<id>.mp4 for that entry and its title must start
        // with DB20_; back then returns to the shown list.
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/media/" + newest.id + ".mp4"));
        assertTrue(((TextView) cloud.findViewById(R.id.tvPlaybackName)).getText().toString().startsWith("DB20_"));
        cloud.onBackPressed();
        UserSteps.waitFor("recordings again", 5000, () -> list.isShown());
    }

    @Test
    public void tappingASnapshotWithoutAClipOpensNoPlayer() throws Exception {
        // The top entry is altered before loading, so tapping it shows the toast and the playback
        // view is never added.
        AlarmEvent newest = CloudServer.get().storage().alarms(CloudSteps.BELL).get(1);
        newest.isVideo = 0; // a snapshot only
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        PullToRefreshListView list = CloudSteps.openHistory(cloud, CloudSteps.BELL, true);
        ListView lv = list.getRefreshableView();

        int position = lv.getHeaderViewsCount();
        assertEquals(newest.id, ((com.cloud.mvp.mode.HistoryBean.ListBean) lv.getItemAtPosition(position)).getId());
        lv.performItemClick(row(list, 0), position, lv.getItemIdAtPosition(position));
        UserSteps.waitFor("toast", 5000, () -> "No video found ".equals(UserSteps.toast()));

        assertNull(cloud.findViewById(R.id.vvPlayback));
    }

    @Test
    public void deletingOneSelectedRecordingRemovesItFromTheCloud() throws Exception {
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        PullToRefreshListView list = CloudSteps.openHistory(cloud, CloudSteps.BELL, true);
        AlarmEvent oldest = CloudServer.get().storage().alarms(CloudSteps.BELL).get(0);

        // The left action button turns on select mode; the row is built after this click, so its
        // checkbox shows as VISIBLE.
        cloud.findViewById(R.id.actionRightLeft_ibtn).performClick();
        CheckBox first = row(list, 0).findViewById(R.id.cbHistorySelect);
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        cloud.findViewById(R.id.ib_delete_alarm_video).performClick();
        // The latest dialog must carry the single-recording delete text, and its delete button is
        // found by its shown label through CloudSteps.button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(CloudSteps.text(confirm.getWindow().getDecorView()).contains(cloud.getString(R.string.cloud_delete_video_single)));
        CloudSteps.button(confirm.getWindow().getDecorView(), cloud.getString(R.string.cloudFragHistory_delete)).performClick();

        // The list drops to 1 and storage keeps only entry 0, showing that the checked top row,
        // entry 1, was the one removed.
        UserSteps.waitFor("one left", 10000, () -> rows(list) == 1);
        assertEquals(1, CloudServer.get().storage().alarms(CloudSteps.BELL).size());
        assertEquals(oldest.id, CloudServer.get().storage().alarms(CloudSteps.BELL).get(0).id);
    }

}
