package com.selnevik.pt180;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.MyUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.Devices;

/** The PT180H live screen: video, snapshot, recording, listen/talk and the privacy curtain. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    private static final String CAM = Pt180Screens.CAM;
    private PT180MainActivity a;

    @Before
    public void openCamera() throws Exception {
        a = Pt180Screens.openCamera("demo@example.com", "Demo1234").get();
    }

    private void play() throws Exception {
        Pt180Screens.click(a, R.id.play_imageView1);
        // Right after the tap the spinner must be showing. This shows the play button really
        // started loading, not just that the spinner was never shown.
        assertEquals(View.VISIBLE, a.findViewById(com.module.cloud.R.id.progressBar).getVisibility());
        Pt180Screens.waitFor(() -> a.findViewById(com.module.cloud.R.id.progressBar).getVisibility() == View.GONE, 5000);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so button states can be
     * compared with R.drawable ids; a view that is not an ImageView fails the cast.
     */
    private static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playShowsTheLiveVideoAndKeepsAStill() throws Exception {
        play();
        assertEquals(View.GONE, a.findViewById(R.id.play_imageView1).getVisibility());
        // Playing must hide the play button and, within 5 s, write a non-empty live.png still into
        // the camera's snapshot folder.
        Pt180Screens.waitFor(() -> new File(SystemUtility.getPT180HSnapshotPath(CAM), "live.png").length() > 0, 5000);
    }

    @Test
    public void snapshotSavesAPictureForTheAlbum() throws Exception {
        play();
        File dir = new File(SystemUtility.getPT180HSnapshotPath(CAM));
        int before = pictures(dir);
        Pt180Screens.click(a, R.id.snapshot_imageview1);
        Pt180Screens.waitFor(() -> pictures(dir) == before + 1, 15000);
    }

    private static int pictures(File dir) {
        // Counts names with the given prefix and extension. dir.list returns null when the folder
        // does not exist yet, and that counts as 0.
        String[] names = dir.list((d, n) -> n.startsWith(SystemUtility.PT180H_PIC_FILE_NAME) && n.endsWith(".png"));
        return names == null ? 0 : names.length;
    }

    private static int clips(File dir) {
        String[] names = dir.list((d, n) -> n.startsWith(SystemUtility.PT180H_VIDEO_FILE_NAME) && n.endsWith(".mp4"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void snapshotBeforePlayingIsRefused() throws Exception {
        Pt180Screens.click(a, R.id.snapshot_imageview1);
        // Without play, the snapshot tap must be refused with a toast whose text equals that
        // string resource.
        assertEquals(a.getString(R.string.pt180_toast_zhangtingzhuangtai), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingKeepsAClipOfFourSecondsOrMore() throws Exception {
        play();
        File dir = new File(SystemUtility.getPT180HRecordPath(CAM));
        int before = clips(dir);
        View record = Pt180Screens.click(a, R.id.record_imageview1);
        // The first click swaps the icon to the recording drawable, which marks the recording as
        // started.
        assertEquals(R.drawable.ic_new_pt180_record, icon(record));
        TextView timer = a.findViewById(R.id.rec_timing);
        // The test waits for the timer text num2time(5) before stopping, allowing up to 20 s of
        // real time. This makes the clip last at least four seconds.
        Pt180Screens.waitFor(() -> MyUtil.num2time(5).equals(timer.getText().toString()), 20000);
        record.performClick();
        Pt180Screens.idle(300);
        assertEquals(R.drawable.ic_new_pt180_record_default, icon(record));
        // After stopping, exactly one new .mp4 with the video prefix must exist.
        assertEquals(before + 1, clips(dir));
    }

    @Test
    public void listenAndHoldToTalk() throws Exception {
        play();
        View audio = Pt180Screens.click(a, R.id.audio_imageview);
        // Each tap on the sound button toggles its icon, first to open and then back to close.
        assertEquals(R.drawable.ic_new_pt180_voice_open, icon(audio));
        audio.performClick();
        assertEquals(R.drawable.ic_new_pt180_voice_close, icon(audio));

        View mic = a.findViewById(R.id.mic_imageview);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent at first, so the hold-to-talk state stays active while the app
        // clock runs for one second.
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pt180_live_hold_talk).getVisibility());
        Pt180Screens.idle(1000);
        assertEquals(R.drawable.ic_new_pt180_mic, icon(mic));
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        // 1600 ms of app clock after the release lets the screen restore the mic icon, hide the
        // talk hint and switch the sound back on.
        Pt180Screens.idle(1600);
        assertEquals(R.drawable.ic_new_pt180_mic_default, icon(mic));
        assertEquals(View.GONE, a.findViewById(R.id.pt180_live_hold_talk).getVisibility());
        // after talking the camera's sound is on again
        assertEquals(R.drawable.ic_new_pt180_voice_open, icon(audio));
    }

    @Test
    public void viewModeGoesToTheCamera() throws Exception {
        play();
        Pt180Screens.click(a, R.id.mode_iv);
        assertEquals(View.VISIBLE, a.findViewById(R.id.radiogroup_mode).getVisibility());
        Pt180Screens.click(a, R.id.radio_quad);
        Pt180Screens.waitFor(() -> "2".equals(Devices.state(CAM, "video_mode")), 5000);
    }

    /** The user pulls the privacy curtain from one height to another (fractions of its height). */
    private void pullCurtain(float from, float to) {
        View curtain = a.findViewById(R.id.pt180_new_live_Eye);
        int h = curtain.getHeight();
        long t = SystemClock.uptimeMillis();
        // The +1 keeps the down point inside the view when from is 0. For a height of 400, from
        // 0.98 gives y 393.
        curtain.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from * h + 1, 0));
        curtain.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, to * h, 0));
        curtain.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, to * h, 0));
    }

    @Test
    public void privacyCurtainTurnsThePictureOffOnTheCamera() throws Exception {
        play();
        assertTrue(a.findViewById(R.id.pt180_new_live_Eye).getHeight() > 0);
        // Pulling from the top to 80 % of the height must raise a confirm dialog. Its OK button
        // sets priv_mode to "1" on the camera.
        pullCurtain(0f, 0.8f);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.prv_dialog_ok).performClick();
        Pt180Screens.waitFor(() -> "1".equals(Devices.state(CAM, "priv_mode")), 5000);
        Pt180Screens.waitFor(() -> a.findViewById(R.id.hint_time_tv).getVisibility() == View.VISIBLE, 5000);
        // While the curtain is down, the snapshot button must not be clickable.
        assertFalse(a.findViewById(R.id.snapshot_imageview1).isClickable());

        // Pulling back up from 98 % to 10 % needs no dialog. The camera's priv_mode must return to
        // "0" and the snapshot button become clickable again.
        pullCurtain(0.98f, 0.1f);
        Pt180Screens.waitFor(() -> "0".equals(Devices.state(CAM, "priv_mode")), 5000);
        Pt180Screens.waitFor(() -> a.findViewById(R.id.snapshot_imageview1).isClickable(), 5000);
    }
}
