package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.MainApplication;
import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.k1.fragment.k1ShareSettingFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import standin.cloud.CloudServer;
import standin.cloud.Device;
import standin.cloud.PushSetting;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsGuestTest {

    @Test
    public void aGuestRenamesTheHubForThemselvesAndMutesArmDisarmNotices() throws Exception {
        StandIns.start();
        // the owner shares the hub with family@example.com as an ordinary user, at any hour
        JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(StandIns.STATE.toPath()))).getAsJsonObject();
        JsonObject share = new JsonObject();
        share.addProperty("owner", K1Hub.EMAIL);
        share.addProperty("userEmail", "family@example.com");
        share.addProperty("deviceID", K1Hub.GID);
        share.addProperty("auth", "general");
        share.addProperty("shareAlias", "Family");
        share.addProperty("period", "20240101-20351231");
        // "0000-2359" covers the whole day and "1234567" lists seven day numbers, so the share has
        // no time restriction.
        share.addProperty("time", "0000-2359");
        share.addProperty("day", "1234567");
        share.addProperty("timezone", "UTC");
        state.getAsJsonArray("shares").add(share);
        // Loading the edited state replaces the server's data, so the share exists before the
        // guest logs in.
        CloudServer.get().load(state.toString());

        K1MainActivity a = K1Hub.open("family@example.com", "Family123", K1Hub.GID, new Intent()).get();
        // A share with "general" rights gives the guest's account auth level 2.
        assertEquals(2, MainApplication.AccountManager.getAccount(K1Hub.GID).getAuth());
        K1Hub.menu(a, R.id.setting_iv2);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ShareSettingFragment, 5000, "guest settings");
        View v = K1Hub.top(a).getView();
        CompoundButton notices = (CompoundButton) v.findViewById(R.id.armdisarmSwitchBtn);
        // The switch turns on only once the guest's push setting has come from the cloud; clicking
        // earlier would toggle from the wrong starting value.
        K1Hub.waitFor(notices::isChecked, 5000, "notices on, from the cloud");

        notices.performClick();
        ((EditText) v.findViewById(R.id.device_name_ed)).setText("Our hub");
        // The one action bar button saves both the notice change and the new name, then leaves the
        // screen.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();

        K1Hub.waitFor(() -> {
            // `pushSetting` is null until the guest has a push setting, so null counts as not done
            // yet.
            PushSetting p = CloudServer.get().pushSetting("family@example.com", K1Hub.GID);
            return p != null && "0".equals(p.notifyEn);
        }, 5000, "notices off at the cloud");
        K1Hub.waitFor(() -> {
            Device d = CloudServer.get().account("family@example.com").device(K1Hub.GID);
            return d != null && "Our hub".equals(d.deviceAlias);
        }, 5000, "name at the cloud");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MainFragment, 5000, "home");
        // the app takes the name once the cloud's reply arrives, which may come after the home screen
        K1Hub.waitFor(() -> "Our hub".equals(MainApplication.AccountManager.getAccount(K1Hub.GID).getNickName()), 5000, "name in the app");
        // The rename lands only on the guest's own entry for the hub; the owner's entry keeps
        // "Home hub".
        assertTrue(CloudServer.get().account(K1Hub.EMAIL).device(K1Hub.GID).deviceAlias.equals("Home hub"));
    }
}
