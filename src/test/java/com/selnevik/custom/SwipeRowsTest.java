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
        // At least three devices must be listed before the first one is removed.
        UserSteps.waitFor("device rows", 15000, () -> list.getChildCount() > 0 && list.getAdapter().getCount() >= 3);
        // The gid is read from the adapter's first item, the account behind the row that is
        // swiped.
        String gid = ((Account) list.getAdapter().getItem(0)).getGid();
        View row = list.getChildAt(0);
        // The gesture runs along the vertical centre of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        float w = list.getWidth();

        // The drag runs from 20 px inside the right edge to a quarter of the width, which slides
        // the row far enough to show the menu.
        Gestures.drag(list, w - 20, y, w / 4, y);
        // The delete button sits at the right edge of the revealed menu, so the tap lands 10 px
        // inside the edge.
        Gestures.tap(list, w - 10, y);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("delete asks first", confirm);
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_ok).performClick();
        // A delDevice request must carry this row's gid, not just any device.
        UserSteps.waitFor("delete request", 10000,
                () -> cloud.requests().stream().anyMatch(r -> r.contains("/uac/SET/delDevice/") && r.contains(gid)));
        assertFalse(cloud.account("demo@example.com").devices().stream().anyMatch(d -> d.deviceID.equals(gid)));
        assertFalse(confirm.isShowing());
    }

    @After
    public void freshCloud() throws Exception {
        com.selnevik.StandIns.restartCloud();
    }
}
