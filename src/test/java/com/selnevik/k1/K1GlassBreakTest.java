/*
 * Checks that setting a glass-break sensor's sensitivity to high sends "9" in update_attrs_setting
 * and that the hub stores it. The wait dialog must have closed, and the label must read the high
 * text.
 */
package com.selnevik.k1;

import static com.selnevik.k1.K1AccessoryAttributesTest.hubHolds;
import static com.selnevik.k1.K1AccessoryAttributesTest.settings;
import static com.selnevik.k1.K1AccessoryAttributesTest.tapHigh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.selnevik.k1.fragment.K1BreakDetectorSettingFragment;
import com.selnevik.k1.fragment.K1WirelessSirenSettingFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class K1GlassBreakTest {

    @Test
    public void glassBreakSensitivitySetToHigh() throws Exception {
        Fragment f = settings("GB", "Window", K1BreakDetectorSettingFragment.class);
        // Unlike the flood sensor, this screen opens its slider from rl_volume_setting.
        f.getView().findViewById(R.id.rl_volume_setting).performClick();
        tapHigh(f.getView().findViewById(R.id.image_volume_state));
        // The dialog is captured right after the tap, so the later isShowing check targets the
        // wait dialog shown for this change.
        Dialog wait = ShadowDialog.getLatestDialog();
        // Only the first AttrsList entry is checked, and its AttrValue must be "9".
        assertEquals("9", new JSONObject(K1Hub.request("update_attrs_setting").getJSONArray("AttrsList").get(0).toString()).getString("AttrValue"));
        hubHolds("Window", "CommonSensitivity", "9");
        assertFalse(wait.isShowing());
        // The label is read after hubHolds, so it reflects the state after the hub answered.
        assertEquals(f.getString(R.string.k1_ac_group_motion_high),
                ((TextView) f.getView().findViewById(R.id.text_voluem_state)).getText().toString());
    }

}
