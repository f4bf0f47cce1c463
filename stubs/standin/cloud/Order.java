/*
 * Stand-in for a cloud storage order at the vendor's cloud. Payment is never made here, so an order
 * stays unpaid (status "0") and grants no plan.
 */
package standin.cloud;

import java.util.ArrayList;
import java.util.List;

public class Order {
    public final String id;
    public final String userEmail;
    /** "0" = incomplete (unpaid), "1" = paid; only "0" ever happens here. */
    public volatile String status = "0";
    public final int planId;
    public final String planName;
    public final int priceId;
    /** "monthly" or "yearly". */
    public final String priceName;
    public final int quantity;
    public final String amount;
    public volatile int autoPay;
    /** 2 = PayPal. */
    public final int payment = 2;
    public final long createTime = System.currentTimeMillis();
    public final List<String> deviceIds = new ArrayList<>();
    /** Times the payment page was asked for (payment itself never happens). */
    public volatile int payAttempts;

    Order(String id, String userEmail, int planId, String planName, int priceId, String priceName, int quantity,
          String amount) {
        this.id = id;
        this.userEmail = userEmail;
        this.planId = planId;
        this.planName = planName;
        this.priceId = priceId;
        this.priceName = priceName;
        this.quantity = quantity;
        this.amount = amount;
    }

    public boolean isPaid() {
        return "1".equals(status);
    }

    @Override
    public String toString() {
        return "Order{" + id + ", " + planName + " " + priceName + " x" + quantity + ", amount=" + amount
                + ", status=" + status + ", devices=" + deviceIds + "}";
    }
}
