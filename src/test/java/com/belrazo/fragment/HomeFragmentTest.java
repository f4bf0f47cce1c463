/*
 * Exercises the doorbell home's ring history: the first page, a press arriving, the missed filter,
 * selection and deletion, paging up, a pull-down during a selection, and sharing a clip. Each test
 * seeds rings in the cloud through Wdb80Steps and opens the home via the device list. It then
 * polls list rows and cloud events with UserSteps.waitFor. Wdb80Steps.events() lists rings newest
 * first, so index 0 is the top row and the one checked or deleted.
 */
package com.belrazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.activity.Wdb80Steps;
import com.belrazo.activity.MainActivity;
import com.belrazo.mvp.mode.HistoryCloudBean;
import com.module.wdb80.R;
import com.selnevik.UserSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.AlarmEvent;
import standin.device.Devices;


@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void theDoorbellOpensOnItsHistoryOfRingsWithItsName() throws Exception {
        MainActivity a = Wdb80Steps.openHome(3).get();
        assertTrue(Wdb80Steps.rows(a) >= 3);
        assertEquals(Wdb80Steps.NAME, ((TextView) a.findViewById(R.id.action_Name)).getText().toString());
        // With rings on the list, the empty-history image must be GONE.
        assertEquals(View.GONE, a.findViewById(R.id.noReconds_iv).getVisibility());
    }

    @Test
    public void aPressOfTheDoorbellShowsInItsHistory() throws Exception {
        Wdb80Steps.addDoorbell(1);
        // The press comes after the cloud is seeded but before the home opens, so the first load
        // already holds two rings and the press, being newest, is row 0.
        Devices.alarm(Wdb80Steps.GID, "35"); // a visitor presses the doorbell
        assertEquals(2, Wdb80Steps.events().size());
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class, Wdb80Steps.tapDoorbell()).setup().get();
        UserSteps.waitFor("the press in the history", 10000, () -> Wdb80Steps.rows(a) == 2);
        assertEquals(Wdb80Steps.NAME, ((TextView) Wdb80Steps.row(a, 0).findViewById(R.id.pushmsgName_tv)).getText().toString());
    }

    @Test
    public void missedShowsOnlyUnansweredRings() throws Exception {
        Wdb80Steps.addDoorbell(3);
        // All rings are marked answered, then the two newest are made unanswered, the second also
        // given itemEvent 15. The missed tab must show one row, so only events.get(0) passes the
        // filter.
        java.util.List<standin.cloud.AlarmEvent> events = Wdb80Steps.events();
        for (standin.cloud.AlarmEvent e : events) {
            e.isAnswer = 1;
        }
        events.get(0).isAnswer = 0;
        events.get(1).isAnswer = 0;
        events.get(1).itemEvent = "15";
        // The first page holds at most ten rows; with three rings, all is 3.
        int all = Math.min(10, events.size());
        MainActivity a = org.robolectric.Robolectric.buildActivity(MainActivity.class, Wdb80Steps.tapDoorbell()).setup().get();
        UserSteps.waitFor("the first page", 10000, () -> Wdb80Steps.rows(a) == all);

        ((RadioButton) a.findViewById(R.id.titleMissedRadioBtn)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Wdb80Steps.rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.noReconds_iv).getVisibility());

        ((RadioButton) a.findViewById(R.id.titleAllRadioBtn)).performClick();
        ShadowLooper.idleMainLooper();
        // Switching back to All shows every loaded row again.
        assertEquals(all, Wdb80Steps.rows(a));

        // select-all on the missed tab deletes the missed ring alone
        ((RadioButton) a.findViewById(R.id.titleMissedRadioBtn)).performClick();
        // A long press starts selection; select-all then picks only the one row the missed tab
        // shows, and the confirm text is the single-item one.
        Wdb80Steps.row(a, 0).performLongClick();
        ((CheckBox) a.findViewById(R.id.selAll_cb)).performClick();
        assertEquals(1, Wdb80Steps.rows(a));
        a.findViewById(R.id.selDel_IBtn).performClick();
        assertEquals(UserSteps.text(R.string.wdb80FragHome_delOne),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.deleteAccountContent_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteAccountContinue_btn).performClick();
        // Exactly one event leaves the cloud, and it is the unanswered newest ring, events.get(0).
        UserSteps.waitFor("the missed ring deleted", 10000, () -> Wdb80Steps.events().size() == events.size() - 1);
        assertTrue(Wdb80Steps.events().stream().noneMatch(e -> e.id == events.get(0).id));
    }

    @Test
    public void aPullDownAnsweredDuringASelectionLetsTheNextOneReload() throws Exception {
        MainActivity a = Wdb80Steps.openHome(3).get();
        com.view.pulltorefresh.PullToRefreshListView pull = a.findViewById(R.id.PullToRefresh_lv);
        View first = Wdb80Steps.row(a, 0);
        // pullDown leaves the main looper unrun, so the refresh reply is still pending when the
        // long press puts the list into selection.
        Wdb80Steps.pullDown(a);
        first.performLongClick(); // selection mode before the reply
        UserSteps.waitFor("the pull-down's reply, during the selection", 10000, () -> !pull.isRefreshing());
        // Cancel ends the selection; the second pull must then reload, showing 3 + 1 = 4 rows with
        // the new press.
        a.findViewById(R.id.cancel_tv).performClick();

        Devices.alarm(Wdb80Steps.GID, "35");
        Wdb80Steps.pullDown(a);
        UserSteps.waitFor("the new ring", 10000, () -> Wdb80Steps.rows(a) == 4);
    }

    @Test
    public void deletingTheSelectedRingRemovesItFromTheCloudAndTheList() throws Exception {
        MainActivity a = Wdb80Steps.openHome(3).get();
        java.util.List<AlarmEvent> events = Wdb80Steps.events();

        // The long press enters selection mode, then row 0's checkbox picks the newest ring,
        // events.get(0).
        Wdb80Steps.row(a, 0).performLongClick();
        ((CheckBox) Wdb80Steps.row(a, 0).findViewById(R.id.cb_alarm_video_item)).performClick();
        a.findViewById(R.id.selDel_IBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(UserSteps.text(R.string.wdb80FragHome_delOne),
                ((TextView) confirm.findViewById(R.id.deleteAccountContent_tv)).getText().toString());
        confirm.findViewById(R.id.deleteAccountContinue_btn).performClick();

        // The list shrinks by one, the dialog closes, the deleted toast shows, and the cloud loses
        // that same ring.
        UserSteps.waitFor("one row less", 10000, () -> Wdb80Steps.rows(a) == events.size() - 1);
        assertFalse(confirm.isShowing());
        assertEquals(UserSteps.text(R.string.wdb80FragHome_deleted), UserSteps.toast());
        java.util.List<AlarmEvent> left = Wdb80Steps.events();
        assertEquals(events.size() - 1, left.size());
        assertTrue(left.stream().noneMatch(e -> e.id == events.get(0).id));
    }

    @Test
    public void pullingUpAtTheEndAppendsTheOlderRings() throws Exception {
        // Twelve rings exceed the ten-row first page, so openHome waits for 10 rows and pullUp
        // must append the older 2, for 12 in total.
        MainActivity a = Wdb80Steps.openHome(12).get();
        java.util.List<AlarmEvent> events = Wdb80Steps.events();

        Wdb80Steps.pullUp(a);

        UserSteps.waitFor("the older page", 10000, () -> Wdb80Steps.rows(a) == 12);
        ListView lv = Wdb80Steps.list(a);
        HistoryCloudBean.RowsBean last = (HistoryCloudBean.RowsBean) lv.getItemAtPosition(lv.getCount() - 1);
        // Newest-first order holds across pages: the last row is events.get(11), the oldest, and
        // the first after the headers is events.get(0).
        assertEquals(events.get(11).id, last.getId());
        HistoryCloudBean.RowsBean first = (HistoryCloudBean.RowsBean) lv.getItemAtPosition(lv.getHeaderViewsCount());
        assertEquals(events.get(0).id, first.getId());

        // a deletion reloads the first page in place of the list, not after it
        Wdb80Steps.row(a, 0).performLongClick();
        ((CheckBox) Wdb80Steps.row(a, 0).findViewById(R.id.cb_alarm_video_item)).performClick();
        a.findViewById(R.id.selDel_IBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteAccountContinue_btn).performClick();
        // After deleting the newest ring, the list reloads the first page, so it shows 10 rows,
        // not 11, and now starts with events.get(1).
        UserSteps.waitFor("the first page again", 10000, () -> Wdb80Steps.rows(a) == 10);
        first = (HistoryCloudBean.RowsBean) lv.getItemAtPosition(lv.getHeaderViewsCount());
        assertEquals(events.get(1).id, first.getId());
    }

    /** Share on a ring: without its clip on the phone a reminder to download it, with the clip the share sheet. */
    @Test
    public void sharingARingAsksForItsDownloadFirstThenOffersTheClip() throws Exception {
        MainActivity a = Wdb80Steps.openHome(1).get();
        // With no clip saved on the phone, share only shows a reminder dialog, which its
        // account_btn dismisses.
        Wdb80Steps.row(a, 0).findViewById(R.id.open_iv).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(UserSteps.text(R.string.wdb80FragHome_downLoadVideoTips),
                ((TextView) tip.findViewById(R.id.content_tv)).getText().toString());
        tip.findViewById(R.id.account_btn).performClick();
        assertFalse(tip.isShowing());

        ListView lv = Wdb80Steps.list(a);
        HistoryCloudBean.RowsBean ring = (HistoryCloudBean.RowsBean) lv.getItemAtPosition(lv.getHeaderViewsCount());
        // Writing a file named DB30_ plus the ring's cloud day plus .mp4 under the save path is
        // what turns the second share into the share sheet; its content is not checked.
        java.io.File clip = new java.io.File(com.base.utils.FGI.INSTANCE.getSD_SAVE_PATH(), "DB30_" + ring.getCloudDay() + ".mp4");
        clip.getParentFile().mkdirs();
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24}); // the clip the cloud history downloaded
        Wdb80Steps.row(a, 0).findViewById(R.id.open_iv).performClick();

        // getNextStartedActivity yields started intents in order; the loop skips any that come
        // before the chooser and stops on it or on null.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        while (chooser != null && !android.content.Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        }
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        android.net.Uri stream = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertEquals("com.example.camera.fileprovider", stream.getAuthority());
        assertTrue(stream.toString(), stream.getPath().endsWith(clip.getName()));
    }
}
