/*
 * A price reply passed to upDataPice is parsed into one monthly and one yearly entry. showPrices
 * draws those entries and the current choice whenever either changes. The order button sends the
 * chosen entry's plan_id and price_id to /postPay. Subclasses supply only the layout and
 * isPurchase, and that layout must contain the price rows, price labels and order button looked up
 * here.
 */
package com.cloud.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.base.data.CM
import com.base.utils.ToastUtil
import com.cloud.CloudAPIURL
import com.cloud.activity.MyOrderActivity
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.module.cloud.R
import org.json.JSONObject
import android.content.Intent

/**
 * What the Basic and Premium pages share: the monthly and annual prices from /plan/price, the
 * choice between them, and the order. The order is placed with /postPay and stays unpaid until
 * it is completed from My Orders; nothing is charged here.
 */
abstract class PurchasePlanPage : Fragment() {
    private var prices: String? = null
    private var monthly: JSONObject? = null
    /**
     * Holds the "yearly" entry; null until a reply contains one.
     */
    private var annually: JSONObject? = null
    /**
     * Annual is preselected.
     */
    private var isAnnual = true

    protected abstract fun isPurchase(): Boolean

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.rlPriceMonthly)?.setOnClickListener { choose(false) }
        view.findViewById<View>(R.id.rlPriceAnnually)?.setOnClickListener { choose(true) }
        val order = view.findViewById<Button>(R.id.btnPurchaseOrder)
        order?.visibility = if (isPurchase()) View.VISIBLE else View.GONE
        order?.setOnClickListener { placeOrder() }
        // Prices that arrived before the view existed are drawn here, since showPrices returns
        // early while view is null.
        showPrices()
    }

    /**
     * data is the /plan/price reply: {"list":[{"id","plan_id","name":"monthly"|"yearly","price"}]}.
     */
    fun upDataPice(data: String?) {
        prices = data
        // Both entries are cleared first, so a reply that lacks one leaves that label blank rather
        // than showing the old price.
        monthly = null
        annually = null
        try {
            // A null reply parses as "{}", which has no list and leaves both prices empty.
            val list = JSONObject(data ?: "{}").optJSONArray("list")
            if (list != null) {
                for (i in 0 until list.length()) {
                    val price = list.getJSONObject(i)
                    // Entries with any other name are ignored; if a name repeats, the last entry
                    // wins.
                    when (price.optString("name")) {
                        "monthly" -> monthly = price
                        "yearly" -> annually = price
                    }
                }
            }
        } catch (e: Exception) {
        }
        showPrices()
    }

    private fun showPrices() {
        val v = view ?: return
        v.findViewById<TextView>(R.id.tvPriceMonthly)?.text = monthly?.optString("price") ?: ""
        v.findViewById<TextView>(R.id.tvPriceAnnually)?.text = annually?.optString("price") ?: ""
        // Exactly one row is selected, the one matching isAnnual.
        v.findViewById<View>(R.id.rlPriceMonthly)?.isSelected = !isAnnual
        v.findViewById<View>(R.id.rlPriceAnnually)?.isSelected = isAnnual
    }

    private fun choose(annual: Boolean) {
        isAnnual = annual
        showPrices()
    }

    private fun placeOrder() {
        // Nothing is sent if the chosen period has no price yet.
        val price = (if (isAnnual) annually else monthly) ?: return
        val obj = JSONObject()
        // If no token is cached, put with a null value leaves the "token" key out.
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        // opt returns null for a missing field, so that key is left out of the request too.
        obj.put("plan_id", price.opt("plan_id"))
        obj.put("price_id", price.opt("id"))
        obj.put("quantity", 1)
        CloudAPIURL.cloud_postPay_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // A reply that arrives after the fragment is detached is dropped.
                val act = activity ?: return@responseString
                act.runOnUiThread {
                    // A body that is not JSON becomes an empty object, so status reads 0 and the
                    // failure branch runs.
                    val json = try { JSONObject(body ?: "{}") } catch (e: Exception) { JSONObject() }
                    if (err == null && json.optInt("status") == 200) {
                        // The new order waits, unpaid, in My Orders.
                        startActivity(Intent(act, MyOrderActivity::class.java))
                        // Closes the host activity, since the order now lives in My Orders.
                        act.finish()
                    } else {
                        // Shows the server's msg, or the network error's message when there is no
                        // msg, or else an empty text.
                        ToastUtil.showToast(act, json.optString("msg", err?.message ?: ""))
                    }
                }
            }
    }
}
