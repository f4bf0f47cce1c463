/*
 * Covers a wrong password where the phone never leaves the doorbell's hotspot. After `join`, no
 * home-network switch follows, so the flow has to end on `DB20APWifiFailFragment` showing the
 * timeout text. Its retry button must bring back the guide with the static `AP` field at 0.
 */
package com.selnevik.db20.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.UserSteps;
import com.selnevik.db20.Db20Steps;
import com.selnevik.db20.fragment.DB20APGuideFragment;
import com.selnevik.db20.fragment.DB20APWifiFailFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DB20APWifiFailTest extends ApSetup {
    private static final String NEW_DB20 = "0104A1B2C3EB";

    /** The doorbell refuses the password and the phone never leaves its hotspot: after a minute, the timeout page. */
    @Test
    public void aDoorbellThatKeepsItsHotspotEndsInTheTimeoutPageAndRetryShowsTheGuide() throws Exception {
        ListView networks = networksOf(NEW_DB20);
        join(networks, "wrong");
        // Unlike the triage test, `phoneOnWifi` is not called here, which is why the timeout page
        // appears instead of the triage page.
        UserSteps.advance("timeout page", 70, () -> shown() instanceof DB20APWifiFailFragment);
        assertEquals(a.getString(com.module.base.R.string.db20_set_wifi_timeout),
                ((TextView) a.findViewById(R.id.db20_ap_wifi_fail_tv)).getText().toString());

        a.findViewById(R.id.db20_ap_wifi_fail_retry_btn).performClick();
        Db20Steps.idle(300);
        assertTrue(shown() instanceof DB20APGuideFragment);
        assertEquals(0, DB20APGuideFragment.AP);
    }
}
