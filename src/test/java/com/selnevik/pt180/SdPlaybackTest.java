package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.pt180.fragment.NewAlarmPlaybackFragment;
import com.selnevik.selnevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recordings on the camera's SD card: today's timeline, playing it, and the day's alarms. */
@RunWith(RobolectricTestRunner.class)
public class SdPlaybackTest {
    private PT180MainActivity a;

    @Before
    public void openRecords() throws Exception {
        a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        Pt180Screens.menu(a, R.id.image_replay);
        Pt180Screens.click(a, R.id.records);
        Pt180Screens.idle(500);
    }

    @Test
    public void playingTheDaysRecordingsAndTakingAPicture() throws Exception {
        View play = a.findViewById(R.id.up_play_imageView1);
        // The play button appears only once the day's timeline has loaded, which is why it is
        // polled for rather than tapped at once.
        Pt180Screens.waitFor(() -> play.getVisibility() == View.VISIBLE, 5000);
        play.performClick();
        View spinner = a.findViewById(com.module.cloud.R.id.progressBar);
        // Playback counts as started only when the spinner and the play button are both hidden.
        Pt180Screens.waitFor(() -> spinner.getVisibility() == View.GONE && play.getVisibility() == View.GONE, 5000);
        Pt180Screens.idle(1500);
        // After another 1.5 s of app clock the play button must still be hidden, showing that
        // playback did not stop on its own.
        assertEquals(View.GONE, play.getVisibility());

        java.io.File dir = new java.io.File(SystemUtility.getPT180HSnapshotPath(Pt180Screens.CAM));
        int before = Pt180Screens.files(dir, SystemUtility.PT180H_PIC_FILE_NAME).size();
        Pt180Screens.click(a, R.id.snapshot_imageview);
        // Any increase in the number of stills passes, since only the new snapshot is looked for.
        Pt180Screens.waitFor(() -> Pt180Screens.files(dir, SystemUtility.PT180H_PIC_FILE_NAME).size() > before, 15000);
    }

    @Test
    public void recordingAClipOfThePlayback() throws Exception {
        View play = a.findViewById(R.id.up_play_imageView1);
        Pt180Screens.waitFor(() -> play.getVisibility() == View.VISIBLE, 5000);
        play.performClick();
        View spinner = a.findViewById(com.module.cloud.R.id.progressBar);
        Pt180Screens.waitFor(() -> spinner.getVisibility() == View.GONE && play.getVisibility() == View.GONE, 5000);
        java.io.File dir = new java.io.File(SystemUtility.getPT180HRecordPath(Pt180Screens.CAM));
        java.util.List<String> before = Pt180Screens.files(dir, SystemUtility.PT180H_VIDEO_FILE_NAME);
        View record = Pt180Screens.click(a, R.id.record_imageview);
        android.widget.TextView timer = a.findViewById(R.id.rec_timing);
        Pt180Screens.waitFor(() -> com.selnevik.utils.MyUtil.num2time(5).equals(timer.getText().toString()), 20000);
        record.performClick();
        Pt180Screens.idle(300);
        // files keeps only .png names, so this finds the still saved next to the clip. Exactly one
        // must be new.
        java.util.List<String> added = Pt180Screens.files(dir, SystemUtility.PT180H_VIDEO_FILE_NAME);
        added.removeAll(before);
        assertEquals(1, added.size());
        String still = added.get(0);
        // Replacing the last three characters turns the still's name into the clip's name, for
        // example x.png into x.mp4, and that .mp4 must exist in the same folder.
        assertTrue(new java.io.File(dir, still.substring(0, still.length() - 3) + "mp4").exists());
    }

    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps the pull-to-refresh list's header adapter so header and footer rows are not
        // counted.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Test
    public void theDaysAlarmsAreListedAndOnePlaysItsClip() throws Exception {
        Pt180Screens.click(a, com.module.cloud.R.id.notification_show);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
        // The alarm spinner must be hidden once the single alarm row is listed.
        Pt180Screens.waitFor(() -> rows(list) == 1, 5000); // the camera's one alarm clip of the day
        assertEquals(View.GONE, a.findViewById(R.id.progressBar_alarm).getVisibility());

        ListAdapter alarms = list.getAdapter();
        if (alarms instanceof HeaderViewListAdapter) alarms = ((HeaderViewListAdapter) alarms).getWrappedAdapter();
        // getView builds a fresh row from a null convertView and its click is fired directly. This
        // relies on the row's listener being attached in getView.
        alarms.getView(0, null, list).findViewById(R.id.pt180_alarm_rlt).performClick();
        Pt180Screens.idle(300);
        // Tapping the alarm must replace the content_frame fragment with NewAlarmPlaybackFragment.
        android.support.v4.app.Fragment clip = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(clip instanceof NewAlarmPlaybackFragment);
        View v = clip.getView();
        // The clip counts as loaded when the spinner is gone and the logo is showing.
        Pt180Screens.waitFor(() -> v.findViewById(com.module.cloud.R.id.progressBar).getVisibility() == View.GONE
                && v.findViewById(R.id.selnevik_logo).getVisibility() == View.VISIBLE, 5000);
        // advance lets up to 20 s of app clock pass within 40 s of real time. That covers the 15 s
        // clip, after which clase_play_rl must show.
        Pt180Screens.advance(() -> v.findViewById(R.id.clase_play_rl).getVisibility() == View.VISIBLE, 20, 40000); // 15 s clip
    }
}
