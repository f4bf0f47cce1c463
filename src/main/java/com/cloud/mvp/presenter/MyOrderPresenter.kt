/*
 * Posts the cached token to the order list endpoint and passes the view either the parsed orders
 * or an error.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.MyOrderContract
import com.cloud.mvp.mode.MyOrderListBean
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson
import org.json.JSONObject

class MyOrderPresenter : BaseRxLifePresenter<MyOrderContract.IView>(), MyOrderContract.IPresenter {

    /**
     * POST /order/app/list.
     */
    override fun getOrderList() {
        val obj = JSONObject()
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        CloudAPIURL.cloud_orderAppList_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // Network failures and empty bodies report the error's message, which is null for
                // an empty body.
                if (err != null || body == null) {
                    mvpView.onError(err?.message)
                    return@responseString
                }
                val bean = try {
                    Gson().fromJson(body, MyOrderListBean::class.java)
                } catch (e: Exception) {
                    // A parse failure falls through to onError with a null message.
                    null
                }
                // A status other than 200 sends the server's msg to onError.
                if (bean == null || bean.status != 200) {
                    mvpView.onError(bean?.msg)
                } else {
                    mvpView.onOrderListSuccess(bean)
                }
            }
    }
}
