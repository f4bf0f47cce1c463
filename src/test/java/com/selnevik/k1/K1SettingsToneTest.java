/*
 * Opens the general settings screen, picks the male prompt tone in the alarm tone popup, and
 * checks the result in three places. The hub must record sound_type "1", the last set_host_parm
 * request must carry HostParmKey "HostSound", and the row must show the male tone label.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1GeneralFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsToneTest {

    @Test
    public void chosenPromptToneIsSentToTheHubAndShown() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_general, k1GeneralFragment.class);
        View general = K1Hub.top(a).getView();

        general.findViewById(R.id.arm_tone_rl).performClick();
        K1Hub.idle(100);
        // Robolectric's application shadow returns the most recently shown PopupWindow, so this
        // reads the tone picker that the row's click opened; the test expects the male choice to
        // stand after cancel is pressed.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.btn_male).performClick();
        pop.findViewById(R.id.btn_cancel).performClick();

        // The hub receives the choice asynchronously, so its state is polled for up to 5000 ms
        // before the request and label are checked.
        K1Hub.waitFor(() -> "1".equals(Devices.state(K1Hub.GID, "sound_type")), 5000, "tone at hub");
        assertEquals("HostSound", K1Hub.request("set_host_parm").getString("HostParmKey"));
        assertEquals(a.getString(R.string.k1_set_general_male),
                ((TextView) general.findViewById(R.id.arm_tone_tv)).getText().toString());
    }
}
