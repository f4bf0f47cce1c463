/*
 * Drives the Z-Wave device screens of K1MainActivity and checks each user action twice: once in
 * the request the hub received, and once in the accessory state read back through Devices. Each
 * test calls open, which starts from K1ZwaveThermostatTest.freshHub, adds the given accessory JSON
 * under K1Hub.GID and opens the activity. From there, helpers tap through to a screen and wait on
 * K1Hub.top for the expected fragment before touching its views. accessory and firstNode parse the
 * hub's list again on every call, so waits built on them see later changes. advanced and associate
 * are navigation steps shared by several tests.
 */
package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.zwave.K1ZwaveSettingFragment;
import com.selnevik.k1.zwave.k1ZwaveAdvancedFragment;
import com.selnevik.k1.zwave.k1ZwaveAssociationFragment;
import com.selnevik.k1.zwave.k1ZwaveAssociationSensorsFragment;
import com.selnevik.k1.zwave.k1ZwaveAssociationSetFragment;
import com.selnevik.k1.zwave.k1ZwaveChildrenNodesFragment;
import com.selnevik.k1.zwave.k1ZwaveChildrenNodesListFragment;
import com.selnevik.k1.zwave.k1ZwaveConfigurationFragment;
import com.selnevik.selnevik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

/** Z-Wave devices on the hub: node control and names, the controller's on/off, associations, parameters, help. */
@RunWith(RobolectricTestRunner.class)
public class K1ZwaveDeviceTest {
    /**
     * One PS node, "n81p", whose Value "0" means the socket starts off;
     * nodeSwitchAndNamesReachTheHub expects it to become "255" after the switch is tapped.
     */
    static final String PLUG = "{\"DevId\":\"81\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Desk plug\","
            + "\"Icon\":\"Smart plug\",\"NoticeFlag\":\"0\",\"NodesList\":["
            + "{\"RF\":\"0\",\"FTCode\":39,\"UUID\":\"n81p\",\"FuncType\":\"PS\",\"Value\":\"0\",\"UserName\":\"Desk socket\"}]}";
    /**
     * In the association test this is the second device on the hub and the one expected as the
     * only target offered for the plug's group.
     */
    static final String LAMP = "{\"DevId\":\"82\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Porch lamp\","
            + "\"Icon\":\"Light\",\"NoticeFlag\":\"0\",\"NodesList\":["
            + "{\"RF\":\"0\",\"FTCode\":40,\"UUID\":\"n82d\",\"FuncType\":\"DM\",\"Value\":\"40\",\"UserName\":\"Porch dimmer\"}]}";
    /**
     * The "Central Controller" icon is what the test expects to show the on/off row and hide
     * Advanced on the device screen.
     */
    static final String REMOTE = "{\"DevId\":\"83\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Wall remote\","
            + "\"Icon\":\"Central Controller\",\"NoticeFlag\":\"0\",\"NodesList\":["
            + "{\"RF\":\"0\",\"FTCode\":39,\"UUID\":\"n83c\",\"FuncType\":\"PS\",\"Value\":\"0\",\"UserName\":\"Remote switch\"}]}";

    /** A two-outlet strip: the parent (SubDevs) and its second endpoint (DevId = parent | EpId << 16). */
    static final String STRIP = "{\"DevId\":\"84\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Power strip\","
            + "\"Icon\":\"Smart plug\",\"NoticeFlag\":\"0\",\"SubDevs\":\"1\",\"NodesList\":["
            + "{\"RF\":\"0\",\"FTCode\":39,\"UUID\":\"n84p\",\"FuncType\":\"PS\",\"Value\":\"0\",\"UserName\":\"Strip socket\"}]}";
    /**
     * The endpoint's DevId is derived from the parent's: 84 | (2 << 16) = 84 + 131072 = 131156,
     * with EpId "2".
     */
    static final String OUTLET = "{\"DevId\":\"131156\",\"EpId\":\"2\",\"RF\":\"0\",\"GID\":\"0\",\"OFFLine\":\"0\",\"DevName\":\"Outlet 2\","
            + "\"Icon\":\"Smart plug\",\"NoticeFlag\":\"0\",\"NodesList\":["
            + "{\"RF\":\"0\",\"FTCode\":39,\"UUID\":\"n131156p\",\"FuncType\":\"PS\",\"Value\":\"0\",\"UserName\":\"Outlet 2 socket\"}]}";

    /**
     * The hub must be fresh before any accessory is added, and the activity is opened last, so its
     * first load already lists every accessory passed in.
     */
    static K1MainActivity open(String... accessories) throws Exception {
        K1ZwaveThermostatTest.freshHub();
        for (String json : accessories) Devices.addAccessory(K1Hub.GID, json);
        return K1Hub.open().get();
    }

    /**
     * Each call parses the hub's current list, so a waitFor polling it sees updates. An unknown
     * DevId throws AssertionError instead of returning null.
     */
    static JsonObject accessory(String devId) {
        for (com.google.gson.JsonElement e : JsonParser.parseString(Devices.accessories(K1Hub.GID)).getAsJsonArray()) {
            if (devId.equals(e.getAsJsonObject().get("DevId").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no accessory " + devId);
    }

    /**
     * Reads only the first entry of NodesList, which is enough for every fixture here because each
     * has exactly one node.
     */
    static JsonObject firstNode(String devId) {
        return accessory(devId).getAsJsonArray("NodesList").get(0).getAsJsonObject();
    }

    /** Device screen → Advanced. */
    static View advanced(K1MainActivity a, String name) throws Exception {
        // Goes through the accessory list via openDevice, then waits up to 5 s for the Advanced
        // fragment to reach the top before returning its view.
        K1ZwaveThermostatTest.openDevice(a, name).findViewById(R.id.advanced_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveAdvancedFragment, 5000, "advanced");
        return K1Hub.top(a).getView();
    }

    @Test
    public void nodeSwitchAndNamesReachTheHub() throws Exception {
        K1MainActivity a = open(PLUG);
        View device = K1ZwaveThermostatTest.openDevice(a, "Desk plug");
        // row returns the view that shows the text; the loop below climbs to parent_lt's direct
        // child, so the click lands on the whole node row.
        View row = K1AccessoriesTest.row(device.findViewById(R.id.parent_lt), "Desk socket");
        while (row.getParent() != device.findViewById(R.id.parent_lt)) row = (View) row.getParent();
        row.performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveChildrenNodesFragment, 5000, "node screen");
        View node = K1Hub.top(a).getView();

        // Switching on sends Value "255" for the node's UUID; the wait then confirms that the hub
        // stored it on node n81p.
        node.findViewById(R.id.SwitchBtn).performClick();
        JSONObject on = K1Hub.request("smart_sw_ctrl");
        assertEquals("n81p", on.getString("UUID"));
        assertEquals("255", on.getString("Value"));
        K1Hub.waitFor(() -> "255".equals(firstNode("81").get("Value").getAsString()), 5000, "socket on at the hub");

        ((EditText) node.findViewById(R.id.zwave_name_ed)).setText("Lamp socket");
        // Back on the node screen saves the edited node name as UserName and returns to the device
        // screen, which must then show the new name.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        K1Hub.waitFor(() -> "Lamp socket".equals(firstNode("81").get("UserName").getAsString()), 5000, "node renamed at the hub");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveSettingFragment, 5000, "back to the device");
        assertTrue(K1Hub.text(K1Hub.top(a).getView()).contains("Lamp socket"));

        ((EditText) K1Hub.top(a).getView().findViewById(R.id.zwave_name_ed)).setText("Study plug");
        // On the device screen, back saves the device name through update_device_setting, which
        // carries DevId and DevName, and then leaves for the accessory list.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        JSONObject renamed = K1Hub.request("update_device_setting").getJSONObject("Device");
        assertEquals("81", renamed.getString("DevId"));
        assertEquals("Study plug", renamed.getString("DevName"));
        K1Hub.waitFor(() -> "Study plug".equals(accessory("81").get("DevName").getAsString()), 5000, "device renamed at the hub");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesListFragment, 5000, "back to the list");
    }

    @Test
    public void anEndpointOfAStripIsListedUnderItAndRenamed() throws Exception {
        K1MainActivity a = open(STRIP, OUTLET);
        View device = K1ZwaveThermostatTest.openDevice(a, "Power strip");
        View children = device.findViewById(R.id.children_lt);
        // Endpoints appear under children_lt of the parent's screen, not as rows of their own on
        // the accessory list.
        View row = K1AccessoriesTest.row(children, "Outlet 2");
        while (row.getParent() != children) row = (View) row.getParent();
        row.performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveChildrenNodesListFragment, 5000, "endpoint screen");
        View v = K1Hub.top(a).getView();
        ListView nodes = (ListView) v.findViewById(R.id.zwave_listview);
        // The endpoint screen lists that endpoint's own nodes: one for OUTLET.
        assertEquals(1, nodes.getAdapter().getCount());

        ((EditText) v.findViewById(R.id.zwave_name_ed)).setText("Lamp outlet");
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        JSONObject renamed = K1Hub.request("update_device_setting").getJSONObject("Device");
        // The rename is sent for the endpoint's DevId (131156), not for the strip's 84.
        assertEquals("131156", renamed.getString("DevId"));
        K1Hub.waitFor(() -> "Lamp outlet".equals(accessory("131156").get("DevName").getAsString()), 5000, "endpoint renamed at the hub");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ZwaveSettingFragment, 5000, "back to the strip");
    }

    @Test
    public void centralControllerTurnsOnAndOff() throws Exception {
        K1MainActivity a = open(REMOTE);
        View device = K1ZwaveThermostatTest.openDevice(a, "Wall remote");
        // The remote's screen shows the on/off row and hides Advanced, so association and
        // configuration are not reachable for it.
        assertTrue(device.findViewById(R.id.zwave_on_off_llt).isShown());
        assertTrue(!device.findViewById(R.id.advanced_rl).isShown());

        device.findViewById(R.id.zwave_on_btn).performClick();
        assertEquals("255", K1Hub.request("smart_basic_set").getString("Value"));
        K1Hub.waitFor(() -> "255".equals(firstNode("83").get("Value").getAsString()), 5000, "on at the hub");
        device.findViewById(R.id.zwave_off_btn).performClick();
        K1Hub.waitFor(() -> "0".equals(firstNode("83").get("Value").getAsString()), 5000, "off at the hub");
        // By now the latest smart_basic_set is the one sent by the off press, and it still names
        // device 83.
        assertEquals("83", K1Hub.request("smart_basic_set").getString("DevId"));
    }

    /** Association → set or remove → group id → ticks the lamp → OK. */
    static void associate(K1MainActivity a, int setOrRemove, String group) throws Exception {
        // setOrRemove is a view id, assoc_set_rlt or assoc_remove_rlt; both branches lead to the
        // same group id screen and the same device picker.
        K1Hub.top(a).getView().findViewById(setOrRemove).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveAssociationSetFragment, 5000, "group id");
        View set = K1Hub.top(a).getView();
        // no group id: the user stays here
        set.findViewById(R.id.next_btn).performClick();
        // With no group id typed, next must not advance; the short idle gives a wrongful
        // navigation time to show up before the check.
        K1Hub.idle(200);
        assertTrue(K1Hub.top(a) instanceof k1ZwaveAssociationSetFragment);
        ((EditText) set.findViewById(R.id.grouid_edt)).setText(group);
        set.findViewById(R.id.next_btn).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveAssociationSensorsFragment, 5000, "devices to tick");
        ListView list = (ListView) K1Hub.top(a).getView().findViewById(R.id.zwave_lw);
        // With the plug and the lamp on the hub, a single row means the device being configured is
        // not offered as its own target.
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Porch lamp", ((TextView) item.findViewById(R.id.zwave_name)).getText().toString());
        list.performItemClick(item, 0, 0);
        // The title bar's right image confirms the ticked devices, which sends the add or delete
        // request and returns to the group id screen.
        a.findViewById(com.module.cloud.R.id.action_right_right_image).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveAssociationSetFragment, 5000, "back to the group id");
    }

    @Test
    public void associationIsAddedThenRemoved() throws Exception {
        K1MainActivity a = open(PLUG, LAMP);
        advanced(a, "Desk plug").findViewById(R.id.association_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveAssociationFragment, 5000, "association");

        associate(a, R.id.assoc_set_rlt, "2");
        JSONObject add = K1Hub.request("zwave_assoc_add");
        assertEquals("81", add.getString("DevId"));
        assertEquals("2", add.getString("GroupId"));
        assertEquals("82", add.getString("DstDevId"));
        // The hub keys associations as "DevId/GroupId" with a list of target DevIds, so adding
        // lamp 82 to group 2 of plug 81 gives exactly {"81/2":["82"]}.
        K1Hub.waitFor(() -> Devices.state(K1Hub.GID, "zwave_assocs").equals("{\"81/2\":[\"82\"]}"), 5000, "association at the hub");

        // Back from the group id screen returns to the association screen, where the removal
        // starts.
        a.findViewById(com.module.cloud.R.id.action_menuAndback).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveAssociationFragment, 5000, "association again");
        associate(a, R.id.assoc_remove_rlt, "2");
        assertEquals("82", K1Hub.request("zwave_assoc_del").getString("DstDevId"));
        // Removing the only target from group 2 leaves no key at all, so the state is the empty
        // object.
        K1Hub.waitFor(() -> Devices.state(K1Hub.GID, "zwave_assocs").equals("{}"), 5000, "association gone at the hub");
    }

    @Test
    public void configurationParameterIsSetThenPutBackToDefault() throws Exception {
        K1MainActivity a = open(PLUG);
        View adv = advanced(a, "Desk plug");
        adv.findViewById(R.id.configuration_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveConfigurationFragment, 5000, "configuration");
        View v = K1Hub.top(a).getView();
        ((EditText) v.findViewById(R.id.number_tv)).setText("5");
        ((EditText) v.findViewById(R.id.value_tv)).setText("10");
        // OK sends parameter index 5 with value 10 for device 81, and then returns to Advanced.
        a.findViewById(com.module.cloud.R.id.action_right_right_image).performClick();
        JSONObject set = K1Hub.request("smart_zwave_config");
        assertEquals("81", set.getString("DevId"));
        assertEquals("5", set.getString("ParmIndex"));
        assertEquals("10", set.getString("Value"));
        // Parameters are keyed "DevId/ParmIndex", here "81/5".
        K1Hub.waitFor(() -> Devices.state(K1Hub.GID, "zwave_config").contains("\"81/5\""), 5000, "parameter at the hub");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveAdvancedFragment, 5000, "back to advanced");

        K1Hub.top(a).getView().findViewById(R.id.configuration_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ZwaveConfigurationFragment, 5000, "configuration again");
        View again = K1Hub.top(a).getView();
        ((EditText) again.findViewById(R.id.number_tv)).setText("5");
        // Default opens a popup; its single button confirms and switches the screen to default
        // mode.
        again.findViewById(R.id.default_rl).performClick();
        K1Hub.idle(100);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ip116s_popwind_one_btn).performClick();
        assertEquals(a.getString(com.module.base.R.string.zwave_default), ((TextView) again.findViewById(R.id.default_tv)).getText().toString());
        // In default mode the value row is hidden and the label shows the zwave_default string, so
        // OK sends Value "default" rather than a number; the hub then drops key "81/5" and its
        // state is empty.
        assertTrue(!again.findViewById(R.id.value_rl).isShown());
        a.findViewById(com.module.cloud.R.id.action_right_right_image).performClick();
        K1Hub.waitFor(() -> Devices.state(K1Hub.GID, "zwave_config").equals("{}"), 5000, "parameter back to default");
        assertEquals("default", K1Hub.request("smart_zwave_config").getString("Value"));
    }

    @Test
    public void helpTextsExplainAssociationAndConfiguration() throws Exception {
        K1MainActivity a = open(PLUG);
        View adv = advanced(a, "Desk plug");
        // Each info label opens a dialog whose k2_zwave_ass_msg2 text is checked against the
        // expected string resource.
        adv.findViewById(R.id.k2_zwave_assoc_tv).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.k2_setting_zwave_ass_msg),
                ((TextView) help.findViewById(com.module.base.R.id.k2_zwave_ass_msg2)).getText().toString());
        help.findViewById(com.module.base.R.id.k2_zwave_dialog_cancle).performClick();
        assertTrue(!help.isShowing());

        // The second help dialog is left open; the check only needs it to be showing.
        adv.findViewById(R.id.k2_zwave_config_tv).performClick();
        help = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(com.module.base.R.string.k2_setting_z_wave_advance_msg),
                ((TextView) help.findViewById(com.module.base.R.id.k2_zwave_ass_msg2)).getText().toString());
        assertTrue(help.isShowing());
    }
}
