/*
 * Records a 5-second clip on the live screen and finds the still and the mp4 it left in the record
 * folder. It then opens that clip from the album into the player fragment and deletes it there
 * after confirming. Both the still and its mp4 must be gone afterwards.
 */
package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Album → a recorded clip opens in the player, which deletes it (mp4 and its still). */
@RunWith(RobolectricTestRunner.class)
public class AlbumVideoPlayTest {
    private static final String CAM = Pt180Screens.CAM;

    @Test
    public void aClipOpensInThePlayerAndIsDeletedThere() throws Exception {
        PT180MainActivity a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
        Pt180Screens.click(a, R.id.play_imageView1);
        Pt180Screens.waitFor(() -> a.findViewById(com.module.cloud.R.id.progressBar).getVisibility() == View.GONE, 5000);
        File dir = new File(SystemUtility.getPT180HRecordPath(CAM));
        // Files already present are noted first, so the clip made by this test is picked out by
        // difference even when earlier runs left files behind.
        List<String> before = Pt180Screens.files(dir, SystemUtility.PT180H_VIDEO_FILE_NAME);
        View record = Pt180Screens.click(a, R.id.record_imageview1);
        TextView timer = a.findViewById(R.id.rec_timing);
        Pt180Screens.waitFor(() -> MyUtil.num2time(5).equals(timer.getText().toString()), 20000);
        record.performClick();
        Pt180Screens.idle(300);
        List<String> added = Pt180Screens.files(dir, SystemUtility.PT180H_VIDEO_FILE_NAME);
        added.removeAll(before);
        assertEquals(1, added.size());
        String still = added.get(0);
        // The clip shares the still's name with the extension swapped, for example "x.png" →
        // "x.mp4".
        File mp4 = new File(dir, still.substring(0, still.length() - 3) + "mp4");
        assertTrue(mp4.exists());

        Pt180Screens.menu(a, R.id.image_replay);
        Pt180Screens.click(a, R.id.album);
        ListView list = a.findViewById(R.id.swipeMenuListView);
        Pt180Screens.waitFor(() -> Pt180Screens.row(list, still) >= 0, 5000);
        shadowOf(list).performItemClick(Pt180Screens.row(list, still));
        Pt180Screens.idle(300);
        // The player is the fragment tagged AlbumVideoPlayFragmentTag; its del_btn opens a confirm
        // dialog whose OK deletes the clip.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("AlbumVideoPlayFragmentTag"));

        Pt180Screens.click(a, R.id.del_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_ok).performClick();
        Pt180Screens.idle(300);
        assertFalse(mp4.exists());
        assertFalse(new File(dir, still).exists());
    }
}
