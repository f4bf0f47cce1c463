/*
 * Tests the forgot-password row of the K2 hub's Z-Wave manager password menu. A wrong account
 * password must bring the email error tip and send nothing to the hub. The right password must
 * bring a dialog with the get-password tip and the manager password "123456".
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.zwave.k1ZwaveForgotPwdFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsZwaveForgotTest {
    static final String K2 = K1SettingsZwavePwdTest.K2;

    @Test
    public void forgottenManagerPasswordIsShownAfterTheLoginIsRetyped() throws Exception {
        K1MainActivity[] a = new K1MainActivity[1];
        View v = K1SettingsZwavePwdTest.openPwd(a, R.id.management_forgot_rl, k1ZwaveForgotPwdFragment.class);
        ((EditText) v.findViewById(R.id.zwave_email)).setText(K1Hub.EMAIL);
        ((EditText) v.findViewById(R.id.zwave_pwd)).setText("Wrong123");
        // The number of requests the hub has received is taken before the click, so the equal
        // count below proves the wrong login sent none.
        int asked = Devices.received(K2).size();
        v.findViewById(R.id.get_pwd_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a[0].getString(com.module.base.R.string.k1_setting_z_wave_email_error), K1SettingsZwavePwdTest.tip(d));
        d.findViewById(R.id.btn_all).performClick();
        K1Hub.idle(300);
        assertEquals(asked, Devices.received(K2).size());

        ((EditText) v.findViewById(R.id.zwave_pwd)).setText(K1Hub.PASSWORD);
        v.findViewById(R.id.get_pwd_btn).performClick();
        // Comparing against d keeps the earlier error dialog from satisfying the wait; the new
        // dialog must also be showing and have a title view.
        K1Hub.waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_msg_tv) != null, 5000, "password dialog");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(a[0].getString(com.module.base.R.string.k1_setting_z_wave_get_pwd), K1SettingsZwavePwdTest.tip(shown));
        // title_msg_tv2 carries the password itself, while tip() reads the message in title_msg_tv
        // above it.
        assertEquals("123456", ((TextView) shown.findViewById(R.id.title_msg_tv2)).getText().toString());
    }
}
