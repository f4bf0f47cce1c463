/*
 * Gson fills these classes from the order list reply. Each order carries its plan lines in
 * planList, one line per device, and MyOrderPresenter passes the bean on only when status is 200.
 */
package com.cloud.mvp.mode

import java.io.Serializable

/**
 * Reply of /order/app/list.
 */
class MyOrderListBean {

    var status: Int = 0
    var msg: String? = null
    var list: MutableList<OrderListBean>? = null

    class OrderListBean : Serializable {
        var id: String? = null
        /** "0" incomplete, "1" paid */
        var status: String? = null
        var plan_id: String? = null
        var plan_name: String? = null
        /**
         * Uses the same key that MyOrderDetailPresenter.setAutoRenewal sends as its state, 1 for
         * on and 0 for off.
         */
        var auto_pay: Int = 0
        var amount: String? = null
        /** 2 = PayPal */
        var payment: Int = 0
        /** ms since the epoch */
        var create_time: String? = null
        /** comma-separated device ids */
        var device_ids: String? = null
        var planList: MutableList<PlanListBean>? = null

        class PlanListBean : Serializable {
            var order_id: String? = null
            /**
             * plan_id and price_id are the ids PurchasePlanPage sends when it places the order.
             */
            var plan_id: String? = null
            var price_id: String? = null
            var plan_name: String? = null
            /** "monthly", "yearly" or "Free" */
            var price_name: String? = null
            var device_id: String? = null
            /**
             * PurchasePlanPage orders with quantity 1.
             */
            var quantity: Int = 0
        }
    }
}
