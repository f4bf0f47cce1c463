/*
 * Drives the live view's controls through the real activity. Playing starts the stream; the listen
 * and talk toggles, a snapshot, a recording and a quality change are then checked by their icons,
 * by the files they leave in the per-device snapshot and record folders, and by the request the
 * doorbell received. Folders are compared through names(), a sorted listing joined with |, so new
 * files are found by diffing before and after. The second test shows that the record button does
 * nothing before the stream plays and that a clip of a fraction of a second leaves no file.
 */
package com.selnevik.db20.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.db20.Db20Steps;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class DB20LiveVideoFragmentTest {

    @Test
    public void liveVideoWithListenTalkSnapshotRecordAndQuality() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();

        // The play button hides as soon as it is clicked; the end of buffering marks the stream as
        // up, which the later controls rely on.
        a.findViewById(R.id.fvImagePlay).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.fvImagePlay).getVisibility());
        Db20Steps.waitFor("video", 5000, () -> a.findViewById(R.id.fvbuffing).getVisibility() == View.GONE);

        a.findViewById(R.id.db20_audio_imageview).performClick();
        // Each toggle is checked by the resource its icon was created from: the first click shows
        // the 02 drawable, the second returns to 01.
        assertEquals(R.drawable.de20_live_grey_voice02, drawable(a, R.id.db20_audio_imageview));
        a.findViewById(R.id.db20_audio_imageview).performClick();
        assertEquals(R.drawable.de20_live_grey_voice01, drawable(a, R.id.db20_audio_imageview));
        a.findViewById(R.id.db20_mic_imageview).performClick();
        assertEquals(R.drawable.de20_live_grey_speaker02, drawable(a, R.id.db20_mic_imageview));
        a.findViewById(R.id.db20_mic_imageview).performClick();
        assertEquals(R.drawable.de20_live_grey_speaker01, drawable(a, R.id.db20_mic_imageview));

        File snapshots = new File(SystemUtility.getPT180HSnapshotPath(Db20Steps.GID));
        a.findViewById(R.id.db20_snapshot_imageview1).performClick();
        // The snapshot name must carry an eight-digit date and a six-digit time stamp before .png.
        Db20Steps.waitFor("snapshot", 5000, () -> names(snapshots).matches(".*DB20_saved picture_\\d{8}_\\d{6}\\.png.*"));

        File records = new File(SystemUtility.getPT180HRecordPath(Db20Steps.GID));
        // The folder is listed before recording so the new clip can be told apart from files left
        // earlier.
        String before = names(records);
        a.findViewById(R.id.db20_record_imageview1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.db20_rec_rl).getVisibility());
        // Recording runs for about 4.5 s while main-thread work keeps running, long enough for the
        // clip to be kept.
        long end = System.currentTimeMillis() + 4500;
        while (System.currentTimeMillis() < end) Db20Steps.idle(100);
        a.findViewById(R.id.db20_record_imageview1).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.db20_rec_rl).getVisibility());
        // Only names missing from the earlier listing count, and the recording must leave both an
        // .mp4 and a .png with the same naming.
        java.util.List<String> old = java.util.Arrays.asList(before.split("\\|"));
        String clips = java.util.Arrays.stream(names(records).split("\\|")).filter(n -> !old.contains(n))
                .collect(java.util.stream.Collectors.joining("|"));
        assertTrue(clips, clips.matches(".*DB20_saved video_\\d{8}_\\d{6}\\.mp4.*"));
        assertTrue(clips, clips.matches(".*DB20_saved video_\\d{8}_\\d{6}\\.png.*"));

        // Choosing the high-quality item relabels the control 1080P and sends video_switch with
        // video_mode 2.
        a.findViewById(R.id.db20_live_quality_tv).performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.db20_quality_high_tv).performClick();
        Db20Steps.waitFor("quality", 5000, () -> "1080P".equals(((TextView) a.findViewById(R.id.db20_live_quality_tv)).getText().toString()));
        assertTrue(Devices.lastRequest(Db20Steps.GID, "video_switch").contains("\"video_mode\":2"));
    }

    @Test
    public void aShortClipIsNotKept() throws Exception {
        DB20MainActivity a = Db20Steps.signInAndOpen().get();
        a.findViewById(R.id.db20_record_imageview1).performClick();
        // Without a playing stream the record click shows no recording banner.
        assertEquals(View.GONE, a.findViewById(R.id.db20_rec_rl).getVisibility());
        a.findViewById(R.id.fvImagePlay).performClick();
        File records = new File(SystemUtility.getPT180HRecordPath(Db20Steps.GID));
        String before = names(records);
        // A recording stopped after 200 ms must leave the folder listing unchanged.
        a.findViewById(R.id.db20_record_imageview1).performClick();
        Db20Steps.idle(200);
        a.findViewById(R.id.db20_record_imageview1).performClick();
        assertEquals(before, names(records));
    }

    /**
     * Returns the sorted file names joined with |, or an empty string when the folder does not
     * exist or cannot be listed.
     */
    private static String names(File dir) {
        String[] n = dir.list();
        if (n == null) return "";
        java.util.Arrays.sort(n);
        return String.join("|", n);
    }

    /**
     * Reads, through Robolectric's shadow, the resource id from which the image view's current
     * drawable was created.
     */
    private static int drawable(DB20MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
