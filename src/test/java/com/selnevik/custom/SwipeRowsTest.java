package com.selnevik.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.base.database.Account;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.custom.pulltorefresh.PullToRefreshExpandableListView;
import com.selnevik.custom.pulltorefresh.SwipeDragLayout;
import com.selnevik.k1.fragment.K1AccessoriesListFragment;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.selnevik.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.device.Devices;

/** Rows that slide aside to show a delete button, in the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRowsTest {

    /** Device list (SwipeMenuListView + SwipeMenuCreator/SwipeMenu/SwipeMenuItem): swipe left, tap delete, confirm. */
    @Test
    public void swipingADeviceRowAndTappingDeleteRemovesTheDeviceFromTheAccount() throws Exception {
        MainActivity main = Hosts.signIn();
        CloudServer cloud = CloudServer.get();
        SwipeMenuListView list = main.findViewById(R.id.devices_ptflv);
        UserSteps.waitFor("device rows", 15000, () -> list.getChildCount() > 0 && list.getAdapter().getCount() >= 3);
        String gid = ((Account) list.getAdapter().getItem(0)).getGid();
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        float w = list.getWidth();

        Gestures.drag(list, w - 20, y, w / 4, y);
        Gestures.tap(list, w - 10, y);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("delete asks first", confirm);
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_ok).performClick();
        UserSteps.waitFor("delete request", 10000,
                () -> cloud.requests().stream().anyMatch(r -> r.contains("/uac/SET/delDevice/") && r.contains(gid)));
        assertFalse(cloud.account("demo@example.com").devices().stream().anyMatch(d -> d.deviceID.equals(gid)));
        assertFalse(confirm.isShowing());
    }

    /** K1 accessories (SwipeDragLayout rows of child_status_item): slide a row open, tap its trash, confirm. */
    @Test
    public void slidingAnAccessoryRowOpenAndTappingTrashAsksTheHubToDeleteIt() throws Exception {
        com.selnevik.StandIns.start();
        String devId = Devices.addAccessory(Hosts.HUB, "SD", "Back door");
        K1MainActivity k1 = Hosts.openDevice(Hosts.HUB, K1MainActivity.class);
        Hosts.show(k1, new K1AccessoriesListFragment());
        ExpandableListView list = ((PullToRefreshExpandableListView) k1.findViewById(R.id.pull_refresh_expandable_list))
                .getRefreshableView();
        UserSteps.waitFor("accessory rows", 15000, () -> list.getExpandableListAdapter().getGroupCount() > 0);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        final SwipeDragLayout[] row = new SwipeDragLayout[1];
        UserSteps.waitFor("accessory row", 5000, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i).findViewById(R.id.sample);
                TextView name = list.getChildAt(i).findViewById(R.id.name_tv);
                if (r != null && name != null && "Back door".contentEquals(name.getText())) {
                    row[0] = (SwipeDragLayout) r;
                    return r.getWidth() > 0;
                }
            }
            return false;
        });
        SwipeDragLayout swipe = row[0];
        int before = Devices.received(Hosts.HUB).size();
        float y = swipe.getHeight() / 2f;

        Gestures.drag(swipe, swipe.getWidth() - 10, y, 10, y);
        assertTrue(swipe.isOpen());
        swipe.findViewById(R.id.trash).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.custom_dialog_ok_1).performClick();

        JsonObject request = JsonParser.parseString(Hosts.waitForCommand(Hosts.HUB, "del_device", before)).getAsJsonObject();
        assertEquals(devId, request.get("DevId").getAsString());
    }

    @After
    public void freshCloud() throws Exception {
        com.selnevik.StandIns.restartCloud();
    }
}
