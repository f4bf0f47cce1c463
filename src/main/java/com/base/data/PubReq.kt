/*
 * Calls the account server over HTTP with Fuel to log in, list devices, get a cloud token and
 * download the user's photo. startLogin stores the returned token and then calls getDeviceList.
 * The device reply goes through DeviceListDataProcess, which rebuilds the account manager's list
 * and starts an MQTT login for each device. Results go to the caller through onGetDevicesCallBack,
 * or to other screens through EventBus events and the CM caches. Every device-list call overwrites
 * mnAcList and mnAcMap and replaces the account manager's list.
 */
package com.base.data

import android.graphics.Bitmap
import android.util.Base64
import com.base.database.Account
import com.base.database.SelnevikManager
import com.base.event.CloudTokenEvent
import com.base.event.ViewShareUpdateHeadIconEvent
import com.base.mqttServer.StartLogin
import com.base.mvpbase.contract.onGetDevicesCallBack
import com.base.mvpbase.model.CloudTokenResp
import com.base.mvpbase.model.DeviceListResp
import com.base.mvpbase.model.UserInfoResp
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.login.mvpBase.mode.LoginResp
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object PubReq {

    private val LOG = Log.log

    /**
     * Scratch state for DeviceListDataProcess: the list and the map keyed by gid are cleared and
     * refilled on each processed device reply.
     */
    private val mnAcList = arrayListOf<Account>()
    private val mnAcMap = HashMap<String, Account>()

    @Throws(UnsupportedEncodingException::class)
    fun startLogin(mUserEmail: String?, mUserPwd: String?, onCallBack: onGetDevicesCallBack) {
        // The password is URL-encoded because it travels in the "dcsn" request header, not in the
        // body.
        val pswEncode = URLEncoder.encode(mUserPwd, "UTF-8")
        APIURL.AM_userLogin_URL(mUserEmail!!).httpGet().header(mapOf("dcsn" to pswEncode)).responseObject(LoginResp.Deserializer()) { req, res, result ->
            val (resp, error) = result
            error?.let {
                // A transport or HTTP failure reports only the numeric status code, so the
                // callback cannot tell it apart from a server status string.
                val mErrorCode = it.response.statusCode.toString()
                onCallBack.onFail(mErrorCode)
            }
            if (error == null) {
                // A blank or missing status counts as success, so a reply without a status still
                // stores the token and goes on to the device list.
                if (!resp?.status.isNullOrBlank() && resp?.status != "200") {
                    onCallBack.onFail(resp?.status)
                } else {
                    // The token is stored before getDeviceList runs, and CGI.AM_PRVT is set here
                    // too.
                    CM.mCache!!.setAMToken(FGI.setHttpUrlValue(resp?.token!!))
                    CGI.AM_PRVT = resp.prvt
                    getDeviceList(mUserEmail, onCallBack)
                }
            }
        }
    }

    fun getDeviceList(mUserEmail: String?, onCallBack: onGetDevicesCallBack) {
        APIURL.AM_listDevice_URL(mUserEmail!!).httpGet().header().responseObject(DeviceListResp.Deserializer()) { req, res, result ->
            val (resp, error) = result
            error?.let {
                val mErrorCode = it.response.statusCode.toString()
                onCallBack.onFail(mErrorCode)
            }
            if (error == null) {
                resp?.let {
                    DeviceListDataProcess(mUserEmail, it, true)
                }
                // onSuccess fires with an empty string even when no reply object was parsed, after
                // the accounts and MQTT logins are set up.
                onCallBack.onSuccess("")
            }
        }
    }

    fun getDevices(mUserEmail: String?, onCallBack: onGetDevicesCallBack) {
        // Unlike getDeviceList, this hands the raw body to the caller and does not touch the
        // account list.
        APIURL.AM_listDevice_URL(mUserEmail!!).httpGet().header().responseString { req, res, result ->
            val (resp, error) = result
            if (error == null) {
                onCallBack.onSuccess(resp ?: "")
            } else {
                onCallBack.onFail(error.response.statusCode.toString())
            }
        }
    }

    /**
     * Variant without a callback: errors are only logged, and the photo fetch is skipped because
     * it passes false.
     */
    fun getDeviceList(mUserEmail: String?) {
        APIURL.AM_listDevice_URL(mUserEmail!!).httpGet().header().responseObject(DeviceListResp.Deserializer()) { req, res, result ->
            val (resp, error) = result
            error?.let {
                LOG.e("error===" + it.toString())
            }
            if (error == null) {
                resp?.let {
                    DeviceListDataProcess(mUserEmail, it, false)
                }
            }
        }
    }

    fun sendCloudLogin(mUserEmail: String?, mUserPwd: String?) {
        // The email and password are sent as form parameters of a POST, not as a header.
        APIURL.Cloud_login_URL.httpPost(listOf("email" to mUserEmail, "password" to mUserPwd)).responseObject(CloudTokenResp.Deserializer()) { req, resp, result ->
            val (res, error) = result
            // Failures are ignored, and "Cloud_token" keeps its old value unless a response is
            // parsed.
            res?.let {
                CM.mMemoryCache?.set("Cloud_token", FGI.setHttpUrlValue(it.tocken))
                EventBusFactory.postEvent(CloudTokenEvent())
            }
        }
    }

    /**
     * Runs only from DeviceListDataProcess after the callback login flow, and it posts no event,
     * so screens read the path from the cache.
     */
    private fun sendGetUserPhoto(mUserEmail: String?) {
        APIURL.AM_getUserPhoto_URL(mUserEmail!!).httpGet().header().responseObject(UserInfoResp.Deserializer()) { req, resp, result ->
            val (mResp, error) = result
            mResp?.let {
                val base64Str = it.user?.userPhoto ?: return@responseObject
                // The file is named after the email, so a second download for the same user
                // overwrites the first.
                val filePath = FGI.SD_SAVE_PATH + File.separator + mUserEmail + ".jpg"
                // The photo arrives as Base64 text. If FGI.Bytes2Bimap returns null, nothing is
                // written and the cached path is left unchanged.
                val bytes = Base64.decode(base64Str, Base64.DEFAULT)
                val img = FGI.Bytes2Bimap(bytes)

                img?.let {
                    //保存Bit
                    val mImageFile = File(filePath)
                    // JPEG quality 100 re-encodes the bitmap. use closes the stream even if
                    // compress throws.
                    FileOutputStream(mImageFile).use { outputStream ->
                        it.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream.flush()
                    }

                    //保存路径
                    CM.mCache?.setAccountImageURI(mUserEmail, filePath)
                }
            }
        }
    }

    fun sendShareGetUserPhoto(userEmail: String?) {
        APIURL.AM_getUserPhoto_URL(userEmail!!).httpGet().header().responseObject(UserInfoResp.Deserializer()) { req, res, result ->
            val (resp, error) = result
            if (error == null) {
                // Same save as sendGetUserPhoto, but it runs only when there is no error.
                val base64Str = resp?.user?.userPhoto ?: return@responseObject
                val bytes = Base64.decode(base64Str, Base64.DEFAULT)
                val img = FGI.Bytes2Bimap(bytes)
                img?.let {
                    //保存Bit
                    val filePath = FGI.SD_SAVE_PATH + File.separator + userEmail + ".jpg"
                    val mImageFile = File(filePath)
                    FileOutputStream(mImageFile).use { outputStream ->
                        it.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream.flush()
                    }

                    //存URI
                    CM.mCache?.setAccountImageURI(userEmail, filePath)

                    // The event is posted only after the file and its cached path are written, so
                    // listeners can load the new image.
                    EventBusFactory.postEvent(ViewShareUpdateHeadIconEvent())
                }
            }
        }
    }

    /**
     * Rebuilds the account list from the reply (supported device kinds only, keeping the client id
     * and online state of known devices), connects each device over MQTT and, when
     * isGetUserFlags, fetches the user's photo.
     */
    private fun DeviceListDataProcess(mUserEmail: String?, data: DeviceListResp, isGetUserFlags: Boolean) {
        val acMger = SelnevikManager.getAccountManager()
        // Clearing first means a reply with no supported devices leaves the account manager empty.
        mnAcList.clear()
        mnAcMap.clear()
        // A missing list is treated as empty, and any ID that none of the six FGI checks accepts
        // is dropped.
        for (bean in data.list?.list ?: emptyList()) {
            val gId = bean.deviceID
            if (!(FGI.isK1Device(gId) || FGI.isK2Device(gId) || FGI.isPt180HDevice(gId) || FGI.isPt180Device(gId) || FGI.isDB20Device(gId) || FGI.isDB30Device(gId))) {
                continue
            }
            // Existing accounts keep their clientId and online state. New ones start with online
            // 3.
            var account: Account? = acMger.getAccount(gId)
            if (null == account) {
                account = Account()
                account.online = 3
                account.gid = gId
            }
            if (null == account.clientId) {
                // The clientId is made once per account, for example Math.random() 0.4567891 gives
                // 456789 and the ID "android_456789".
                account.clientId = "android_" + (Math.random() * 1000000).toInt()
            }
            // Admin maps to 0, advance to 1 and general to 2. Any other value leaves the account's
            // auth as it was.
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
            // An empty or missing deviceOrder becomes position 0, and sortAccountList runs below.
            account.position = if (bean.deviceOrder.isNullOrEmpty()) 0 else bean.deviceOrder!!.toInt()
            account.cmdIP = bean.cmdIP
            account.cmdDomain = bean.cmdDomain
            account.setmPeriod(bean.period)
            account.setmTime(bean.time)
            account.setmDay(bean.day)
            account.timezone = bean.timezone
            mnAcList.add(account)
            mnAcMap.put(gId!!, account)
        }
        // The manager's list is replaced rather than merged, and it is sorted before the MQTT
        // logins start, so the logins follow the sorted order.
        acMger.clearAccountList()
        for (account in mnAcList) {
            acMger.addAccount(account)
        }
        acMger.sortAccountList()
        for (account in acMger.accountList) {
            StartLogin.getInstance().onStartLogin(account)
        }
        // Only the callback path through startLogin and getDeviceList passes true here.
        if (isGetUserFlags) {
            sendGetUserPhoto(mUserEmail)
        }
    }
}
