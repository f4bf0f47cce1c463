/*
 * Exercises the keypad settings screen. openKeypad reaches a KP accessory's settings once the hub
 * has answered smart_get_kp_passwd. enter taps a pattern on the popup key wheel and submits it,
 * and content reads a dialog's message. One test changes the key, first with a wrong old pattern
 * and then with the right one followed by a new pattern; the other checks that a tapped key
 * briefly shows its pressed image.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.k1KeypadFragment;
import com.selnevik.selnevik.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SettingsKeypadTest {

    /** Taps the keys of a pattern on the key wheel, then its submit. */
    static void enter(View wheel, String keys) {
        // Characters 1 to 4 select these ids through c - '1', so '1' picks set_key_01; any other
        // character falls outside the array and throws.
        int[] ids = {R.id.set_key_01, R.id.set_key_02, R.id.set_key_03, R.id.set_key_04};
        for (char c : keys.toCharArray()) wheel.findViewById(ids[c - '1']).performClick();
        // Submit follows every pattern, so each call hands the screen one complete pattern to
        // judge.
        wheel.findViewById(R.id.sd_playback_submit).performClick();
    }

    /** Opens the settings of a keypad that the hub has, once the hub has told its key. */
    private static View openKeypad(K1MainActivity a) throws Exception {
        View v = K1SettingsSensorsTest.openAccessory(a, "Hall keypad", k1KeypadFragment.class);
        // Reading the request and idling before returning gives the screen the hub's current key
        // before any pattern is compared with it.
        K1Hub.request("smart_get_kp_passwd");
        K1Hub.idle(300);
        return v;
    }

    static String content(Dialog d) {
        return ((TextView) d.findViewById(R.id.login_wifi_content)).getText().toString();
    }

    @Test
    public void keypadGetsANewKeyAfterTheOldOneIsRetyped() throws Exception {
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, "KP", "Hall keypad");
        K1MainActivity a = K1Hub.open().get();
        View v = openKeypad(a);

        // a wrong old pattern
        v.findViewById(R.id.ac_keypad_new).performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 4321 does not match the hub's key, so the wheel closes and an error dialog appears
        // instead of the new-pattern step.
        enter(w.getContentView(), "4321");
        assertFalse(w.isShowing());
        assertEquals(a.getString(com.module.base.R.string.k1_a_keypad_new_key_error), content(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1).performClick();

        v.findViewById(R.id.ac_keypad_new).performClick();
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // 1234 is accepted as the old pattern, after which the same wheel retitles itself to ask
        // for the new one.
        enter(wheel, "1234");
        assertEquals(a.getString(com.module.base.R.string.k1_a_keypad_new_key_pattern2),
                ((TextView) wheel.findViewById(R.id.title_tv)).getText().toString());
        // Keeping the dialog shown before the new key is sent lets the wait below tell the
        // confirmation apart from an older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        enter(wheel, "23411");
        // The new pattern reaches the hub exactly as typed: five keys, the last one repeated.
        assertEquals("23411", K1Hub.request("smart_set_kp_passwd").getString("Value"));
        K1Hub.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_content) != null, 5000, "new key dialog");
        assertEquals(a.getString(com.module.base.R.string.k1_a_keypad_new_key_been), content(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aTappedKeyShowsPressedForAMoment() throws Exception {
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, "KP", "Hall keypad");
        K1MainActivity a = K1Hub.open().get();
        View v = openKeypad(a);
        v.findViewById(R.id.ac_keypad_new).performClick();
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ImageView keys = (ImageView) wheel.findViewById(R.id.k1_key_back);

        wheel.findViewById(R.id.set_key_01).performClick();
        // The key image is pressed 100 ms after the tap and plain again by 150 ms, so it switches
        // back somewhere within that 50 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(R.drawable.k1_a_password02, shadowOf(keys.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(R.drawable.k1_a_password01, shadowOf(keys.getDrawable()).getCreatedFromResId());
    }
}
