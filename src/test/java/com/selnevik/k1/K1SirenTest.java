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
public class K1SirenTest {

    @Test
    public void sirenIndicatorBellSwitchedOff() throws Exception {
        Fragment f = settings("CS", "Hall siren", K1WirelessSirenSettingFragment.class);
        f.getView().findViewById(R.id.indicate_switchBtn).performClick();
        assertEquals("0", new JSONObject(K1Hub.request("update_attrs_setting").getJSONArray("AttrsList").get(0).toString()).getString("AttrValue"));
        hubHolds("Hall siren", "IndicateBell", "0");
    }

}
