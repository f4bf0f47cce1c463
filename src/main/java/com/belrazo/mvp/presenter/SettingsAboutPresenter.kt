package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.event.SendMessage
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.belrazo.mvp.contract.SettingsAboutContract
import com.selnevik.SystemUtility
import org.json.JSONObject

class SettingsAboutPresenter : BaseRxLifePresenter<SettingsAboutContract.IView>(), SettingsAboutContract.IPresenter {
    private var isFragStart = false

    companion object {
        private val LOG = Log.log
    }

    /**
     * Same request as MainPresenter.sendGetLateFw. When no newer firmware is offered, the view gets
     * (null, null) so it can disable the update row.
     */
    override fun sendGetLateFw(version: String) {
        val gid = CM.mCache?.dB30Gid ?: return
        APIURL.AM_getNewfwInfo(gid, version).httpGet().responseString { request, response, result ->
            val (data, err) = result
            if (err == null) {
                var fwVersion: String? = null
                var fwURL: String? = null
                try {
                    // mcuFW holds JSON encoded as a string, so it is parsed a second time.
                    val jAgent = JSONObject(JSONObject(data).getString("mcuFW"))
                    fwVersion = jAgent.optString("fwVer", null)
                    fwURL = jAgent.optString("url", null)
                } catch (e: Exception) {
                    LOG.e("fwInfo parse error: " + e.message)
                }
                if (isFragStart) {
                    if (fwVersion != null && fwURL != null && SystemUtility.compareVersion(version, fwVersion) <= -1) {
                        mvpView.onLateFwSuccess(fwVersion, fwURL)
                    } else {
                        mvpView.onLateFwSuccess(null, null)
                    }
                }
            }
        }
    }

    override fun sendDeviceReset() {
        val data = JSONObject()
        data.put("action", "device_reset")
        sendDeviceMessage(data)
    }

    /**
     * The device answers with a "timezone_set" reply that PushMsgService turns into a
     * TimeSynchronizeEvent.
     */
    override fun sendSetTimezone(timeZoneId: String) {
        val data = JSONObject()
        data.put("action", "timezone_set")
        data.put("timezone", timeZoneId)
        sendDeviceMessage(data)
    }

    /**
     * Wraps the request as {"message":{"subject":"video","request":{...}}} and posts it to the
     * current WDB80 over MQTT.
     */
    private fun sendDeviceMessage(request: JSONObject) {
        val gid = CM.mCache?.dB30Gid
        if (gid.isNullOrEmpty()) {
            return
        }
        val message = JSONObject()
        message.put("subject", "video")
        message.put("request", request)
        val json = JSONObject()
        json.put("message", message)
        EventBusFactory.getInstance().postDelayed(SendMessage(gid, json.toString()), 100L)
    }

    override fun onResume() {
        super.onResume()
        isFragStart = true
    }

    override fun onStop() {
        super.onStop()
        isFragStart = false
    }
}
