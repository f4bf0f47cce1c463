/*
 * Tests of MyOrderActivity reached from the side menu's account page. Each test places its orders
 * directly in CloudServer storage before signing in, so the list loads them. openOrders waits for
 * the first RecyclerView row, openDetail clicks it and waits for the detail fields, and text reads
 * a TextView by id. Setting status or autoPay on the stored Order makes it paid or renewing. The
 * tests check list and detail text, the delete confirmation, the payment and approval web pages,
 * and the auto-renewal switch, partly through CloudSteps.count.
 */
package com.cloud.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cloud.CloudSteps;
import com.cloud.activity.CloudActivity;
import com.cloud.activity.CompleteOrderActivity;
import com.cloud.activity.MyOrderActivity;
import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.selnevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.cloud.Order;

/** My Orders from the account page: the list, an order's detail, deleting, paying on, auto-renewal. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderFragmentTest {

    @Before
    public void freshCloud() throws Exception {
        UserSteps.cloud(true);
    }

    /** Side menu, account page, My Orders: the list once it arrives. */
    private static MyOrderActivity openOrders() throws Exception {
        // Same sign-in and avatar tap as CloudSteps.openCloud, but the side menu's title leads to
        // the account page and its My Orders entry instead.
        MainActivity main = UserSteps.signIn("demo@example.com", "Demo1234");
        UserSteps.waitFor("avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        UserSteps.waitFor("side menu", 5000, () -> main.findViewById(R.id.left_menu_title) != null);
        main.findViewById(R.id.left_menu_title).performClick();
        UserSteps.waitFor("account page", 5000, () -> main.findViewById(R.id.tvMyOrder) != null);
        main.findViewById(R.id.tvMyOrder).performClick();
        MyOrderActivity orders = UserSteps.next(MyOrderActivity.class, 5000);
        // Waits for row 0 to have a bound ViewHolder, not just an adapter, so callers can click it
        // at once; at least one order must exist.
        UserSteps.waitFor("orders", 10000, () -> firstRow(orders) != null);
        return orders;
    }

    private static View firstRow(MyOrderActivity orders) {
        RecyclerView list = orders.findViewById(R.id.rvOrderList);
        // findViewHolderForAdapterPosition gives null until that position is laid out, and the
        // list itself may not exist yet; both cases yield null, which is what the waits check for.
        RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView;
    }

    private static MyOrderActivity openDetail() throws Exception {
        MyOrderActivity orders = openOrders();
        // The detail opens in the same activity; tvOrderPlayType appearing marks it loaded.
        firstRow(orders).performClick();
        UserSteps.waitFor("order detail", 5000, () -> orders.findViewById(R.id.tvOrderPlayType) != null);
        return orders;
    }

    private static String text(MyOrderActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anIncompleteOrderIsListedAndShownInDetail() throws Exception {
        // Placed with both CAM and BELL. The assertions expect it listed as incomplete with
        // package text "Basic Annually x 1", and a detail showing $29.99, the stored order id and
        // no auto-renewal row.
        Order order = CloudServer.get().storage().placeOrder("demo@example.com", 22, CloudSteps.CAM, CloudSteps.BELL);
        MyOrderActivity orders = openOrders();
        assertEquals(orders.getString(R.string.cloudActivityOrder_incomplete),
                ((TextView) firstRow(orders).findViewById(R.id.tvOrderType)).getText().toString());
        assertEquals("Basic Annually x 1", ((TextView) firstRow(orders).findViewById(R.id.tvPackageType)).getText().toString());

        firstRow(orders).performClick();
        UserSteps.waitFor("order detail", 5000, () -> orders.findViewById(R.id.tvOrderPlayType) != null);

        assertEquals(orders.getString(R.string.cloudActivityOrder_incomplete_order), text(orders, R.id.tvOrderStatus));
        assertEquals(orders.getString(R.string.cloudActivityOrder_basic_annually), text(orders, R.id.tvOrderPlayType));
        assertEquals("$29.99", text(orders, R.id.tvOrderAmount));
        assertEquals(order.id, text(orders, R.id.tvOrderNumber));
        assertEquals(View.GONE, orders.findViewById(R.id.autorenewal_rl).getVisibility());
    }

    @Test
    public void deletingAnIncompleteOrderAfterConfirmingRemovesIt() throws Exception {
        CloudServer.get().storage().placeOrder("demo@example.com", 31, CloudSteps.CAM);
        MyOrderActivity orders = openOrders();

        // The delete button inside the row opens a confirm dialog, and only btnOk goes on to
        // remove the order.
        firstRow(orders).findViewById(R.id.btnOrderDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(orders.getString(R.string.cloudActivityOrder_delete_incomplete_order),
                ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btnOk).performClick();

        // The server side is checked first through storage, then the adapter's count must reach 0
        // as well.
        UserSteps.waitFor("order deleted", 10000, () -> CloudServer.get().storage().orders(null).isEmpty());
        UserSteps.waitFor("row gone", 5000, () -> ((RecyclerView) orders.findViewById(R.id.rvOrderList)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void payingOnShowsTheLocalPaymentPageAndTheOrderStaysUnpaid() throws Exception {
        Order order = CloudServer.get().storage().placeOrder("demo@example.com", 22, CloudSteps.BELL);
        MyOrderActivity orders = openDetail();

        // Pay opens CompleteOrderActivity with the same amount. Its own pay button then loads a
        // page in its WebView.
        orders.findViewById(R.id.btnOrderPay).performClick();
        CompleteOrderActivity pay = UserSteps.next(CompleteOrderActivity.class, 5000);
        assertEquals("$29.99", ((TextView) pay.findViewById(R.id.tvCompleteOrderAmount)).getText().toString());
        pay.findViewById(R.id.btnCompleteOrderPay).performClick();

        WebView page = pay.findViewById(R.id.wvCompleteOrder);
        UserSteps.waitFor("payment page", 10000, () -> page.getVisibility() == View.VISIBLE && shadowOf(page).getLastLoadedUrl() != null);
        // The URL must end with the approve path for this order id. The order records exactly one
        // pay attempt yet stays unpaid, and BELL gets no plan.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/postPay/paypal/approve?order_id=" + order.id));
        assertEquals(1, order.payAttempts);
        assertFalse(order.isPaid());
        assertEquals(null, CloudServer.get().storage().devicePlan(CloudSteps.BELL));
    }

    @Test
    public void turningAutoRenewalOnShowsTheProvidersApprovalPage() throws Exception {
        Order order = CloudServer.get().storage().placeOrder("demo@example.com", 22, CloudSteps.BELL);
        order.status = "1"; // paid, by the test alone
        MyOrderActivity orders = openDetail();
        // With status "1", the detail shows the completed text and a visible, unchecked renewal
        // switch.
        assertEquals(orders.getString(R.string.cloudActivityOrder_completed_order), text(orders, R.id.tvOrderStatus));
        CompoundButton renew = orders.findViewById(R.id.autorenewalSwitchBtn);
        assertTrue(renew.isShown());
        assertFalse(renew.isChecked());

        // Switching on loads the approval page in the activity's own WebView for this order, and
        // autoPay stays 0.
        renew.performClick();

        WebView page = orders.findViewById(R.id.webview_frag);
        UserSteps.waitFor("approval page", 10000, () -> page.getVisibility() == View.VISIBLE && shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/postPay/paypal/approve?order_id=" + order.id));
        assertEquals("nothing approved, nothing renews", 0, order.autoPay);
    }

    @Test
    public void turningAutoRenewalOffAsksFirst() throws Exception {
        Order order = CloudServer.get().storage().placeOrder("demo@example.com", 22, CloudSteps.BELL);
        order.status = "1"; // paid and renewing, by the test alone
        order.autoPay = 1;
        MyOrderActivity orders = openDetail();
        CompoundButton renew = orders.findViewById(R.id.autorenewalSwitchBtn);
        assertTrue(renew.isChecked());

        renew.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(orders.getString(R.string.cloudActivityOrder_cancelAutorenewal),
                ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        // Read after the dialog appears and before OK, so only a request sent by confirming raises
        // the count.
        long before = CloudSteps.count("/order/schedule/active");
        confirm.findViewById(R.id.btnOk).performClick();

        UserSteps.waitFor("renewal change sent", 10000, () -> CloudSteps.count("/order/schedule/active") > before);
    }

    @Test
    public void renewingAComplimentaryOrderLeadsToChoosingAPlan() throws Exception {
        // A complimentary order shows its own pay method. Switching renewal on opens
        // CloudActivity's plan chooser with the extra autoPay set to "autoPay"; the switch ends
        // unchecked and no schedule request is sent.
        CloudServer.get().storage().complimentaryOrder("demo@example.com", CloudSteps.BELL);
        MyOrderActivity orders = openDetail();
        assertEquals(orders.getString(R.string.cloud_complimentary), text(orders, R.id.tvPayMethod));
        CompoundButton renew = orders.findViewById(R.id.autorenewalSwitchBtn);

        renew.performClick();

        CloudActivity cloud = UserSteps.next(CloudActivity.class, 5000);
        assertEquals("autoPay", cloud.getIntent().getStringExtra("autoPay"));
        UserSteps.waitFor("plan chooser", 5000, () -> cloud.findViewById(R.id.rlPlanBasic) != null);
        assertTrue(cloud.findViewById(R.id.rlPlanPremium).isShown());
        assertFalse(renew.isChecked());
        assertEquals(0, CloudSteps.count("/order/schedule/active"));
        // Back on the chooser finishes the CloudActivity opened for it.
        cloud.onBackPressed();
        assertTrue(cloud.isFinishing());
    }
}
