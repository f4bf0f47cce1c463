package com.login.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.mvpbase.common.BaseRxLifePresenter
import com.belrazo.mvp.mode.HistoryCloudBean
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.login.mvp.contract.HomeContract
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class HomePresenter : BaseRxLifePresenter<HomeContract.IView>(), HomeContract.IPresenter {

    override fun sendGetHistroy(cursor: Long, start: Long, end: Long, gid: String?, isCheckTime: Boolean) {
        val param = JSONObject()
        param.put("token", CM.mMemoryCache?.get("Cloud_token"))
        param.put("cursor", cursor)
        param.put("size", 10)
        param.put("sortName", "id")
        param.put("sortOrder", "desc")
        if (isCheckTime) {
            val range = JSONObject()
            range.put("key", "timeStamp")
            range.put("begin", start)
            range.put("end", end)
            param.put("range", range)
        }
        val values = JSONObject()
        values.put("device_id", gid)
        param.put("values", values)
        APIURL.Cloud_alermEventList_URL.httpPost().jsonBody(param.toString(), Charsets.UTF_8).responseObject(HistoryCloudBean.Deserializer()) { _, _, result ->
            val (data, err) = result
            if (err == null) {
                mvpView.onListSuccess(data)
            } else {
                mvpView.onError(err.message)
            }
        }
    }

    override fun delCloudAlarm(alarmIds: ArrayList<Int>) {
        val param = JSONObject()
        param.put("token", CM.mMemoryCache?.get("Cloud_token"))
        val ids = JSONArray()
        for (id in alarmIds) {
            ids.put(id)
        }
        param.put("alarm_ids", ids)
        APIURL.Cloud_alermDel_URL.httpPost().jsonBody(param.toString(), Charsets.UTF_8).responseString { _, _, result ->
            val (_, err) = result
            if (err == null) {
                mvpView.onDelAlarmSuccess()
            } else {
                mvpView.onError(err.message)
            }
        }
    }
}
