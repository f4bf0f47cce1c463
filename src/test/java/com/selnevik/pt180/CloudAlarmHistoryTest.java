/*
 * Drives the camera screen's cloud alarm history through the UI and checks each result against
 * both the list and the cloud's stored alarms. Every test starts from openTheAlerts, which seeds
 * two alarms, opens the camera and its history menu, and waits until both alarms are listed. The
 * helpers locate an alarm's row by matching each RowsBean id to an AlarmEvent id, so header rows
 * don't affect positions. settle polls in real time and drains the main looper, because the
 * cloud's replies arrive in real time rather than on the app's clock. The tests open, share,
 * delete, page and filter by day.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.pt180.fragment.Pt180CloudHistoryPlayFragment;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.AlarmEvent;
import standin.cloud.CloudServer;
import standin.cloud.Storage;

/** The PT180H's alarm history in the cloud: open an alarm (marked read), share and delete. */
@RunWith(RobolectricTestRunner.class)
public class CloudAlarmHistoryTest {
    /**
     * Every alarm is added under this gid, and every cloud check reads this gid back.
     */
    private static final String CAM = Pt180Screens.CAM;
    private PT180MainActivity a;
    /**
     * The store the tests read after deleting or paging, to compare with what the list shows.
     */
    private Storage cloud;
    /**
     * Seeded two hours and ten minutes back; their ids are what the list rows are matched against.
     */
    private AlarmEvent older, newer;

    @Before
    public void openTheAlerts() throws Exception {
        // Runs before CloudServer.get() is used and before the camera opens.
        StandIns.start();
        cloud = CloudServer.get().storage();
        // Alarm times are epoch seconds, so now - 7200 is two hours before now.
        long now = System.currentTimeMillis() / 1000;
        older = cloud.addAlarm(CAM, "A0", now - 7200); // two motion alarms with their clips
        newer = cloud.addAlarm(CAM, "A0", now - 600);
        // The camera opens only after both alarms exist, so the first history load can include
        // them.
        a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        Pt180Screens.menu(a, R.id.image_history);
        // No test starts until both seeded alarms are on screen; this waits at most 20 s.
        settle(() -> listed(list(), older) && listed(list(), newer), 20000);
    }

    /** Waits in real time for the cloud's reply, running what is due without moving the app's clock. */
    private static void settle(BooleanSupplier ok, long ms) throws InterruptedException {
        // The deadline uses wall-clock time, not the app's clock, because idleMainLooper doesn't
        // advance the app's clock.
        long end = System.currentTimeMillis() + ms;
        while (!ok.getAsBoolean() && System.currentTimeMillis() < end) {
            // This runs whatever the replies posted, and the sleep gives the next reply time to
            // arrive.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last drain applies a reply that landed during the final sleep. Failing as an
        // AssertionError makes a timeout read as a test failure.
        ShadowLooper.idleMainLooper();
        if (!ok.getAsBoolean()) throw new AssertionError("timed out");
    }

    private ListView list() {
        // This is the ListView inside the pull-to-refresh wrapper; both rows and positionOf walk
        // its items.
        return ((PullToRefreshListView) a.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv)).getRefreshableView();
    }

    /**
     * Counts only alarm rows and skips any other items. It returns 0 while the list has no
     * adapter, because the loop tests the adapter on every pass.
     */
    private static int rows(ListView l) {
        int n = 0;
        for (int i = 0; l.getAdapter() != null && i < l.getCount(); i++) {
            if (l.getItemAtPosition(i) instanceof DB20HistoryCloudInterfaceBean.RowsBean) n++;
        }
        return n;
    }

    /** The list position that shows the alarm (whatever header rows the list has), or -1. */
    private static int positionOf(ListView l, AlarmEvent e) {
        // Returns the first position whose RowsBean id equals e.id.
        for (int i = 0; l.getAdapter() != null && i < l.getCount(); i++) {
            Object o = l.getItemAtPosition(i);
            if (o instanceof DB20HistoryCloudInterfaceBean.RowsBean
                    && ((DB20HistoryCloudInterfaceBean.RowsBean) o).getId() == e.id) return i;
        }
        return -1;
    }

    private static boolean listed(ListView l, AlarmEvent e) {
        return positionOf(l, e) >= 0;
    }

    /**
     * Precondition: e must be listed. The row view is built from the adapter and passed to
     * performItemClick, so the click doesn't depend on the row being laid out.
     */
    private static void tap(ListView l, AlarmEvent e) {
        int p = positionOf(l, e);
        View row = l.getAdapter().getView(p, null, l);
        l.performItemClick(row, p, l.getItemIdAtPosition(p));
        // Runs the work the item click posted, such as a fragment transaction.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingAnAlarmMarksItReadAndOpensItsClip() throws Exception {
        // The newer alarm starts unread, with isAnswer 0.
        assertEquals(0, newer.isAnswer);
        tap(list(), newer);
        // The read mark lands in the cloud in real time. Because older stays 0, only the tapped
        // alarm was marked.
        settle(() -> newer.isAnswer == 1, 20000);
        assertEquals(0, older.isAnswer);
        Fragment play = a.getSupportFragmentManager().findFragmentByTag("cloud_history");
        assertTrue(play instanceof Pt180CloudHistoryPlayFragment);
        assertTrue(play.isAdded());
    }

    @Test
    public void aChosenAlarmIsSharedAsItsLinkAndDeleted() throws Exception {
        // In edit mode, taps go to the separate db20_history_lv list and select rows instead of
        // opening them.
        Pt180Screens.click(a, com.module.cloud.R.id.action_right_right_image); // edit
        ListView edit = a.findViewById(com.module.cloud.R.id.db20_history_lv);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // The shown and kept counts are taken before deleting, so that exactly one removal can be
        // proven afterwards.
        int shown = rows(list());
        int kept = cloud.alarms(CAM).size();
        tap(edit, older);

        Pt180Screens.click(a, com.module.cloud.R.id.db20_share_btn);
        // Share starts a chooser, and the chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String links = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must link only the selected alarm's clip, for example ".../media/<older
        // id>.mp4", and not newer's.
        assertTrue(links.contains("/media/" + older.id + ".mp4"));
        assertFalse(links.contains("/media/" + newer.id + ".mp4"));

        Pt180Screens.click(a, com.module.cloud.R.id.db20_del_btn1);
        // Delete first asks for confirmation, and the test presses OK on that dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_ok_1).performClick();
        // The test waits on the cloud first and on the list second, because the list changes only
        // after the cloud answers.
        settle(() -> cloud.alarms(CAM).stream().noneMatch(e -> e.id == older.id), 20000);
        Pt180Screens.waitFor(() -> rows(list()) == shown - 1, 10000); // trimmed 200 ms after the cloud's answer
        assertFalse(listed(list(), older));
        assertTrue(listed(list(), newer));
        assertEquals(kept - 1, cloud.alarms(CAM).size());
    }

    @Test
    public void theOpenedClipIsDeletedFromItsPlayer() throws Exception {
        int kept = cloud.alarms(CAM).size();
        tap(list(), older);
        Fragment play = a.getSupportFragmentManager().findFragmentByTag("cloud_history");
        assertTrue(play instanceof Pt180CloudHistoryPlayFragment);
        // Gives the player 300 ms of app time before its delete button is pressed.
        Pt180Screens.idle(300);
        play.getView().findViewById(com.module.cloud.R.id.db20_del_btn1).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        settle(() -> cloud.alarms(CAM).stream().noneMatch(e -> e.id == older.id), 20000);
        // When the player fragment is no longer added, the screen is back on the list.
        settle(() -> !play.isAdded(), 10000); // back to the list
        assertEquals(kept - 1, cloud.alarms(CAM).size());
        assertEquals(a.getString(R.string.cloud_delete_video_success), com.selnevik.UserSteps.toast());
    }

    /** A finger drag over the list (from y0 to y1), as far as the list lets it pull. */
    private void drag(int y0, int y1) {
        PullToRefreshListView p = a.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv);
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) / 10, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y1, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The ids of the alarms the list shows. */
    private List<Integer> shownIds() {
        // The ids are sorted so the list compares equal to newestIds whatever order the rows are
        // in.
        List<Integer> ids = new ArrayList<>();
        ListView l = list();
        for (int i = 0; l.getAdapter() != null && i < l.getCount(); i++) {
            Object o = l.getItemAtPosition(i);
            if (o instanceof DB20HistoryCloudInterfaceBean.RowsBean) ids.add(((DB20HistoryCloudInterfaceBean.RowsBean) o).getId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    /** The ids of the cloud's n newest alarms of the camera. */
    private List<Integer> newestIds(int n) {
        // Takes the last n entries of cloud.alarms. The start index is clamped at 0, so with 12
        // alarms and n = 10 it takes indexes 2..11, and with n = 20 it takes all 12.
        List<Integer> ids = new ArrayList<>();
        List<AlarmEvent> all = cloud.alarms(CAM);
        for (int i = Math.max(0, all.size() - n); i < all.size(); i++) ids.add(all.get(i).id);
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // These ten are added after older and newer but stamped three days back. The next check
        // expects them, not newer, to fill the first page.
        for (int i = 0; i < 10; i++) cloud.addAlarm(CAM, "A0", now - 3 * 86400 + i * 60); // ten newer in the cloud
        // Reopening the alerts reloads the history while the cloud holds twelve alarms.
        Pt180Screens.click(a, com.module.cloud.R.id.action_menuAndback); // back to live, then the alerts again
        Pt180Screens.menu(a, R.id.image_history);
        settle(() -> shownIds().equals(newestIds(10)), 20000);
        assertFalse(listed(list(), newer));

        ListView l = list();
        // Selecting the last row puts the list at its bottom, so the upward drag pulls for more.
        l.setSelection(l.getAdapter().getCount() - 1);
        Pt180Screens.idle(100); // the list's next frame
        drag(1500, 100); // pull up
        // With twelve alarms in the cloud, newestIds(20) is all twelve, so the second page must
        // bring back older and newer.
        settle(() -> shownIds().equals(newestIds(20)), 20000);
        assertTrue(listed(list(), newer));
        assertTrue(listed(list(), older));
    }

    @Test
    public void aPickedDayShowsOnlyItsAlarmsUntilTheChipIsCleared() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // One alarm three days old and one stamped now, to be split by a day filter.
        AlarmEvent old = cloud.addAlarm(CAM, "A0", now - 3 * 86400);
        AlarmEvent latest = cloud.addAlarm(CAM, "A0", now);
        Pt180Screens.click(a, com.module.cloud.R.id.action_right_left2_image); // calendar
        Pt180Screens.popup().findViewById(R.id.w120_popwind_ok_btn).performClick(); // no day picked: today
        ShadowLooper.idleMainLooper();
        settle(() -> listed(list(), latest) && !listed(list(), old), 20000);
        View chip = a.findViewById(com.module.cloud.R.id.db20_history_search_time_rl);
        assertEquals(View.VISIBLE, chip.getVisibility());
        // Only the year and the two-digit day of month are checked, so day 5 must appear as "05".
        Calendar c = Calendar.getInstance();
        String chipText = ((TextView) a.findViewById(com.module.cloud.R.id.db20_history_search_time_tv)).getText().toString();
        assertTrue(chipText, chipText.contains(String.valueOf(c.get(Calendar.YEAR)))
                && chipText.contains(String.format("%02d", c.get(Calendar.DAY_OF_MONTH))));

        // Clearing the chip drops the day filter, so the list shows both alarms again and the chip
        // hides.
        Pt180Screens.click(a, com.module.cloud.R.id.db20_history_search_time_iv); // clear the day
        settle(() -> listed(list(), latest) && listed(list(), old), 20000);
        assertEquals(View.GONE, chip.getVisibility());
    }
}
