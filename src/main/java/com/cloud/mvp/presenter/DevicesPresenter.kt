/*
 * Posts the cached token, parses the reply with Gson and reports either the device list or an
 * error to the view. On success, each device's plan name is first stored in CM.mMemoryCache, so
 * other pages can look a plan up by its id.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.DevicesContract
import com.cloud.mvp.mode.CloudDeviceListBean
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson
import org.json.JSONObject

class DevicesPresenter : BaseRxLifePresenter<DevicesContract.IView>(), DevicesContract.IPresenter {

    /**
     * POST /device/cloud/list. Each plan's name is kept under "Cloud_PlanInfo" + plan id for the
     * history page.
     */
    override fun getCloudDeviceList() {
        val obj = JSONObject()
        // A missing token leaves the "token" key out of the body.
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        CloudAPIURL.cloud_deviceList_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // Network failures and empty bodies go to onError with the error's message, which
                // is null for an empty body.
                if (err != null || body == null) {
                    mvpView.onError(err?.message)
                    return@responseString
                }
                val bean = try {
                    Gson().fromJson(body, CloudDeviceListBean::class.java)
                } catch (e: Exception) {
                    // Unparseable JSON is treated like a failed reply, and onError then receives
                    // null.
                    null
                }
                if (bean == null || bean.status != 200) {
                    mvpView.onError(bean?.msg)
                    return@responseString
                }
                // A null list is walked as empty, so the view still receives the bean.
                for (device in bean.list ?: mutableListOf<CloudDeviceListBean.DeviceListBean>()) {
                    val plan = device.plan ?: continue
                    if (plan.bs_service_plan_id != null) {
                        // For example, plan id 3 named "Basic" is stored under "Cloud_PlanInfo3",
                        // the same key PurchasePresenter writes.
                        CM.mMemoryCache?.set("Cloud_PlanInfo" + plan.bs_service_plan_id, plan.plan_name)
                    }
                }
                // Called only after the cache has been filled.
                mvpView.onDeviceListSuccess(bean)
            }
    }
}
