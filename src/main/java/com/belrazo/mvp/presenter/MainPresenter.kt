/*
 * Fetches the user's device list from the server, rebuilds the shared account list and map from
 * it, then opens an MQTT connection for each device and registers all devices with the push
 * server. getDeviceList passes the parsed response to deviceListDataProcess, which runs inside a
 * blocking coroutine scope. The rebuild job is joined first, so both later coroutines read the
 * finished, sorted list. sendGetLateFw asks the server for newer firmware and tells the view only
 * while isFragStart is true; onResume sets that flag and onStop clears it.
 */
package com.belrazo.mvp.presenter

import com.base.data.APIURL
import com.base.data.CGI
import com.base.data.CM
import com.base.database.Account
import com.base.database.SelnevikManager
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.model.DeviceListResp
import com.base.utils.FGI
import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.belrazo.mvp.contract.MainContract
import com.selnevik.SystemUtility
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.TimeZone

class MainPresenter : BaseRxLifePresenter<MainContract.IView>(), MainContract.IPresenter {
    /**
     * Read in sendGetLateFw's asynchronous callback to decide whether the view may still be
     * updated.
     */
    private var isFragStart = false

    /**
     * Both collections are cleared and refilled on every device list response; the map is keyed by
     * gid.
     */
    internal var mnAcList = ArrayList<Account>()
    internal var mnAcMap = HashMap<String, Account>()

    companion object {
        private val LOG = Log.log
    }

    private fun getDeviceList(mUserEmail: String?) {
        // mUserEmail must not be null, or !! throws. If the request fails or returns no data,
        // nothing happens and the previous account collections stay in place.
        APIURL.AM_listDevice_URL(mUserEmail!!).httpGet().header().responseObject(DeviceListResp.Deserializer()) { request, _, result ->
            val (data, err) = result
            if (err == null) {
                if (null != data) {
                    deviceListDataProcess(data)
                }
            }
        }
    }

    /**
     * runBlocking holds the calling thread (here the Fuel response callback) until the rebuild job
     * and both launched coroutines finish, including every delay in the MQTT loop.
     */
    private fun deviceListDataProcess(data: DeviceListResp) = runBlocking {
        var job = launch {
            mnAcList.clear()
            mnAcMap.clear()

            // A response without the nested list throws here, after both collections have already
            // been cleared.
            for (bean in data.list?.list!!) {
                val gId = bean.deviceID

                // Devices already known locally are kept; others are added only if of a supported type
                if (SelnevikManager.getAccountManager().getAccount(gId) == null) {
                    // An unknown device of an unsupported type goes into neither collection, so it
                    // gets no MQTT connection and no push subscription.
                    if (FGI.isK1Device(gId) || FGI.isK2Device(gId) || FGI.isPt180HDevice(gId) || FGI.isPt180Device(gId) || FGI.isDB20Device(gId) || FGI.isDB30Device(gId)) {
                        var account: Account? = SelnevikManager.getAccountManager().getAccount(gId!!)
                        if (null == account) {
                            account = Account()
                            account.online = 3
                            account.gid = gId
                        }
                        if (null == account.clientId) {
                            // A random client ID is set only when none exists; for example,
                            // Math.random() = 0.1234567 gives "android_123456".
                            account.clientId = "android_" + (Math.random() * 1000000).toInt()
                        }
                        // The three server auth constants map to 0, 1 and 2; any other value
                        // leaves auth unchanged.
                        if (bean.auth == CGI.AM_AUTH_ADMIN) {
                            account.auth = 0
                        }
                        if (bean.auth == CGI.AM_AUTH_ADVANCE) {
                            account.auth = 1
                        }
                        if (bean.auth == CGI.AM_AUTH_GENERAL) {
                            account.auth = 2
                        }
                        account.productID = bean.productID
                        account.model = bean.enu_modelid
                        account.nickName = bean.deviceAlias
                        // deviceOrder must be present and numeric, or this line throws.
                        account.position = bean.deviceOrder!!.toInt()
                        account.cmdIP = bean.cmdIP
                        account.cmdDomain = bean.cmdDomain
                        account.setmPeriod(bean.period)
                        account.setmTime(bean.time)
                        account.setmDay(bean.day)
                        account.timezone = bean.timezone

                        mnAcList.add(account)
                        mnAcMap.put(gId, account)
                    }
                } else {
                    // A known account is reused as it is; none of this response's fields are
                    // copied onto it.
                    val known = SelnevikManager.getAccountManager().getAccount(gId)!!
                    mnAcList.add(known)
                    mnAcMap.put(gId!!, known)
                }
            }
            // The collections are published and sorted inside the job, before join returns, so the
            // coroutines below see the sorted order.
            SelnevikManager.getAccountManager().accountList=mnAcList
            SelnevikManager.getAccountManager().accountMap=mnAcMap
            SelnevikManager.getAccountManager().sortAccountList()
        }
        job.join()  //等待完成
        // Devices connect one at a time, 100 ms apart, so five devices add about 500 ms of delay.
        // Each account needs a non-null gid and cmdIP.
        launch {
            for (account in SelnevikManager.getAccountManager().accountList) {
                PushMsgService.onConnectMqtt(account?.gid!!, account?.cmdIP!!)
                delay(100)
            }
        }
        launch {  //通知服务器订阅消息
            // Both launches share the runBlocking thread, so this call starts once the MQTT loop
            // first suspends at delay.
            psbUserListSub(SelnevikManager.getAccountManager().accountList)
        }
    }

    //接收到设备列表后，通知服务器去订阅消息，再通过 Mqtt 去接收
    internal fun psbUserListSub(acList: ArrayList<Account>) {
        // 通知后台订阅所有设备
        val username = CM.mCache!!.getUsername()
        val udid = CGI.UUID
        // A missing token is sent as an empty string, which keeps the "token" key in the body.
        var token: String? = CM.mCache!!.getFCMToken()
        if (token == null) {
            token = ""
        }
        val appId = CGI.APP_PACKAGE_NAME
        val appVer = CGI.APP_VERSION
        val lang = CGI.getLanguage()
        val os = "android"
        val tz = TimeZone.getDefault()
        val jsonString = JSONObject()
        jsonString.put("userEmail", username)
        jsonString.put("udid", udid)
        jsonString.put("token", token)
        jsonString.put("os", os)
        jsonString.put("lang", lang)
        jsonString.put("appID", appId)
        jsonString.put("appVer", appVer)
        // Sends the device's default zone ID, such as "Europe/Berlin".
        jsonString.put("timeZone", tz.id)

        val jsonArray = JSONArray()
        val nums = acList.size
        // Builds one entry per account with its gid and nickname; an empty list sends an empty
        // devices array.
        for (i in 0 until nums) {
            val isDC = acList.get(i)!!.gid
            val alias = acList.get(i)!!.nickName
            val jsonObject = JSONObject()
            jsonObject.put("deviceID", isDC)
            jsonObject.put("deviceAlias", alias)
            jsonObject.put("pushInterval", "30") // 30s
            jsonObject.put("type", "suapp")
            jsonArray.put(jsonObject)
        }
        jsonString.put("devices", jsonArray)
        // The body is sent as UTF-8, and the response is not used.
        APIURL.PSB_setDcInfo_URL().httpPost().jsonBody(jsonString.toString(), Charsets.UTF_8).responseString { request, response, result ->
            val (data, err) = result
        }
    }

    /**
     * Asks the server to remove the push subscription for gid, which must not be null.
     */
    private fun sendPsbUserRemoveSub(gid: String?) {
        APIURL.AM_psbRemoveSub(gid!!).httpGet().responseString { request, response, result ->
            val (data, err) = result
            val statusCode = response.statusCode.toString()
            if (null == err) {
                if (statusCode.equals("200")) {

                }
            }
        }
    }

    override fun sendGetLateFw(version: String) {
        // Throws if the cache or its DB30 gid is null.
        val gid = CM.mCache?.dB30Gid!!
        APIURL.AM_getNewfwInfo(gid, version).httpGet().responseString { request, response, result ->
            val (data, err) = result
            if (err == null) {
                val jAgent = try {
                    // mcuFW holds JSON text that is parsed a second time. If either level is
                    // malformed, the callback returns without telling the view.
                    val jRoot = JSONObject(data)
                    val mcu_fw = jRoot.getString("mcuFW")
                    JSONObject(mcu_fw)
                } catch (e: JSONException) {
                    return@responseString
                }
                var fwVersion: String? = null
                var fwURL: String? = null
                // Only the fwVer and url values are kept from the firmware object.
                for (key in jAgent.keys()) {
                    var key = key.toString()
                    when (key) {
                        "fwVer" -> {
                            fwVersion = jAgent.getString(key)
                        }
                        "summary" -> {
                            jAgent.getString(key)
                        }
                        "forceUpdate" -> {
                            jAgent.getString(key)
                        }
                        "url" -> {
                            fwURL = jAgent.getString(key)
                        }
                    }
                }
                // The view is told only when both the version and the download URL were found.
                if (fwVersion != null && null != fwURL) {
                    // The response arrives asynchronously, so the view is notified only between
                    // onResume and onStop, and only when the current version is strictly older
                    // than fwVer.
                    if (isFragStart && SystemUtility.compareVersion(version, fwVersion) < 0) {
                        mvpView.onLateFwSuccess(fwVersion, fwURL)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // From now on, firmware responses may reach the view.
        isFragStart = true
    }

    override fun onStop() {
        super.onStop()
        // Firmware responses that arrive after this point are dropped.
        isFragStart = false
    }

}
