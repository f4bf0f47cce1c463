/*
 * Tests the album's Videos tab together with `DB20AlbumRecordPlayActivity`. Each test empties the
 * record folder and writes clips as a png still plus an mp4, the way a recording leaves them. It
 * opens the album, waits through `clipRows` for the list to fill and clicks position 1 to start
 * the player. The first test confirms a delete and checks the folder and tab count. The second
 * pauses playback, cancels the delete and checks that the video is still paused.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.base.jninative.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.UserSteps;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.activity.DB20AlbumRecordPlayActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** Album > Videos: a clip opens in the player, which deletes it with its still. */
@RunWith(RobolectricTestRunner.class)
public class DB20AlbumRecordPlayTest {

    /**
     * Clears every file in the doorbell's record folder, if it exists, and returns its path, so
     * counts never include clips left by earlier tests.
     */
    private static String emptyClipFolder() {
        String clips = SystemUtility.getPT180RecordPath(Db20Steps.GID, "");
        File[] old = new File(clips).listFiles();
        if (old != null) for (File f : old) f.delete();
        return clips;
    }

    /** The rows of the Videos tab, once its first clip is listed. */
    private static ListView clipRows(DB20MainActivity a) throws Exception {
        // The list belongs to the Videos fragment found with `DB20AlbumFragmentTest.fragment`. The
        // wait needs more than one adapter item, so position 1, which the tests click, is there.
        ListView rows = DB20AlbumFragmentTest.fragment(a, DB20AlbumRecordFragment.class).getView().findViewById(R.id.db20_swipeMenuListView);
        Db20Steps.waitFor("clip row", 5000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        return rows;
    }

    @Test
    public void aClipOpensInThePlayerAndIsDeletedThere() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        String clips = emptyClipFolder();
        // what a recording leaves (the player library writes them)
        NativeAgent.getInstance().snapshot(clips, "DB20_saved video_20260101_101010.png");
        NativeAgent.getInstance().startSave(clips, "DB20_saved video_20260101_101010.mp4");
        NativeAgent.getInstance().snapshot(clips, "DB20_saved video_20260102_111111.png");
        NativeAgent.getInstance().startSave(clips, "DB20_saved video_20260102_111111.mp4");

        a.findViewById(R.id.db20album).performClick();
        Db20Steps.idle(300);
        TextView videosTab = a.findViewById(R.id.db20_album_videos);
        // Waiting for "(2)" makes sure both clips are listed before a row is clicked.
        Db20Steps.waitFor("two clips", 5000, () -> videosTab.getText().toString().endsWith("(2)"));
        ListView rows = clipRows(a);
        rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
        Intent player = UserSteps.started(DB20AlbumRecordPlayActivity.class, 3000);
        DB20AlbumRecordPlayActivity p = Robolectric.buildActivity(DB20AlbumRecordPlayActivity.class, player).setup().get();
        p.findViewById(R.id.del_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // This dialog's confirm button is `custom_dialog_ok`, not the `custom_dialog_ok_1` used by
        // the picture pager.
        confirm.findViewById(R.id.custom_dialog_ok).performClick();
        assertTrue(p.isFinishing());
        // the clip and its still are gone, the other clip stays
        assertEquals(2, new File(clips).list().length);
        Db20Steps.waitFor("list reloaded", 5000, () -> videosTab.getText().toString().endsWith("(1)"));
    }

    /** A paused clip stays paused when the user backs out of the delete dialog. */
    @Test
    public void aPausedClipStaysPausedWhenDeleteIsCancelled() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        String clips = emptyClipFolder();
        NativeAgent.getInstance().snapshot(clips, "DB20_saved video_20260101_101010.png");
        NativeAgent.getInstance().startSave(clips, "DB20_saved video_20260101_101010.mp4");

        a.findViewById(R.id.db20album).performClick();
        Db20Steps.idle(300);
        ListView rows = clipRows(a);
        rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
        DB20AlbumRecordPlayActivity p = Robolectric.buildActivity(DB20AlbumRecordPlayActivity.class,
                UserSteps.started(DB20AlbumRecordPlayActivity.class, 3000)).setup().get();
        View play = p.findViewById(R.id.video_start);
        // The same control toggles playback, so two clicks leave the video paused before the
        // dialog opens.
        play.performClick(); // plays
        play.performClick(); // pauses
        p.findViewById(R.id.del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_cancel).performClick();
        Db20Steps.idle(300);
        // After cancelling, the play control must still be visible and the shadow `VideoView` must
        // report `PAUSE`, not a resumed playback.
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) p.findViewById(R.id.video_VideoView)).getCurrentVideoState());
    }
}
