/*
 * Checks the album's Videos and Pictures tabs against files written straight into the doorbell's
 * snapshot and record folders. Each test first empties those folders, creates files with
 * `NativeAgent`, opens the album and waits for the tab titles to show counts. It then deletes a
 * picture through `ImagePagerActivity` and checks both the folder and the refreshed tab.
 * `fragment` finds a fragment by type among the main activity's fragments and their child
 * fragments, and the record-play test reuses it.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.base.jninative.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.UserSteps;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.view.ImagePagerActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DB20AlbumFragmentTest {

    @Test
    public void albumListsClipsAndPicturesAndThePagerDeletesAPicture() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        // An empty second argument gives the folder itself, which the tests list and clear.
        String shots = SystemUtility.getPT180SnapshotPath(Db20Steps.GID, "");
        String clips = SystemUtility.getPT180RecordPath(Db20Steps.GID, "");
        // the phone's storage outlives a test: start from an empty album
        for (String dir : new String[]{shots, clips}) {
            File[] old = new File(dir).listFiles();
            if (old != null) for (File f : old) f.delete();
        }
        // Two pictures go into the snapshot folder. One clip, a still plus its mp4, goes into the
        // record folder, so the tabs should read "(2)" and "(1)".
        NativeAgent.getInstance().snapshot(shots, "DB20_saved picture_20260101_101010.png");
        NativeAgent.getInstance().snapshot(shots, "DB20_saved picture_20260102_111111.png");
        NativeAgent.getInstance().snapshot(clips, "DB20_saved video_20260102_111111.png");
        NativeAgent.getInstance().startSave(clips, "DB20_saved video_20260102_111111.mp4");

        a.findViewById(R.id.db20album).performClick();
        Db20Steps.idle(300);
        TextView videosTab = a.findViewById(R.id.db20_album_videos);
        // On timeout, the `AssertionError` is rethrown with the tab text, the fragments, the clip
        // files and the cached `date_format` entry for this device, so a failure shows what the
        // list saw.
        try {
            Db20Steps.waitFor("one clip", 5000, () -> videosTab.getText().toString().endsWith("(1)"));
        } catch (AssertionError e) {
            throw new AssertionError("tab '" + videosTab.getText() + "' fragments " + a.getSupportFragmentManager().getFragments()
                    + " files " + java.util.Arrays.toString(new File(clips).list()) + " df " + Db20Steps.app().getMemoryCache().get(Db20Steps.GID + "date_format"), e);
        }

        a.findViewById(R.id.db20_album_pictures).performClick();
        Db20Steps.idle(300);
        DB20AlbumPictureFragment pictures = fragment(a, DB20AlbumPictureFragment.class);
        ListView rows = pictures.getView().findViewById(R.id.db20_swipeMenuListView);
        TextView picturesTab = a.findViewById(R.id.db20_album_pictures);
        try {
            Db20Steps.waitFor("two pictures", 5000, () -> picturesTab.getText().toString().endsWith("(2)"));
        } catch (AssertionError e) {
            throw new AssertionError("tab '" + picturesTab.getText() + "' files " + java.util.Arrays.toString(new File(shots).list()), e);
        }

        // The tests click position 1 of the list. Here that row opens the pager for a picture.
        rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
        Intent pager = UserSteps.started(ImagePagerActivity.class, 3000);
        ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        p.findViewById(R.id.del_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_ok_1).performClick();
        // After confirming the delete, the pager must close and one of the two pictures must be
        // left on disk. The tab should then drop to "(1)" once the list reloads.
        assertTrue(p.isFinishing());
        String[] left = new File(shots).list();
        assertEquals(1, left.length);
        Db20Steps.waitFor("list reloaded", 5000, () -> picturesTab.getText().toString().endsWith("(1)"));
    }

    /** The only picture is deleted in the pager: the list empties and the tab shows the bare title. */
    @Test
    public void deletingTheLastPictureInThePagerEmptiesTheAlbum() throws Exception {
        // Starts from an empty snapshot folder with one picture, so deleting it leaves nothing.
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        String shots = SystemUtility.getPT180SnapshotPath(Db20Steps.GID, "");
        File[] old = new File(shots).listFiles();
        if (old != null) for (File f : old) f.delete();
        NativeAgent.getInstance().snapshot(shots, "DB20_saved picture_20260101_101010.png");

        a.findViewById(R.id.db20album).performClick();
        Db20Steps.idle(300);
        a.findViewById(R.id.db20_album_pictures).performClick();
        Db20Steps.idle(300);
        DB20AlbumPictureFragment pictures = fragment(a, DB20AlbumPictureFragment.class);
        ListView rows = pictures.getView().findViewById(R.id.db20_swipeMenuListView);
        TextView picturesTab = a.findViewById(R.id.db20_album_pictures);
        Db20Steps.waitFor("one picture", 5000, () -> picturesTab.getText().toString().endsWith("(1)"));

        rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
        ImagePagerActivity p = Robolectric.buildActivity(ImagePagerActivity.class,
                UserSteps.started(ImagePagerActivity.class, 3000)).setup().get();
        p.findViewById(R.id.del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
        String title = a.getString(R.string.db20_archive_pictores);
        // With no pictures, the tab title is the bare `db20_archive_pictores` string with no
        // count, so the test compares the whole text.
        Db20Steps.waitFor("album emptied", 5000, () -> title.equals(picturesTab.getText().toString()));
        assertEquals(0, rows.getAdapter().getCount());
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(DB20MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return (T) c;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
