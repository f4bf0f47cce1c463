/*
 * Holds two siren tests on the demo hub. One opens a wireless siren's settings through shared
 * helpers, taps the indicator switch, and expects update_attrs_setting to carry AttrValue "0" and
 * the hub to hold IndicateBell "0". The other adds an outdoor siren whose SoundTime is 600 and
 * expects its settings screen, reached from the list row's icon, to show "5min".
 */
package com.selnevik.k1;

import static com.selnevik.k1.K1AccessoryAttributesTest.hubHolds;
import static com.selnevik.k1.K1AccessoryAttributesTest.settings;
import static com.selnevik.k1.K1AccessoryAttributesTest.tapHigh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.fragment.K1BreakDetectorSettingFragment;
import com.selnevik.k1.fragment.K1OutdoorSirenSettingFragment;
import com.selnevik.k1.fragment.K1WirelessSirenSettingFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1SirenTest {

    @Test
    public void sirenIndicatorBellSwitchedOff() throws Exception {
        Fragment f = settings("CS", "Hall siren", K1WirelessSirenSettingFragment.class);
        f.getView().findViewById(R.id.indicate_switchBtn).performClick();
        // The first AttrsList entry is turned to text and parsed again so its AttrValue can be
        // read.
        assertEquals("0", new JSONObject(K1Hub.request("update_attrs_setting").getJSONArray("AttrsList").get(0).toString()).getString("AttrValue"));
        hubHolds("Hall siren", "IndicateBell", "0");
    }

    /** An outdoor siren that sounds for 600 seconds: its settings open and show 5 min. */
    @Test
    public void outdoorSirenOfTenMinutesShowsFiveMinutes() throws Exception {
        // The accessory goes onto the hub before the app opens, so the list loads it; SoundTime
        // 600 is the value under test.
        StandIns.start();
        Devices.addAccessory(K1Hub.GID, "{\"DevId\":\"80\",\"RF\":\"1\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Garden siren\","
                + "\"NoticeFlag\":\"0\",\"Volume\":{\"AttrID\":\"81\",\"AttrValue\":\"1\"},\"SoundTime\":{\"AttrID\":\"82\",\"AttrValue\":\"600\"},"
                + "\"NodesList\":[{\"RF\":\"1\",\"FTCode\":38,\"UUID\":\"n80\",\"FuncType\":\"CSO\",\"Value\":\"0\",\"UserName\":\"Garden siren\"}]}");
        K1MainActivity a = K1Hub.open().get();
        K1AccessoriesListFragment list = K1AccessoriesTest.openList(a);
        // The list fills asynchronously, so the row is polled for up to 10000 ms.
        K1Hub.waitFor(() -> K1AccessoriesTest.row(list.getView(), "Garden siren") != null, 10000, "row Garden siren");
        View item = K1AccessoriesTest.row(list.getView(), "Garden siren");
        while (item.findViewById(R.id.ac_icon) == null) item = (View) item.getParent();
        item.findViewById(R.id.ac_icon).performClick();

        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1OutdoorSirenSettingFragment, 5000, "Garden siren settings");
        assertEquals("5min", ((TextView) K1Hub.top(a).getView().findViewById(R.id.text_peal_state)).getText().toString());
    }
}
