/*
 * Walks Z-Wave inclusion of a socket on the demo hub. From the accessory list the add menu leads
 * to the Z-Wave guide, whose next button asks for the manager password. A wrong password shows the
 * error and sends no add_device. The right one sends add_device, then the security-key dialog
 * leads to ZwaveSecurityLevel "129", and the DSK dialog sends the typed digits as ZwaveDsk. The
 * test ends with the success dialog, the new accessory with RF "0", and the return to the list.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AcAddFragment;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.fragment.K1AccessoriesZWaveLinkageGuideFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1ZWavePairingTest {

    /** Waits for a new dialog holding this view. */
    private static Dialog dialogWith(Dialog before, int id) throws Exception {
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(id) != null;
        }, 5000, "dialog");
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Assumes the dialog has title_msg_tv; otherwise the cast yields null and getText throws.
     */
    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.title_msg_tv)).getText().toString();
    }

    @Test
    public void includingAZWaveSocketWithTheManagerPasswordAndItsKey() throws Exception {
        StandIns.start();
        // The socket is paired on the device side before the app opens, and its id is used at the
        // end to look up the new accessory.
        String id = Devices.pair(K1Hub.GID, "PS", "Socket", true);
        K1MainActivity a = K1Hub.open().get();
        K1Hub.request("device_info");
        K1AccessoriesTest.openList(a);
        // The action bar's right image opens the accessory type menu, where the Z-Wave row leads
        // to the guide.
        a.findViewById(R.id.action_right_right_image).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AcAddFragment, 5000, "type menu");
        K1Hub.top(a).getView().findViewById(R.id.zwave_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesZWaveLinkageGuideFragment, 5000, "Z-Wave guide");
        K1Hub.request("get_zwave_manager_passwd");
        K1Hub.idle(300);
        K1AccessoriesZWaveLinkageGuideFragment guide = (K1AccessoriesZWaveLinkageGuideFragment) K1Hub.top(a);

        // a wrong manager password is refused by the screen
        guide.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        Dialog pwd = dialogWith(null, R.id.pwd_ent_edt);
        ((EditText) pwd.findViewById(R.id.pwd_ent_edt)).setText("000000");
        pwd.findViewById(R.id.btn_ok).performClick();
        Dialog error = dialogWith(pwd, R.id.btn_all);
        assertEquals(a.getString(R.string.k1_setting_z_wave_manag_pwd_error), message(error));
        error.findViewById(R.id.btn_all).performClick();
        // Closing the error must leave the hub with no add_device request.
        assertEquals(null, Devices.lastRequest(K1Hub.GID, "add_device"));

        guide.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        pwd = dialogWith(error, R.id.pwd_ent_edt);
        ((EditText) pwd.findViewById(R.id.pwd_ent_edt)).setText("123456");
        pwd.findViewById(R.id.btn_ok).performClick();
        // add_device is read right after OK, so the right password is what sends it.
        assertEquals("zwaveRF", K1Hub.request("add_device").getString("rfType"));

        // the hub asks which security keys to grant (S0 and S2 unauthenticated are ticked)
        Dialog keys = dialogWith(pwd, R.id.s0_checkBox);
        keys.findViewById(R.id.btn_ok).performClick();
        assertEquals("129", K1Hub.request("set_zwave_security_level").getString("ZwaveSecurityLevel"));
        // then for the first part of the device's key (DSK), printed on it
        Dialog dsk = dialogWith(keys, R.id.num_ent_edt);
        // num0_tv shows fixed leading digits with a hyphen; only the five digits typed after them
        // are sent as ZwaveDsk.
        assertEquals("23669-", ((TextView) dsk.findViewById(R.id.num0_tv)).getText().toString());
        ((EditText) dsk.findViewById(R.id.num_ent_edt)).setText("34028");
        dsk.findViewById(R.id.btn_ok).performClick();
        assertEquals("34028", K1Hub.request("set_zwave_dsk").getString("ZwaveDsk"));

        Dialog done = dialogWith(dsk, R.id.btn_all);
        assertEquals(a.getString(R.string.k2_setting_z_wave_add_succ), message(done));
        assertNotNull(K1PairingTest.accessory(id));
        // RF "0" is the value the Z-Wave accessories in these tests carry, unlike the RF "1" of
        // the outdoor siren.
        assertEquals("0", K1PairingTest.accessory(id).getString("RF"));
        done.findViewById(R.id.btn_all).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesListFragment, 5000, "back to the list");
    }
}
