/*
 * Builds the flowPageList query from paging, an optional time range and an optional bookmark
 * filter, and passes a parsed page to the view. It also deletes events by id. Both requests only
 * log their failures, so the view hears nothing when a request fails.
 */
package com.cloud.mvp.presenter

import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.Log
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.HistoryContract
import com.cloud.mvp.mode.HistoryBean
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class HistoryPresenter : BaseRxLifePresenter<HistoryContract.IView>(), HistoryContract.IPresenter {

    companion object {
        private val LOG = Log.log
    }

    /**
     * POST /alerm/flowPageList. The bookmark tab asks only for bookmarked events.
     */
    override fun sendGetHistroy(cursor: Long, start: Long, end: Long, deviceId: String, isCheckTime: Boolean, isBookMark: Boolean) {
        val msg = JSONObject()
        msg.put("token", CM.mMemoryCache?.get("Cloud_token"))
        msg.put("cursor", cursor)
        // Pages hold 10 events, newest id first, and cursor moves through them.
        msg.put("size", 10)
        msg.put("sortName", "id")
        msg.put("sortOrder", "desc")
        // Without isCheckTime, no range is sent and start and end are ignored.
        if (isCheckTime) {
            val range = JSONObject()
            range.put("key", "timeStamp")
            // start and end are compared with the events' timeStamp, which is in seconds.
            range.put("begin", start)
            range.put("end", end)
            msg.put("range", range)
        }
        val values = JSONObject()
        values.put("device_id", deviceId)
        // The all-events tab sends only device_id.
        if (isBookMark) {
            values.put("isBookmark", 1)
        }
        msg.put("values", values)
        CloudAPIURL.cloud_alermFlowPageList_URL.httpPost()
            .jsonBody(msg.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // The view is not told of network errors.
                if (err != null || body == null) {
                    LOG.e("flowPageList error: " + err?.message)
                    return@responseString
                }
                try {
                    val bean = Gson().fromJson(body, HistoryBean::class.java)
                    // A reply with any status other than 200 is dropped silently.
                    if (bean != null && bean.status == 200) {
                        if (bean.list == null) {
                            // The view always receives a non-null list, empty when the page has no
                            // events.
                            bean.list = ArrayList()
                        }
                        // isBookMark is passed back so the view knows which tab the page belongs
                        // to.
                        mvpView.onFlowPageSuccess(isBookMark, bean)
                    }
                } catch (e: Exception) {
                    LOG.e("flowPageList parse error: " + e.message)
                }
            }
    }

    /**
     * POST /alerm/del with the ids of the events to remove.
     */
    override fun delCloudAlarm(alarmIds: ArrayList<Int>) {
        val obj = JSONObject()
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        val array = JSONArray()
        // For example, ids 12 and 15 are sent as "alarm_ids":[12,15].
        for (id in alarmIds) {
            array.put(id)
        }
        obj.put("alarm_ids", array)
        CloudAPIURL.cloud_alermDel_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // Success means a non-null body with status 200; anything else is only logged.
                if (err == null && body != null && JSONObject(body).optInt("status") == 200) {
                    mvpView.onDelAlarmSuccess()
                } else {
                    LOG.e("alerm/del failed: " + (err?.message ?: body))
                }
            }
    }
}
