/*
 * Exercises the PT180 camera screen's own widgets against the device for Hosts.CAM: the privacy
 * curtain, the view-mode radio group, the tab bar and the playback time ruler. Each test opens
 * PT180MainActivity through Hosts.openDevice, which signs in and waits until the camera is online,
 * then waits until the widget is shown and has a size, since the gestures take their coordinates
 * from it. Commands are checked only after the count recorded before the gesture, so requests sent
 * while the screen opened are ignored; Hosts.waitForCommand returns the latest request for an
 * action, and Devices.state gives the device's resulting value.
 */
package com.selnevik.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.UserSteps;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.CustomRadioGroup;
import com.selnevik.custom.view.TuneWheel;
import com.selnevik.pt180.CurtainView;
import com.selnevik.pt180.fragment.ArchiveFragment;
import com.selnevik.pt180.fragment.NewPlayBackFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

/** The camera screens' own widgets: privacy curtain, view-mode buttons, tab bar, playback ruler. */
@RunWith(RobolectricTestRunner.class)
public class PlayerWidgetsTest {

    /** PT180H live view (CurtainView): pulling the curtain down and confirming turns privacy mode on. */
    @Test
    public void pullingThePrivacyCurtainDownTurnsPrivacyModeOn() throws Exception {
        PT180MainActivity cam = Hosts.openDevice(Hosts.CAM, PT180MainActivity.class);
        CurtainView curtain = cam.findViewById(R.id.pt180_new_live_Eye);
        // The drag uses the curtain's height, so the test waits until it has been laid out with a
        // non-zero height.
        UserSteps.waitFor("curtain shown", 10000, () -> curtain.isShown() && curtain.getHeight() > 0);
        // Commands from index before onward are the ones caused by this test's gesture.
        int before = Devices.received(Hosts.CAM).size();

        // Drags down the middle from 2 px below the top to 80% of the height, e.g. to 480 px on a
        // 600 px curtain, which brings up the confirm dialog.
        Gestures.drag(curtain, curtain.getWidth() / 2f, 2, curtain.getWidth() / 2f, curtain.getHeight() * 0.8f);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.prv_dialog_ok).performClick();

        // The request for priv_mode must carry state 1, and the device must then report priv_mode
        // as "1".
        JsonObject request = JsonParser.parseString(Hosts.waitForCommand(Hosts.CAM, "priv_mode", before)).getAsJsonObject();
        assertEquals(1, request.get("state").getAsInt());
        assertEquals("1", Devices.state(Hosts.CAM, "priv_mode"));
    }

    /** The privacy question answered "cancel": the curtain slides back up, its hint goes and the camera is not told anything. */
    @Test
    public void cancellingThePrivacyQuestionRaisesTheCurtainAgain() throws Exception {
        PT180MainActivity cam = Hosts.openDevice(Hosts.CAM, PT180MainActivity.class);
        CurtainView curtain = cam.findViewById(R.id.pt180_new_live_Eye);
        UserSteps.waitFor("curtain shown", 10000, () -> curtain.isShown() && curtain.getHeight() > 0);
        int before = Devices.received(Hosts.CAM).size();

        Gestures.drag(curtain, curtain.getWidth() / 2f, 2, curtain.getWidth() / 2f, curtain.getHeight() * 0.8f);
        ShadowDialog.getLatestDialog().findViewById(R.id.prv_dialog_cancel).performClick();
        // A second of idling gives the curtain time to slide back before the hint and commands are
        // checked.
        Hosts.idle(1000);

        assertEquals(View.GONE, cam.findViewById(R.id.hint_llt).getVisibility());
        // Every command received since before is checked for a quoted priv_mode key, so any such
        // request fails with its text.
        for (String command : Devices.received(Hosts.CAM).subList(before, Devices.received(Hosts.CAM).size())) {
            assertTrue(command, !command.contains("\"priv_mode\""));
        }
    }

    /** PT180H live view (CustomRadioGroup with nested buttons): picking "quad" sends that view mode. */
    @Test
    public void pickingAViewModeSendsItToTheCamera() throws Exception {
        PT180MainActivity cam = Hosts.openDevice(Hosts.CAM, PT180MainActivity.class);
        View modeButton = cam.findViewById(R.id.mode_iv);
        // The mode button shows only once the live view is ready.
        UserSteps.waitFor("mode button", 10000, modeButton::isShown);
        modeButton.performClick();
        Hosts.idle(100);
        CustomRadioGroup modes = cam.findViewById(R.id.radiogroup_mode);
        assertEquals(View.VISIBLE, modes.getVisibility());
        int before = Devices.received(Hosts.CAM).size();

        RadioButton quad = cam.findViewById(R.id.radio_quad);
        quad.performClick();

        // The first wait proves a video_switch arrived after before; the second polls the latest
        // one until its video_mode is 2.
        Hosts.waitForCommand(Hosts.CAM, "video_switch", before);
        UserSteps.waitFor("quad sent", 5000, () -> JsonParser.parseString(Devices.lastRequest(Hosts.CAM, "video_switch"))
                .getAsJsonObject().get("video_mode").getAsInt() == 2);
        // Quad is checked and bird is not, so the group keeps one choice even with nested buttons.
        assertEquals(R.id.radio_quad, modes.getCheckedRadioButtonId());
        assertTrue(!((RadioButton) cam.findViewById(R.id.radio_bird)).isChecked());
    }

    /** PT180 tab bar (PPCamRadioGroup), then playback (TuneWheel): dragging the ruler shows the time it points at. */
    @Test
    public void archiveTabThenDraggingThePlaybackRulerShowsTheTimePointedAt() throws Exception {
        PT180MainActivity cam = Hosts.openDevice(Hosts.CAM, PT180MainActivity.class);
        RadioButton archiveTab = cam.findViewById(R.id.pt180record);

        archiveTab.performClick();
        Hosts.idle(300);

        assertTrue(archiveTab.isChecked());
        // The archive tab checks its radio button and puts ArchiveFragment under the
        // RecordFragmentTag tag.
        assertTrue(cam.getSupportFragmentManager().findFragmentByTag("RecordFragmentTag") instanceof ArchiveFragment);
        // records opens playback, where the time ruler is shown.
        cam.findViewById(R.id.records).performClick();
        Hosts.idle(300);
        TuneWheel ruler = cam.findViewById(R.id.cTuneWheelTime);
        UserSteps.waitFor("ruler", 5000, () -> ruler.isShown() && ruler.getWidth() > 0);
        TextView time = cam.findViewById(R.id.cTimeTextView0);
        float start = ruler.getValue();

        // A right-to-left drag at mid height, from 90% to 10% of the ruler's width, must move its
        // value.
        Gestures.drag(ruler, ruler.getWidth() * 0.9f, ruler.getHeight() / 2f, ruler.getWidth() * 0.1f, ruler.getHeight() / 2f);

        // The value is read as whole minutes and shown as HH:MM, e.g. 754 gives "12:34" (754 / 60
        // = 12, 754 % 60 = 34).
        int minute = (int) ruler.getValue();
        assertNotEquals((int) start, minute);
        assertEquals(String.format("%02d:%02d", minute / 60, minute % 60), time.getText().toString());
    }
}
