/*
 * Checks the hidden network-details dialog on the hub's general settings screen. The `taps` helper
 * clicks the general layout with 200 ms of main-looper time after each click. Fifteen taps, a 1.5
 * s pause and ten more taps leave the latest dialog unchanged. Ten further taps, which make twenty
 * without a pause, open a dialog whose centre text lists the hub's details.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1GeneralFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsDiagnosticsTest {

    /**
     * Idling the main looper for 200 ms after each click moves the app's clock on, so consecutive
     * taps are 200 ms apart, well inside the one-second gap that restarts the count.
     */
    static void taps(View v, int n) {
        for (int i = 0; i < n; i++) {
            v.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void twentyQuickTapsShowTheHubsNetworkDetails() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_general, k1GeneralFragment.class);
        View general = K1Hub.top(a).getView().findViewById(R.id.general_ly);
        // The latest dialog before any tapping; `assertSame` against it later shows that no new
        // dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();

        // a pause of more than a second starts the count again
        taps(general, 15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The 1.5 s pause discarded the earlier 15 taps, so these 10 are the whole count and must
        // not open the dialog.
        taps(general, 10);
        assertSame(before, ShadowDialog.getLatestDialog());

        // These 10 follow the previous 10 with no pause, making 20 in a row.
        taps(general, 10);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info != before && info.isShowing());
        // The expected text puts each field on its own line, and every line after the first begins
        // with a space.
        assertEquals("GID: " + K1Hub.GID + "\n SSID: standin-wifi\n SIGNAL: 80\n TimeZone: UTC\n IP: 127.0.0.1",
                ((TextView) info.findViewById(com.module.wdb80.R.id.login_center)).getText().toString());
    }
}
