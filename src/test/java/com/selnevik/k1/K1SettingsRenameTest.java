/*
 * Renames the hub on the general settings screen and follows the new name through three places:
 * the cloud's device alias, the app's account nickname and the home screen's title. alias returns
 * the alias of the account's device whose id is K1Hub.GID, or null when the account lists no such
 * device.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.k1.fragment.K1SettingFragment;
import com.selnevik.k1.fragment.k1GeneralFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.Device;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsRenameTest {

    private static String alias() {
        for (Device d : CloudServer.get().account(K1Hub.EMAIL).devices()) {
            if (K1Hub.GID.equals(d.deviceID)) return d.deviceAlias;
        }
        return null;
    }

    @Test
    public void renamedHubIsKeptByTheCloudAndShownOnTheHome() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        K1SettingsGeneralTest.openSetting(a, R.id.set_general, k1GeneralFragment.class);
        ((EditText) K1Hub.top(a).getView().findViewById(R.id.device_name_ed)).setText("Cabin hub");

        // Back from the general screen sends the new name.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1SettingFragment, 5000, "back to settings");
        // alias is polled because the cloud stores the name some time after back is pressed.
        K1Hub.waitFor(() -> "Cabin hub".equals(alias()), 5000, "cloud alias");
        // the app takes the name once the cloud's reply arrives, which may come after the cloud stores it
        K1Hub.waitFor(() -> "Cabin hub".equals(MainApplication.AccountManager.getAccount(K1Hub.GID).getNickName()), 5000, "name in the app");
        // The second back leaves settings for the home screen, whose title is taken from the
        // nickname.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "back home");
        // The short idle gives the home title time to refresh before it is read.
        K1Hub.idle(200);
        assertEquals("Cabin hub",
                ((TextView) a.findViewById(com.module.cloud.R.id.action_center_title_name)).getText().toString());
    }
}
