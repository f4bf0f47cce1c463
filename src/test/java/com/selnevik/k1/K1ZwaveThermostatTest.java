/*
 * Tests a Z-Wave thermostat's device screen against the hub. The fixture's three nodes cover mode
 * (n80m), setpoint (n80s) and fan mode (n80f). Each test opens a fresh hub holding only
 * THERMOSTAT, taps into a sub-screen, and picks values from the bottom wheel popup through pick.
 * It then checks both the request recorded for the command and the node values the hub now
 * reports. openDevice, freshHub and pick are also used by K1ZwaveDeviceTest.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.custom.view.WheelView;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.zwave.K1WaveAttriFragment;
import com.selnevik.k1.zwave.K1WaveFanModeFragment;
import com.selnevik.k1.zwave.K1ZwaveSetPointFragment;
import com.selnevik.k1.zwave.K1ZwaveSettingFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.Devices;

/** A Z-Wave thermostat on the hub: its device screen's mode, setpoint, fan mode and readings. */
@RunWith(RobolectricTestRunner.class)
public class K1ZwaveThermostatTest {
    /**
     * THmode "1" on the mode node is shown as "Heat", and THmode "1" on the fan node as "Low".
     * O_READ_ATTRS supplies the 21.5 shown in the readings.
     */
    static final String THERMOSTAT = "{\"DevId\":\"80\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Hall thermostat\","
            + "\"Icon\":\"Thermostat\",\"NoticeFlag\":\"0\",\"O_READ_ATTRS\":{\"Air temperature\":\"21.5\"},\"NodesList\":["
            + "{\"RF\":\"0\",\"FTCode\":40,\"UUID\":\"n80m\",\"FuncType\":\"TMS\",\"Value\":\"0\",\"THmode\":\"1\",\"Ver\":\"2\",\"UserName\":\"Mode\"},"
            + "{\"RF\":\"0\",\"FTCode\":41,\"UUID\":\"n80s\",\"FuncType\":\"TSP\",\"Value\":\"20\",\"Unit\":\"0\",\"THmode\":\"1\",\"Ver\":\"2\",\"UserName\":\"Setpoint\"},"
            + "{\"RF\":\"0\",\"FTCode\":42,\"UUID\":\"n80f\",\"FuncType\":\"TFM\",\"Value\":\"0\",\"THmode\":\"1\",\"Ver\":\"2\",\"UserName\":\"Fan\"}]}";

    /** Accessories → taps the device's row: a Z-Wave device (RF "0") opens its Z-Wave screen. */
    static View openDevice(K1MainActivity a, String name) throws Exception {
        // The list row is looked up again after the wait, because the view found inside the lambda
        // is not kept.
        K1AccessoriesListFragment list = K1AccessoriesTest.openList(a);
        K1Hub.waitFor(() -> K1AccessoriesTest.row(list.getView(), name) != null, 5000, "row " + name);
        View item = K1AccessoriesTest.row(list.getView(), name);
        while (item.findViewById(R.id.ac_icon) == null) item = (View) item.getParent();
        // Clicking the icon of an RF "0" device opens K1ZwaveSettingFragment; the extra idle lets
        // the screen fill its views before they are read.
        item.findViewById(R.id.ac_icon).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveSettingFragment, 5000, "Z-Wave device screen");
        K1Hub.idle(200);
        return K1Hub.top(a).getView();
    }

    /** Picks a row of the bottom wheel popup and submits it. */
    static void pick(int position) throws Exception {
        K1Hub.idle(100);
        // Uses the most recent popup window, so pick must follow the tap that opened the wheel.
        // The idles before and after let the popup appear and the choice apply.
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheel.findViewById(R.id.wheel_yearMonth)).setSelection(position);
        wheel.findViewById(R.id.sd_playback_submit).performClick();
        K1Hub.idle(100);
    }

    static JSONObject node(String uuid) throws Exception {
        org.json.JSONArray nodes = new org.json.JSONArray(Devices.accessories(K1Hub.GID)).getJSONObject(0).getJSONArray("NodesList");
        // Only the first accessory's nodes are searched, which holds because open adds the
        // thermostat alone; an unknown UUID throws AssertionError.
        for (int i = 0; i < nodes.length(); i++) if (uuid.equals(nodes.getJSONObject(i).getString("UUID"))) return nodes.getJSONObject(i);
        throw new AssertionError("no node " + uuid);
    }

    /** The stand-ins running with the hub as new (the tests of a class share one process). */
    static void freshHub() throws Exception {
        StandIns.start();
        Devices.remove(K1Hub.GID);
        StandIns.start();
    }

    static K1MainActivity open() throws Exception {
        freshHub();
        Devices.addAccessory(K1Hub.GID, THERMOSTAT);
        return K1Hub.open().get();
    }

    @Test
    public void modePickedOnTheWheelReachesTheThermostat() throws Exception {
        K1MainActivity a = open();
        View v = openDevice(a, "Hall thermostat");
        TextView mode = (TextView) v.findViewById(R.id.hengwenqi_mode_tv);
        assertEquals("Heat", mode.getText().toString());

        v.findViewById(R.id.hengwenqi_mode).performClick();
        // Wheel position 2 gives "Cool" and is sent as mode "2"; rfType "0" comes from the
        // device's RF field.
        pick(2);
        JSONObject sent = K1Hub.request("smart_thrmo_set_mode");
        assertEquals("80", sent.getString("DevId"));
        assertEquals("0", sent.getString("rfType"));
        assertEquals("2", sent.getString("mode"));
        assertEquals("Cool", mode.getText().toString());
        // The wait confirms that the hub applied the change before node n80m is read directly.
        K1Hub.waitFor(() -> Devices.accessories(K1Hub.GID).contains("\"THmode\":\"2\""), 5000, "mode at the thermostat");
        assertEquals("2", node("n80m").getString("THmode"));
    }

    @Test
    public void setpointWithTypeAndScaleReachesTheThermostat() throws Exception {
        K1MainActivity a = open();
        openDevice(a, "Hall thermostat").findViewById(R.id.hengwenqi_setpoint).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveSetPointFragment, 5000, "setpoint screen");
        View v = K1Hub.top(a).getView();
        // nothing typed: OK sends nothing and keeps the screen
        a.findViewById(com.module.cloud.R.id.action_right_right_image).performClick();
        K1Hub.idle(300);
        assertEquals(null, Devices.lastRequest(K1Hub.GID, "smart_thrmo_setpoint"));
        assertTrue(K1Hub.top(a) instanceof K1ZwaveSetPointFragment);

        v.findViewById(R.id.setpoint_type_rlt).performClick();
        // Type position 0 is "Heating", sent as mode "1". Scale position 1 is "F", sent as Unit
        // "1", and 68 travels as Value.
        pick(0);
        assertEquals("Heating", ((TextView) v.findViewById(R.id.setpoint_type_tv)).getText().toString());
        v.findViewById(R.id.setpoint_scale_rlt).performClick();
        pick(1);
        assertEquals("F", ((TextView) v.findViewById(R.id.setpoint_scale_tv)).getText().toString());
        ((EditText) v.findViewById(R.id.setpoint_value_tv)).setText("68");
        a.findViewById(com.module.cloud.R.id.action_right_right_image).performClick();

        JSONObject sent = K1Hub.request("smart_thrmo_setpoint");
        assertEquals("1", sent.getString("mode"));
        assertEquals("68", sent.getString("Value"));
        assertEquals("1", sent.getString("Unit"));
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveSettingFragment, 5000, "back to the device");
        K1Hub.waitFor(() -> Devices.accessories(K1Hub.GID).contains("\"Value\":\"68\""), 5000, "setpoint at the thermostat");
        assertEquals("1", node("n80s").getString("Unit"));
    }

    @Test
    public void fanModeHighReachesTheThermostat() throws Exception {
        K1MainActivity a = open();
        openDevice(a, "Hall thermostat").findViewById(R.id.hengwenqi_fan).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1WaveFanModeFragment, 5000, "fan mode screen");
        View v = K1Hub.top(a).getView();
        assertEquals("Low", ((TextView) v.findViewById(R.id.fanmode_tv)).getText().toString());
        v.findViewById(R.id.fanmode_rl).performClick();
        // Fan position 2 is "High" but goes out as mode "3", one above the wheel index.
        pick(2);
        assertEquals("High", ((TextView) v.findViewById(R.id.fanmode_tv)).getText().toString());
        a.findViewById(com.module.cloud.R.id.action_right_right_image).performClick();

        JSONObject sent = K1Hub.request("smart_thrmo_set_fan_mode");
        assertEquals("3", sent.getString("mode"));
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveSettingFragment, 5000, "back to the device");
        // A read that throws a JSONException counts as not yet applied, so the wait keeps polling
        // until the 5 s limit.
        K1Hub.waitFor(() -> {
            try {
                return "3".equals(node("n80f").getString("THmode"));
            } catch (Exception e) {
                return false;
            }
        }, 5000, "fan mode at the thermostat");
    }

    @Test
    public void readingsShowTheAirTemperature() throws Exception {
        K1MainActivity a = open();
        openDevice(a, "Hall thermostat").findViewById(R.id.hengwenqi_attri).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1WaveAttriFragment, 5000, "readings");
        View v = K1Hub.top(a).getView();
        // The first reading row shows the air temperature label with 21.5 taken from the fixture's
        // O_READ_ATTRS.
        assertEquals(a.getString(com.module.base.R.string.k1_zwave_air_temp), ((TextView) v.findViewById(R.id.zwave_name1)).getText().toString());
        assertEquals("21.5", ((TextView) v.findViewById(R.id.zwave_value1)).getText().toString());
        assertTrue(v.findViewById(R.id.zwave_airtm_rl1).isShown());
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveSettingFragment, 5000, "back to the device");
    }
}
