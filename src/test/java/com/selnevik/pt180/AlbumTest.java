/*
 * Checks that media made on the live screen appear in the local album. Each test opens the camera
 * in @Before, starts playback, snapshots the file names in the target folder, makes one snapshot
 * or a 5-second recording, and takes the difference. It then opens Archive → album and waits for a
 * row whose AlbumRecord path ends with the new name. Stills of recorded clips use
 * PT180H_VIDEO_FILE_NAME; snapshots use PT180H_PIC_FILE_NAME.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local album (Archive → album): the clips recorded and the pictures taken on the live screen. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private static final String CAM = Pt180Screens.CAM;
    private PT180MainActivity a;

    @Before
    public void openCamera() throws Exception {
        a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
    }

    /** Rows showing the file. */
    private static int clips(ListView list, String fileName) {
        // A null adapter, or rows that are not AlbumRecord, count as zero matches, so the waits
        // keep polling instead of failing early.
        ListAdapter ad = list.getAdapter();
        int n = 0;
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof AlbumRecord && ((AlbumRecord) o).getFilePath().endsWith(fileName)) n++;
        }
        return n;
    }

    private static java.util.List<String> pngs(File dir) {
        return files(dir, SystemUtility.PT180H_VIDEO_FILE_NAME);
    }

    private static java.util.List<String> files(File dir, String prefix) {
        // dir.list returns null when the folder is missing; that becomes an empty list. The result
        // is an ArrayList so callers can call removeAll on it.
        String[] n = dir.list((d, f) -> f.startsWith(prefix) && f.endsWith(".png"));
        return new java.util.ArrayList<>(java.util.Arrays.asList(n == null ? new String[0] : n));
    }

    private void play() throws Exception {
        Pt180Screens.click(a, R.id.play_imageView1);
        // Playback counts as started once the progress bar is GONE.
        Pt180Screens.waitFor(() -> a.findViewById(com.module.cloud.R.id.progressBar).getVisibility() == View.GONE, 5000);
    }

    @Test
    public void aSnapshotIsListedOnThePicturesPage() throws Exception {
        play();
        File dir = new File(SystemUtility.getPT180HSnapshotPath(CAM));
        java.util.List<String> before = files(dir, SystemUtility.PT180H_PIC_FILE_NAME);
        Pt180Screens.click(a, R.id.snapshot_imageview1);
        // The snapshot is written asynchronously, so the test waits up to 15 s for exactly one
        // more picture file before taking the difference.
        Pt180Screens.waitFor(() -> files(dir, SystemUtility.PT180H_PIC_FILE_NAME).size() == before.size() + 1, 15000);
        java.util.List<String> added = files(dir, SystemUtility.PT180H_PIC_FILE_NAME);
        added.removeAll(before);

        Pt180Screens.menu(a, R.id.image_replay);
        Pt180Screens.click(a, R.id.album);
        Pt180Screens.click(a, R.id.album_pictures);
        // Pictures are listed on db20_swipeMenuListView, while clips use swipeMenuListView.
        ListView list = a.findViewById(R.id.db20_swipeMenuListView);
        Pt180Screens.waitFor(() -> clips(list, added.get(0)) > 0, 5000);
    }

    @Test
    public void aRecordedClipIsListedInTheAlbum() throws Exception {
        play();
        File dir = new File(SystemUtility.getPT180HRecordPath(CAM));
        java.util.List<String> before = pngs(dir);
        View record = Pt180Screens.click(a, R.id.record_imageview1);
        TextView timer = a.findViewById(R.id.rec_timing);
        // The recording runs until the timer shows num2time(5); pressing the record view again
        // then stops it and leaves one new still.
        Pt180Screens.waitFor(() -> MyUtil.num2time(5).equals(timer.getText().toString()), 20000);
        record.performClick();
        Pt180Screens.idle(300);
        java.util.List<String> added = pngs(dir);
        added.removeAll(before);
        assertEquals(1, added.size());
        String clip = added.get(0);

        Pt180Screens.menu(a, R.id.image_replay);
        Pt180Screens.click(a, R.id.album);
        ListView list = a.findViewById(R.id.swipeMenuListView);
        Pt180Screens.waitFor(() -> clips(list, clip) > 0, 5000);
    }
}
