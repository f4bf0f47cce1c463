/*
 * Follows the whole purchase path: openCloud, openHistory on BELL, the plan arrow, the Basic plan,
 * PurchaseActivity, then the order button, which hands over to MyOrderActivity. It then checks
 * both sides. CloudServer storage must hold one unpaid Basic yearly order and no plan for BELL,
 * and after backing out twice CloudActivity must fetch its device list again and still show Free.
 */
package com.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.CloudSteps;
import com.cloud.fragment.PurchaseBasicFragment;
import com.selnevik.UserSteps;
import com.selnevik.selnevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.Order;

/** Choosing and buying a plan: the order is placed and stays unpaid; no plan comes of it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Before
    public void freshCloud() throws Exception {
        UserSteps.cloud(true);
    }

    @Test
    public void buyingTheBasicPlanLeavesAnUnpaidOrderAndTheFreePlan() throws Exception {
        CloudActivity cloud = CloudSteps.openCloud("demo@example.com", "Demo1234");
        CloudSteps.openHistory(cloud, CloudSteps.BELL, true);
        cloud.findViewById(R.id.ivSCarr).performClick();
        UserSteps.waitFor("plan chooser", 5000, () -> cloud.findViewById(R.id.rlPlanBasic) != null);
        cloud.findViewById(R.id.rlPlanBasic).performClick();
        PurchaseActivity purchase = UserSteps.next(PurchaseActivity.class, 5000);
        // A one-slot array, because the lambda can only assign through an effectively final
        // reference; it carries the fragment's view out of the wait.
        View[] page = new View[1];
        UserSteps.waitFor("basic prices", 10000, () -> {
            // The fragments are searched again on every check, since PurchaseBasicFragment's view
            // may appear only after PurchaseActivity starts. The wait ends once the annual price
            // reads 29.99, so the monthly assertion below reads a loaded page.
            for (Fragment f : purchase.getSupportFragmentManager().getFragments()) {
                if (f instanceof PurchaseBasicFragment && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null && "29.99".equals(((TextView) page[0].findViewById(R.id.tvPriceAnnually)).getText().toString());
        });
        assertEquals("2.99", ((TextView) page[0].findViewById(R.id.tvPriceMonthly)).getText().toString());

        page[0].findViewById(R.id.btnPurchaseOrder).performClick();

        MyOrderActivity orders = UserSteps.next(MyOrderActivity.class, 10000);
        // The purchase screen is finishing as My Orders opens, so backing out later lands in
        // CloudActivity.
        assertTrue(purchase.isFinishing());
        List<Order> placed = CloudServer.get().storage().orders("demo@example.com");
        assertEquals(1, placed.size());
        assertEquals("Basic", placed.get(0).planName);
        assertEquals("yearly", placed.get(0).priceName);
        assertFalse(placed.get(0).isPaid());
        // An unpaid order leaves the device without a stored plan.
        assertNull(CloudServer.get().storage().devicePlan(CloudSteps.BELL));
        UserSteps.waitFor("the order listed", 10000, () -> CloudSteps.text(orders.findViewById(R.id.rvOrderList))
                .contains(orders.getString(R.string.cloudActivityOrder_incomplete)));

        // Read before backing out, so the wait below can tell a new device-list request from the
        // one openCloud made; a count of 2 rows alone could be the old list.
        long lists = CloudSteps.count("/device/cloud/list");
        // The first back leaves the plan chooser for the recordings page; the second returns to
        // the device list.
        cloud.onBackPressed();
        UserSteps.waitFor("recordings", 5000, () -> cloud.findViewById(R.id.PullToRefresh_lv) != null);
        cloud.onBackPressed();
        UserSteps.waitFor("device list again", 10000, () -> CloudSteps.count("/device/cloud/list") > lists
                && cloud.findViewById(R.id.lvCloudDevices) != null
                && ((ListView) cloud.findViewById(R.id.lvCloudDevices)).getAdapter().getCount() == 2);
        ListView devices = cloud.findViewById(R.id.lvCloudDevices);
        View row = devices.getAdapter().getView(CloudSteps.rowOf(devices, CloudSteps.BELL), null, devices);
        assertEquals("Free", ((TextView) row.findViewById(R.id.tvCloudDevicePlan)).getText().toString());
    }
}
