/*
 * Exercises the doorbell's event history end to end against the CloudServer storage. Each test
 * seeds events first, then signs in through Db20Steps, then clicks and drags the real views and
 * checks both the screen and the storage. historyOf15 seeds fifteen events and opens the History
 * tab at its ten-row first page. The paging test then pulls up for more rows and shares every
 * selected event, while the player test plays and deletes the newest. rows and current read the
 * list size and the fragment on show, and Db20Steps.waitFor polls them because loading is
 * asynchronous.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.cloud.AlarmEvent;
import standin.cloud.CloudServer;
import standin.cloud.Storage;

/** A tall screen, so the history list shows a whole page below the doorbell screen's bars. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h8000dp")
public class DB20HistoryPagingTest {

    /** 15 more motion events in the cloud (besides those it holds), the History tab open with its first page. */
    private static DB20MainActivity historyOf15() throws Exception {
        com.selnevik.StandIns.start();
        // Events are added before sign-in so that the first history fetch already includes them.
        Storage cloud = CloudServer.get().storage();
        long now = System.currentTimeMillis() / 1000;
        // The timestamps run from 15 hours ago (i = 15, now - 54000 s) to one hour ago (i = 1, now
        // - 3600 s), one hour apart, so the newest seeded event is an hour old.
        for (int i = 15; i > 0; i--) cloud.addAlarm(Db20Steps.GID, "36", now - 3600L * i); // oldest first
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        a.findViewById(R.id.db20history).performClick();
        Db20Steps.idle(300);
        // The first page holds ten rows, so waiting for exactly 10 shows that the tab loaded
        // without paging further yet.
        Db20Steps.waitFor("first page", 8000, () -> rows(a) == 10);
        return a;
    }

    /**
     * Returns -1 while the list has no adapter, so a waitFor on a row count keeps polling instead
     * of failing on null.
     */
    private static int rows(DB20MainActivity a) {
        ListView edit = a.findViewById(com.module.cloud.R.id.db20_history_lv);
        return edit.getAdapter() == null ? -1 : edit.getAdapter().getCount();
    }

    /**
     * Scrolls the list to its last row, then sends one upward drag from y 1500 to y 100 within 150
     * ms: down, a short move, a long move, then up at the same spot.
     */
    private static void pullUp(PullToRefreshListView p) {
        ListView list = p.getRefreshableView();
        list.setSelection(list.getAdapter().getCount() - 1);
        Db20Steps.idle(100);
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 1500, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 1400, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void pullingUpLoadsTheNextPageAndTheSelectedEventsAreShared() throws Exception {
        DB20MainActivity a = historyOf15();
        pullUp(a.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv));
        // After the second page the list shows at most 20 rows in all, fewer if the storage holds
        // fewer events: with 15 seeded plus 3 already stored, 18 are expected; with 25 stored, 20.
        int pages = Math.min(CloudServer.get().storage().alarms(Db20Steps.GID).size(), 20);
        Db20Steps.waitFor("second page", 8000, () -> rows(a) == pages);

        // Edit mode is entered before select all, and the share button then works on the selected
        // rows.
        a.findViewById(R.id.db20_action_right_right_image).performClick(); // edit
        a.findViewById(R.id.db20_action_right_right_text).performClick(); // select all
        a.findViewById(com.module.cloud.R.id.db20_share_btn).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Activities started earlier may still be queued, so the queue is drained until the
        // chooser comes up.
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, whose text carries the links.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        List<AlarmEvent> all = CloudServer.get().storage().alarms(Db20Steps.GID);
        // The test takes the end of the storage list as the newest events, so each of the last
        // pages entries must appear as a /media/<id>.mp4 link.
        for (AlarmEvent e : all.subList(all.size() - pages, all.size())) {
            assertTrue(text, text.contains("/media/" + e.id + ".mp4"));
        }
        // Expects one line per event, so a duplicate or missing link changes the count.
        assertEquals(pages, text.split("\n").length);
    }

    @Test
    public void anEventsClipPlaysAndIsDeletedFromThePlayer() throws Exception {
        DB20MainActivity a = historyOf15();
        Storage cloud = CloudServer.get().storage();
        List<AlarmEvent> all = cloud.alarms(Db20Steps.GID);
        // The last stored event is the newest one, an hour old, and it sits on the first page.
        AlarmEvent latest = all.get(all.size() - 1);

        PullToRefreshListView p = a.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv);
        ListView list = p.getRefreshableView();
        int position = -1;
        // The row is found by id rather than by an assumed position, and entries that are not
        // RowsBean are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof DB20HistoryCloudInterfaceBean.RowsBean
                    && ((DB20HistoryCloudInterfaceBean.RowsBean) row).getId() == latest.id) position = i;
        }
        assertTrue(position >= 0);
        // A null view still fires the list's item click listener for that position.
        list.performItemClick(null, position, 0);
        Db20Steps.idle(300);
        assertTrue(current(a) instanceof DB20CloudHistoryPlayFragment);
        View player = current(a).getView();
        // The progress bar going away marks the clip as loaded; only then is its length read.
        Db20Steps.waitFor("clip playing", 10000, () ->
                player.findViewById(com.module.cloud.R.id.db20_history_play_pb).getVisibility() == View.GONE);
        assertEquals("00:01", ((TextView) player.findViewById(com.module.cloud.R.id.db20_video_txt_max_time)).getText().toString());

        // Delete opens a confirmation dialog, whose OK is pressed next.
        player.findViewById(com.module.cloud.R.id.db20_del_btn1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
        Db20Steps.waitFor("back to the list", 8000, () -> current(a) instanceof DB20HistoryFragment);
        // The event must be gone from storage, and the list must show 9 rows: the first page of 10
        // less the deleted one.
        assertTrue(cloud.alarms(Db20Steps.GID).stream().noneMatch(e -> e.id == latest.id));
        assertEquals(9, rows(a));
    }

    /** The live tab's latest events: tapping the newest, unread one marks it read and plays its clip. */
    @Test
    public void aLatestEventOnTheLiveTabIsMarkedReadAndPlayed() throws Exception {
        com.selnevik.StandIns.start();
        // A one-minute-old event is added before sign-in so that the live tab's first fetch
        // includes it.
        AlarmEvent ring = CloudServer.get().storage().addAlarm(Db20Steps.GID, "35", System.currentTimeMillis() / 1000 - 60);
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        ListView latest = a.findViewById(R.id.db20_live_history_lv);
        // The live tab shows just the latest 3 events.
        Db20Steps.waitFor("latest 3", 8000, () -> latest.getAdapter() != null && latest.getAdapter().getCount() == 3);
        int position = -1;
        for (int i = 0; i < latest.getAdapter().getCount(); i++) {
            Object row = latest.getAdapter().getItem(i);
            if (row instanceof DB20HistoryCloudInterfaceBean.RowsBean
                    && ((DB20HistoryCloudInterfaceBean.RowsBean) row).getId() == ring.id) position = i;
        }
        assertTrue(position >= 0);
        // The event starts unread (isAnswer 0); it turning to 1 after the tap shows that the tap
        // reached the cloud.
        assertEquals(0, ring.isAnswer);
        latest.performItemClick(null, position, 0);
        Db20Steps.idle(300);
        assertTrue(current(a) instanceof DB20CloudHistoryPlayFragment);
        Db20Steps.waitFor("marked read", 8000, () -> ring.isAnswer == 1);
    }

    /**
     * Walks the fragments from the end so the last added visible one in db20_frame wins; returns
     * null when none is shown, which makes the instanceof checks fail.
     */
    private static Fragment current(DB20MainActivity a) {
        List<Fragment> shown = a.getSupportFragmentManager().getFragments();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Fragment f = shown.get(i);
            if (f != null && f.isVisible() && f.getId() == R.id.db20_frame) return f;
        }
        return null;
    }
}
