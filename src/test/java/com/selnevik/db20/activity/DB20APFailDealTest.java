/*
 * Checks the hotspot setup path where the doorbell gets a wrong home-network password but the
 * phone is already back on its home network. The test uses `ApSetup` helpers in order: pick the
 * doorbell from the network list, `join` it with a bad password, then put the phone on the home
 * SSID. It waits for the triage page and checks that the account is missing or offline. The
 * green-light button then raises a dialog, and confirming it returns the flow to the guide.
 */
package com.selnevik.db20.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.Account;
import com.selnevik.UserSteps;
import com.selnevik.MainApplication;
import com.selnevik.db20.fragment.DB20APFailDealFragment;
import com.selnevik.db20.fragment.DB20APGuideFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class DB20APFailDealTest extends ApSetup {
    private static final String NEW_DB20 = "0104A1B2C3EA";

    /**
     * The doorbell refuses the home network's password; the phone is back on the home network but
     * the doorbell never comes online: the triage page, then (light flashing green) the guide anew.
     */
    @Test
    public void aDoorbellThatNeverComesOnlineLeadsToTheTriageAndBackToTheGuide() throws Exception {
        ListView networks = networksOf(NEW_DB20);
        join(networks, "wrong");
        // The SSID is wrapped in literal quotes, matching how Android reports the name of a
        // connected Wi-Fi network.
        phoneOnWifi("\"standin-wifi\"");
        UserSteps.advance("triage", 130, () -> shown() instanceof DB20APFailDealFragment);
        Account added = MainApplication.AccountManager.getAccount(NEW_DB20);
        // The doorbell may never have been added to the account, so a null account counts as a
        // pass, just as an existing account whose online flag is not 1 does.
        assertTrue(added == null || added.getOnline() != 1);

        a.findViewById(R.id.db20_wifi_deal_green_iv).performClick();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.db20_wifi_deal_green_describe),
                ((TextView) retry.findViewById(R.id.dialog_tv)).getText().toString());
        retry.findViewById(R.id.custom_dialog_ok_1).performClick();
        com.selnevik.db20.Db20Steps.idle(300);
        assertTrue(shown() instanceof DB20APGuideFragment);
        // The guide's static `AP` field must read 0 after the retry, so a value left over from an
        // earlier step would fail here.
        assertEquals(0, DB20APGuideFragment.AP);
    }
}
