package com.selnevik.k1;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.StandIns;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.k1.fragment.K1MostDeviceFragment;
import com.selnevik.k1.fragment.k1DoorWindowFragment;
import com.selnevik.selnevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Devices;

@RunWith(RobolectricTestRunner.class)
public class K1MultiNodeDeviceTest {

    @Test
    public void aTwoNodeDeviceListsItsNodesAndIsRenamedOnBack() throws Exception {
        StandIns.start();
        // The two NodesList entries are what the node list's adapter must count. Their FuncType
        // values SD and TP decide which screen each node opens.
        Devices.addAccessory(K1Hub.GID, "{\"DevId\":\"70\",\"RF\":\"1\",\"GID\":\"2\",\"OFFLine\":\"0\",\"DevName\":\"Combo\","
                + "\"NoticeFlag\":\"0\",\"NodesList\":["
                + "{\"RF\":\"1\",\"FTCode\":1,\"UUID\":\"n70a\",\"FuncType\":\"SD\",\"Value\":\"0\",\"UserName\":\"Combo door\"},"
                + "{\"RF\":\"1\",\"FTCode\":12,\"UUID\":\"n70b\",\"FuncType\":\"TP\",\"Value\":\"21\",\"UserName\":\"Combo temp\"}]}");
        K1MainActivity a = K1Hub.open().get();
        K1AccessoriesListFragment list = K1AccessoriesTest.openList(a);
        K1Hub.waitFor(() -> K1AccessoriesTest.row(list.getView(), "Combo") != null, 5000, "row Combo");
        View item = K1AccessoriesTest.row(list.getView(), "Combo");
        while (item.findViewById(R.id.ac_icon) == null) item = (View) item.getParent();
        item.findViewById(R.id.ac_icon).performClick();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MostDeviceFragment, 5000, "node list");
        K1MostDeviceFragment most = (K1MostDeviceFragment) K1Hub.top(a);
        ListView nodes = (ListView) most.getView().findViewById(R.id.device_list);
        assertEquals(2, nodes.getAdapter().getCount());

        // a node opens its own screen; back comes to the node list
        nodes.performItemClick(nodes.getAdapter().getView(0, null, nodes), 0, 0);
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof k1DoorWindowFragment, 5000, "door node settings");
        a.onBackPressed();
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1MostDeviceFragment, 5000, "node list again");

        ((EditText) K1Hub.top(a).getView().findViewById(R.id.access_name_ed)).setText("Porch combo");
        // The rename is sent on back rather than with a save button. The Device field of the
        // update_device_setting request must carry the new DevName.
        a.onBackPressed();
        assertEquals("Porch combo", new org.json.JSONObject(K1Hub.request("update_device_setting").get("Device").toString()).getString("DevName"));
        K1Hub.waitFor(() -> Devices.accessories(K1Hub.GID).contains("\"DevName\":\"Porch combo\""), 5000, "renamed on the hub");
        K1Hub.waitFor(() -> K1Hub.top(a) instanceof K1AccessoriesListFragment, 5000, "back to the list");
    }
}
