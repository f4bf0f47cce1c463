/*
 * Seeds the record folder with three still-and-clip pairs across two days and checks which one the
 * album acts on. It then opens the album, plays the middle clip of the first day, and deletes it
 * from the player. Only that clip's still may disappear; the clips on either side remain.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Clips of several days in the album: the row tapped is the clip played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDaysTest {

    @Test
    public void theTappedClipIsTheOneDeletedWhenClipsSpanDays() throws Exception {
        PT180MainActivity a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        // clips recorded earlier: two on one day, one on the next
        File dir = new File(SystemUtility.getPT180HRecordPath(Pt180Screens.CAM));
        dir.mkdirs();
        // Two stamps on the first day and one on the next; stamps[1] is the target, so a row
        // picked by position within one day, or across days, would point at a neighbour.
        String[] stamps = {"20240102_101500", "20240102_111500", "20240103_091500"};
        for (String s : stamps) {
            for (String ext : new String[]{".png", ".mp4"}) {
                File f = new File(dir, SystemUtility.PT180H_VIDEO_FILE_NAME + s + ext);
                // createNewFile returns false for a file that already exists, so the existence
                // check is what makes a leftover from an earlier run acceptable.
                f.createNewFile(); // kept from an earlier run, or new
                assertTrue(f.exists());
            }
        }

        Pt180Screens.menu(a, R.id.image_replay);
        Pt180Screens.click(a, R.id.album);
        ListView list = a.findViewById(R.id.swipeMenuListView);
        String target = SystemUtility.PT180H_VIDEO_FILE_NAME + stamps[1] + ".png";
        Pt180Screens.waitFor(() -> Pt180Screens.row(list, target) >= 0, 5000);
        // The row index is looked up by file name, so the click hits the target wherever the album
        // sorts it.
        shadowOf(list).performItemClick(Pt180Screens.row(list, target));
        Pt180Screens.idle(300);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("AlbumVideoPlayFragmentTag"));

        Pt180Screens.click(a, R.id.del_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok).performClick();
        Pt180Screens.idle(300);
        assertFalse(new File(dir, target).exists());
        // The earlier clip of the same day and the clip of the next day must both survive the
        // delete.
        assertTrue(new File(dir, SystemUtility.PT180H_VIDEO_FILE_NAME + stamps[0] + ".png").exists());
        assertTrue(new File(dir, SystemUtility.PT180H_VIDEO_FILE_NAME + stamps[2] + ".png").exists());
    }
}
