package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CM
import com.base.event.MediaMsgEvent
import com.base.event.SendMessage
import com.base.event.ViewUpdatePageEvent
import com.base.jninative.NativeAgent
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.belrazo.mvp.contract.ApWiFiContract
import com.belrazo.mvp.mode.APWiFiBean
import com.github.kittinunf.fuel.httpGet
import com.google.gson.Gson
import org.json.JSONObject
import java.util.TimeZone

class ApWiFiPresenter : BaseRxLifePresenter<ApWiFiContract.IView>(), ApWiFiContract.IPresenter {

    /**
     * The key the doorbell returned to passwd_fetch; it is sent along with the admin auth when the
     * device is added.
     */
    private var passwdKey: String? = null

    companion object {
        private val LOG = Log.log
    }

    /**
     * Registers the doorbell on the user's account (GET uac addDevice). Any 2xx answer counts as
     * added.
     */
    override fun addDevice(email: String?, gid: String?, isAdd: Boolean) {
        if (email.isNullOrEmpty() || gid.isNullOrEmpty()) {
            mvpView.onError(isAdd)
            return
        }
        val tzId = TimeZone.getDefault().id.replace("/", "-")
        val key = passwdKey
        val auth = if (key.isNullOrEmpty()) "admin" else "admin:" + key.replace("/", "_")
        APIURL.AM_addDevice_URL(email, gid, tzId, auth, "", "", "").httpGet().responseString { request, response, result ->
            val (data, err) = result
            if (err == null && response.statusCode in 200..299) {
                mvpView.onSuccess(true)
            } else {
                LOG.e("addDevice failed: " + response.statusCode)
                mvpView.onError(isAdd)
            }
        }
    }

    /** server_set still to hand to the doorbell over the broker once it is online there. */
    private var pendingServerSet: String? = null

    /**
     * Tells the doorbell which server to register with (server_set): over the LAN link the quick
     * setup opens, and, since the AP list flow opens none, over the broker once the doorbell is
     * online there.
     */
    override fun setResetAddress(addr: String) {
        val request = JSONObject()
        request.put("action", "server_set")
        request.put("addr", addr)
        val subjoin = JSONObject()
        subjoin.put("request", request)
        subjoin.put("subject", "video")
        val msg = JSONObject()
        msg.put("message", subjoin)
        val body = msg.toString()
        NativeAgent.getInstance().sendTcpMsg(body, body.length)
        pendingServerSet = body
        if (!EventBusFactory.getInstance().isRegistered(this)) EventBusFactory.getInstance().register(this)
    }

    fun onEventMainThread(e: ViewUpdatePageEvent) {
        val body = pendingServerSet ?: return
        val gid = CM.mCache?.dB30Gid
        if (e.account.gid == gid && e.account.online == 1) {
            pendingServerSet = null
            EventBusFactory.getInstance().unregister(this)
            EventBusFactory.getInstance().post(SendMessage(gid, body))
        }
    }

    /**
     * Sorts the doorbell's AP replies: a wifi_config ack (a FAIL one goes to onError), the
     * scanned network list (which also names the device), or the password key for passwd_fetch.
     */
    override fun onAnalysisMsg(e: MediaMsgEvent) {
        val msg = e.msg
        if (msg.isEmpty()) {
            return
        }
        try {
            if (msg.contains("wifi_config")) {
                if (msg.contains("FAIL")) mvpView.onError(false) else mvpView.containWiFiConfig()
            } else if (msg.contains("scan_result_array")) {
                val response = parseResponse(msg) ?: return
                val deviceId = response.device_id
                if (!deviceId.isNullOrEmpty()) {
                    CM.mCache?.setDB30Gid(deviceId)
                }
                val list = response.scan_result_array ?: mutableListOf()
                mvpView.returnWifiBeanList(list)
                mvpView.sendHanlder()
            } else if (msg.contains("passwd")) {
                val response = parseResponse(msg) ?: return
                passwdKey = response.passwd
                mvpView.onPasswordSuccess(response.device_id, response.passwd)
            }
        } catch (ex: Exception) {
            LOG.e("onAnalysisMsg: " + ex.message)
        }
    }

    /**
     * Reads message.response. Either level may arrive as a JSON string holding the object.
     */
    private fun parseResponse(msg: String): APWiFiBean.MessageBean.ResponseBean? {
        val root = JSONObject(msg)
        val message = asObject(root.opt("message")) ?: return null
        val response = asObject(message.opt("response")) ?: return null
        return Gson().fromJson(response.toString(), APWiFiBean.MessageBean.ResponseBean::class.java)
    }

    private fun asObject(value: Any?): JSONObject? {
        return when (value) {
            is JSONObject -> value
            is String -> JSONObject(value)
            else -> null
        }
    }
}
