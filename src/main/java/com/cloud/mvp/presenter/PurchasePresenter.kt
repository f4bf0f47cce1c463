/*
 * Fetches the plan list first, and then only for the requested Basic and/or Premium plans issues a
 * separate price request. The price replies are stored in CM.mCache through per-plan setters and
 * passed raw to the view. Every plan's name is also cached in CM.mMemoryCache under
 * "Cloud_PlanInfo" plus its id.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.PurchaseContract
import com.cloud.mvp.mode.PlanListBean
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson
import org.json.JSONObject

class PurchasePresenter : BaseRxLifePresenter<PurchaseContract.IView>(), PurchaseContract.IPresenter {

    companion object {
        private val LOG = Log.log
    }

    /**
     * POST /plan/list, then /plan/price for the Basic and/or Premium plan. The monthly and annual
     * prices are kept in Cache for the purchase pages.
     */
    override fun onGetPlanList(isBasic: Boolean, isPremium: Boolean) {
        val obj = JSONObject()
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        CloudAPIURL.cloud_planList_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // A failed plan list stops here, so no price request is made.
                if (err != null || body == null) {
                    mvpView.onError(err?.message)
                    return@responseString
                }
                val bean = try {
                    Gson().fromJson(body, PlanListBean::class.java)
                } catch (e: Exception) {
                    null
                }
                if (bean == null || bean.status != 200) {
                    mvpView.onError(bean?.msg)
                    return@responseString
                }
                // The view receives the plans before any price request is sent.
                mvpView.onSuccess(bean)
                for (plan in bean.list ?: mutableListOf<PlanListBean.PlanBean>()) {
                    // Every plan, Free included, is cached by id, for example "Cloud_PlanInfo2" ->
                    // "Premium".
                    CM.mMemoryCache?.set("Cloud_PlanInfo" + plan.id, plan.name)
                    // With isBasic true and isPremium false, only the plan named "Basic" gets a
                    // price request.
                    if (isBasic && plan.name == "Basic") {
                        getPrice(plan.id, false)
                    } else if (isPremium && plan.name == "Premium") {
                        getPrice(plan.id, true)
                    }
                }
                // Price requests are asynchronous, so this fires before their replies arrive.
                mvpView.onSuccess()
            }
    }

    /**
     * isPremium decides both which CM.mCache setters receive the prices and which view callback
     * gets the reply.
     */
    private fun getPrice(planId: Int, isPremium: Boolean) {
        val obj = JSONObject()
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        obj.put("plan_id", planId)
        CloudAPIURL.cloud_planPrice_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // A failed price request reports onError, and the matching price callback is not
                // called.
                if (err != null || body == null) {
                    mvpView.onError(err?.message)
                    return@responseString
                }
                try {
                    val prices = JSONObject(body).optJSONArray("list")
                    if (prices != null) {
                        for (i in 0 until prices.length()) {
                            val price = prices.getJSONObject(i)
                            val value = price.optString("price")
                            // Only "monthly" and "yearly" entries are stored; other names are
                            // skipped.
                            when (price.optString("name")) {
                                "monthly" -> if (isPremium) CM.mCache?.setPermiumMonth(value) else CM.mCache?.setBasicMonth(value)
                                "yearly" -> if (isPremium) CM.mCache?.setPermiumAnnually(value) else CM.mCache?.setBasicAnnually(value)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure is logged, and the raw body is still passed to the view
                    // below.
                    LOG.e("plan/price parse error: " + e.message)
                }
                // The body is forwarded unchanged, so the view can parse it again with
                // PurchasePlanPage.upDataPice.
                if (isPremium) {
                    mvpView.onPremiumPiceSuccess(body)
                } else {
                    mvpView.onBasicPiceSuccess(body)
                }
            }
    }
}
