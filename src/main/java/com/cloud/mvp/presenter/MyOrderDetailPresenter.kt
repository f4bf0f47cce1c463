/*
 * Sends one order's auto-renewal change or its deletion, each carrying the cached token. The view
 * always hears back from setAutoRenewal, with null standing for failure. A delete is reported only
 * when it succeeds; otherwise a toast is shown when the view is a Fragment with a context.
 */
package com.cloud.mvp.presenter

import android.support.v4.app.Fragment
import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.MyOrderDetailContract
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.module.cloud.R
import org.json.JSONObject

class MyOrderDetailPresenter : BaseRxLifePresenter<MyOrderDetailContract.IView>(), MyOrderDetailContract.IPresenter {

    companion object {
        private val LOG = Log.log
    }

    /**
     * POST /order/schedule/active. The server answers with the page to show for the change (url);
     * nothing is paid from here.
     */
    override fun setAutoRenewal(orderId: String, state: Int) {
        val obj = JSONObject()
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        obj.put("order_id", orderId)
        // 1 turns auto-renewal on and 0 turns it off.
        obj.put("auto_pay", state)
        CloudAPIURL.cloud_orderScheduleActive_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                if (err != null || body == null) {
                    LOG.e("schedule/active error: " + err?.message)
                    // A null url tells the view the request failed.
                    mvpView.onOrderUrl(null)
                    return@responseString
                }
                val json = JSONObject(body)
                // The url is kept only when status is 200 and the key is present; otherwise the
                // view gets null.
                val url = if (json.optInt("status") == 200 && json.has("url")) json.getString("url") else null
                mvpView.onOrderUrl(url)
            }
    }

    /**
     * POST /order/app/del; success is status 200.
     */
    override fun DeleteOrder(orderId: String) {
        val obj = JSONObject()
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        // The single id is sent as given under the key "order_ids".
        obj.put("order_ids", orderId)
        CloudAPIURL.cloud_orderAppDel_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // Only a status of 200 counts as a deletion; every other outcome is logged.
                if (err == null && body != null && JSONObject(body).optInt("status") == 200) {
                    mvpView.onDeleteOrder()
                } else {
                    LOG.e("order/app/del failed: " + (err?.message ?: body))
                    (mvpView as? Fragment)?.context?.let { ToastUtil.showToast(it, R.string.itemevent_fail) }
                }
            }
    }
}
