/*
 * Moves a hub share between two periods and follows the shared user's app: the first period shows
 * the hub home, the second the not-authorised screen, then the first the home again. shareFor0
 * puts the share on the cloud. shareFor also pushes a devmv user message until the app's account
 * for K1Hub.GID reports that period. After each change a TIME_TICK broadcast is sent before the
 * wait for the top fragment.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.base.database.Account;
import com.base.mqttServer.PushMsgService;
import com.selnevik.MainApplication;
import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AuthFragment;
import com.selnevik.k1.fragment.K1MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1AccessWindowTest {

    private static final String FAMILY = "family@example.com";

    /** The owner sets the share's dates on the cloud, which tells the shared user's app (devmv). */
    private static void shareFor(String period) throws Exception {
        shareFor0(period);
        // (again each second until the app has it: its user topic subscription may still be on its way)
        for (int i = 0; ; i++) {
            Devices.userMessage(FAMILY, "{\"msg\":\"devmv\"}");
            try {
                K1Hub.waitFor(() -> {
                    Account ac = MainApplication.AccountManager.getAccount(K1Hub.GID);
                    return ac != null && period.equals(ac.getmPeriod());
                }, 1000, "the app's share window " + period);
                return;
            } catch (AssertionError e) {
                if (i == 15) throw e;
            }
        }
    }

    @Test
    public void aSharedUserIsLockedOutOfTheHubOutsideTheAllowedWindow() throws Exception {
        StandIns.start();
        shareFor0("20240101-20351231");
        K1MainActivity a = K1Hub.open(FAMILY, "Family123", K1Hub.GID, new Intent()).get();
        assertTrue(K1Hub.top(a) instanceof K1MainFragment);
        // Built from a cloud share with auth "general", the hub's account is expected to report
        // auth 2.
        assertEquals(2, MainApplication.AccountManager.getAccount(K1Hub.GID).getAuth());
        // the user's own topic, which LoginActivity subscribes on signing in
        PushMsgService.onConnectUserMqtt();

        shareFor("20200101-20201231");
        // Only the period has changed; this broadcast comes before the wait for the top fragment
        // to switch.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AuthFragment, 5000, "not authorised screen");
        assertTrue(K1Hub.text(a.findViewById(com.selnevik.selnevik.R.id.content_frame))
                .contains(a.getString(com.selnevik.selnevik.R.string.label_selnevik_auth_home)));

        shareFor("20240101-20351231");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "hub home again");
    }

    /** The share as it stands before the user signs in. */
    private static void shareFor0(String period) {
        // Loads one share from the demo account to FAMILY for the hub: auth general, time
        // 0000-2359 on days 1234567, within the given period.
        CloudServer.get().load("{\"shares\":[{\"owner\":\"demo@example.com\",\"userEmail\":\"" + FAMILY + "\",\"deviceID\":\""
                + K1Hub.GID + "\",\"auth\":\"general\",\"shareAlias\":\"Home hub\",\"period\":\"" + period
                + "\",\"time\":\"0000-2359\",\"day\":\"1234567\",\"timezone\":\"Europe/Berlin\"}]}");
    }
}
