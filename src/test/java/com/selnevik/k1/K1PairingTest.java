package com.selnevik.k1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1ACOtherSettingFragment;
import com.selnevik.k1.fragment.K1AcAddFragment;
import com.selnevik.k1.fragment.K1AccessoriesDetectorCommonLinkageGuideFragment;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.fragment.k1ACWhereFragment;
import com.selnevik.selnevik.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1PairingTest {

    /** Accessory list → "+" → the type menu → a type's row: the pairing guide. */
    static K1AccessoriesDetectorCommonLinkageGuideFragment openGuide(K1MainActivity a, int typeRow) throws Exception {
        K1AccessoriesTest.openList(a);
        return guideFromList(a, typeRow);
    }

    /**
     * This assumes the accessory list is on top, since it presses that screen's right header
     * image. The second test relies on this to reopen the guide after returning to the list. The
     * get_zwave_manager_passwd exchange follows the guide opening, and the idle lets it settle.
     */
    static K1AccessoriesDetectorCommonLinkageGuideFragment guideFromList(K1MainActivity a, int typeRow) throws Exception {
        a.findViewById(R.id.action_right_right_image).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AcAddFragment, 5000, "type menu");
        K1Hub.top(a).getView().findViewById(typeRow).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesDetectorCommonLinkageGuideFragment, 5000, "guide");
        K1Hub.request("get_zwave_manager_passwd");
        K1Hub.idle(300);
        return (K1AccessoriesDetectorCommonLinkageGuideFragment) K1Hub.top(a);
    }

    /**
     * The hub's accessory JSON is parsed again on each call, so the result reflects the latest
     * state. It returns null when no entry has the DevId, which the waits below treat as "not
     * yet".
     */
    static JSONObject accessory(String id) throws Exception {
        JSONArray all = new JSONArray(Devices.accessories(K1Hub.GID));
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.getJSONObject(i).getString("DevId"))) return all.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void pairingADoorSensorThenNamingAndLocatingIt() throws Exception {
        StandIns.start();
        // pair returns the DevId of the accessory it put up, and the test uses it later to find
        // that accessory on the hub.
        String id = Devices.pair(K1Hub.GID, "SD", "Contact", false);
        K1MainActivity a = K1Hub.open().get();
        K1AccessoriesDetectorCommonLinkageGuideFragment guide = openGuide(a, R.id.contact_rl);

        // Two presses of next bring the guide to the add_device request.
        guide.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        guide.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        JSONObject add = K1Hub.request("add_device");
        // The add_device request must name the eseRF radio type and the password 123456.
        assertEquals("eseRF", add.getString("rfType"));
        assertEquals("123456", add.getString("passwd"));
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ACOtherSettingFragment, 5000, "naming screen");
        // The accessory is already on the hub while the naming screen shows, before any name is
        // saved.
        assertTrue(accessory(id) != null);

        // the location row → Kitchen (GID 3)
        K1Hub.top(a).getView().findViewById(R.id.where_rl).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1ACWhereFragment, 5000, "location picker");
        ListView where = (ListView) K1Hub.top(a).getView().findViewById(R.id.where_lv);
        where.performItemClick(where.getAdapter().getView(3, null, where), 3, 3);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ACOtherSettingFragment, 5000, "back to naming");
        K1ACOtherSettingFragment naming = (K1ACOtherSettingFragment) K1Hub.top(a);
        assertEquals("Kitchen", ((TextView) naming.getView().findViewById(R.id.where_tv)).getText().toString());

        ((EditText) naming.getView().findViewById(R.id.access_name_ed)).setText("Patio door");
        // The header's right image saves the name and location, which leads to
        // update_nodes_setting.
        a.findViewById(R.id.action_right_right_image).performClick();

        K1Hub.request("update_nodes_setting");
        // The new name must reach both DevName and the first node's UserName, and GID must become
        // 3. An exception from a missing entry or field counts as "not yet".
        K1Hub.waitFor(() -> {
            try {
                JSONObject d = accessory(id);
                return "Patio door".equals(d.getString("DevName")) && "3".equals(d.getString("GID"))
                        && "Patio door".equals(d.getJSONArray("NodesList").getJSONObject(0).getString("UserName"));
            } catch (Exception e) {
                return false;
            }
        }, 5000, "named and located on the hub");
    }

    @Test
    public void pairingAnAccessoryTheHubAlreadyHasSaysItIsAdded() throws Exception {
        StandIns.start();
        // The motion sensor is paired once through the guide and saved under its default name. The
        // second pass through the guide then meets the hub's already-added answer.
        Devices.pair(K1Hub.GID, "SI", "Motion", false);
        K1MainActivity a = K1Hub.open().get();
        K1AccessoriesDetectorCommonLinkageGuideFragment guide = openGuide(a, R.id.pir_rl);
        guide.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        guide.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ACOtherSettingFragment, 5000, "naming screen");
        a.findViewById(R.id.action_right_right_image).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesListFragment, 5000, "back to the list");
        K1AccessoriesDetectorCommonLinkageGuideFragment again = guideFromList(a, R.id.pir_rl);
        again.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        again.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();

        // Only a dialog that is showing and whose center_tv reads the been-added string ends the
        // wait.
        K1Hub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.center_tv) != null
                    && a.getString(R.string.tv_add_accessory_been_added).equals(((TextView) d.findViewById(R.id.center_tv)).getText().toString());
        }, 5000, "already added");
    }

    /** On the guide the user leaves the app and comes back, then pairs: the naming screen opens. */
    @Test
    public void pairingAfterLeavingTheAppOnTheGuideOpensTheNamingScreen() throws Exception {
        StandIns.start();
        Devices.pair(K1Hub.GID, "SD", "Contact", false);
        ActivityController<K1MainActivity> c = K1Hub.open();
        K1MainActivity a = c.get();
        K1AccessoriesDetectorCommonLinkageGuideFragment guide = openGuide(a, R.id.contact_rl);
        // The activity goes through pause, stop, restart, start and resume while the guide is on
        // top. The guide fragment captured before this is then used to pair.
        c.pause().stop().restart().start().resume();
        K1Hub.idle(300);

        guide.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        guide.getView().findViewById(R.id.rfid_reader_detector_next_btn).performClick();
        K1Hub.request("add_device");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1ACOtherSettingFragment, 5000, "naming screen");
    }
}
