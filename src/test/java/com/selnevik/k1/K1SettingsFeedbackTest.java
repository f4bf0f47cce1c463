/*
 * Tests sending feedback from the hub's other settings. `openFeedback` goes through the settings
 * to the feedback screen, using the general settings test's helper. The first test types a message
 * and sends it, then reads the newest feedback recorded by `CloudServer` and checks that the
 * confirmation dialog appears and closes. The second test presses back straight after sending and
 * checks that the cloud's reply opens no dialog over the settings.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1SettingFeedbacksFragment;
import com.selnevik.k1.fragment.k1OthersFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsFeedbackTest {

    /** Opens the feedback screen from the hub's other settings. */
    private static void openFeedback(K1MainActivity a) throws Exception {
        K1SettingsGeneralTest.openSetting(a, R.id.set_others, k1OthersFragment.class);
        K1Hub.top(a).getView().findViewById(R.id.set_feedback).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFeedbacksFragment, 5000, "feedback screen");
        K1Hub.idle(200);
    }

    @Test
    public void feedbackFromTheHubSettingsReachesTheCloud() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        openFeedback(a);
        // Counting first means the new feedback is at index `before`, whatever earlier tests left
        // on the shared server.
        int before = CloudServer.get().feedbacks().size();

        ((EditText) K1Hub.top(a).getView().findViewById(R.id.et_feedback_input)).setText("Hub beeps\ntwice");
        K1Hub.top(a).getView().findViewById(com.module.wdb80.R.id.send_btn).performClick();

        // Sending runs asynchronously, so the test polls for up to 5 s until exactly one feedback
        // has been added.
        K1Hub.waitFor(() -> CloudServer.get().feedbacks().size() == before + 1, 5000, "feedback at the cloud");
        com.google.gson.JsonObject sent = CloudServer.get().feedbacks().get(before);
        assertEquals(K1Hub.EMAIL, sent.get("userEmail").getAsString());
        assertEquals("K1", sent.get("deviceType").getAsString());
        // The typed text "Hub beeps\ntwice" arrives with its line break replaced by a space.
        assertEquals("Hub beeps twice", sent.get("msg").getAsString());
        // The confirmation dialog is recognised by its `pushmsg_name` view, because another dialog
        // could be the latest one while this one is still pending.
        K1Hub.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.module.cloud.R.id.pushmsg_name) != null, 5000, "sent dialog");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.k1_feedbacks_send),
                ((TextView) d.findViewById(com.module.cloud.R.id.pushmsg_name)).getText().toString());
        // The cancel button must close the confirmation dialog.
        d.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1).performClick();
        assertTrue(!d.isShowing());
    }

    @Test
    public void feedbackAnsweredAfterGoingBackShowsNoDialogOverTheSettings() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        openFeedback(a);
        int before = CloudServer.get().feedbacks().size();

        ((EditText) K1Hub.top(a).getView().findViewById(R.id.et_feedback_input)).setText("Siren too quiet");
        K1Hub.top(a).getView().findViewById(com.module.wdb80.R.id.send_btn).performClick();
        // Going back before the cloud has answered means the reply arrives after the feedback
        // screen has closed.
        a.onBackPressed();
        // If the late reply opened a dialog, the latest dialog would no longer be this one.
        Dialog shown = ShadowDialog.getLatestDialog();

        K1Hub.waitFor(() -> CloudServer.get().feedbacks().size() == before + 1, 5000, "feedback at the cloud");
        // An extra second after the feedback arrives gives a late dialog time to appear before the
        // check.
        K1Hub.idle(1000);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
