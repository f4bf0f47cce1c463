/*
 * With the hub screen open and the app marked as in the foreground, the user's MQTT connection is
 * started and two user-topic messages are sent. acc_login must raise the signed-in-elsewhere
 * popup. logout_acc must raise the account-deleted popup, whose button leads to LoginActivity and
 * leaves the hub activity finishing.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.base.mqttServer.PushMsgService;
import com.selnevik.DeviceList;
import com.selnevik.UserSteps;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.activity.LoginActivity;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

/** Messages on the user's own topic while the hub is in front: signed in elsewhere, account deleted. */
@RunWith(RobolectricTestRunner.class)
public class K1UserPopupTest {

    /**
     * True only when the latest dialog is showing and its pushmsg_name text equals text; no dialog
     * or no such view gives false.
     */
    private static boolean popupSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.pushmsg_name);
        return t != null && d.isShowing() && text.equals(t.getText().toString());
    }

    @Test
    public void signInElsewhereWarnsAndADeletedAccountGoesBackToSignIn() throws Exception {
        K1MainActivity a = K1Hub.open().get();
        DeviceList.foreground(true);
        // the user's own topic, which LoginActivity subscribes on signing in
        PushMsgService.onConnectUserMqtt();
        String elsewhere = a.getString(R.string.selnevik_user_login);
        // (again each second until the app has it: its subscription may still be on its way)
        for (int i = 0; ; i++) {
            Devices.userMessage(K1Hub.EMAIL, "{\"msg\":\"acc_login\",\"param\":{\"udid\":\"other-phone\",\"userEmail\":\"" + K1Hub.EMAIL + "\"}}");
            try {
                K1Hub.waitFor(() -> popupSays(elsewhere), 1000, "signed in elsewhere");
                break;
            } catch (AssertionError e) {
                if (i == 15) throw e;
            }
        }
        K1Hub.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();

        Devices.userMessage(K1Hub.EMAIL, "{\"msg\":\"logout_acc\"}");
        String deleted = a.getString(R.string.user_delete_account);
        K1Hub.waitFor(() -> popupSays(deleted), 5000, "account deleted");
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        // The deleted-account button is expected to start LoginActivity within 3000 ms and finish
        // the hub activity.
        UserSteps.started(LoginActivity.class, 3000);
        assertTrue(a.isFinishing());
    }
}
