/*
 * Builds the endpoint URLs the app uses for its account, device, push, firmware and cloud
 * services, each as a string joined from a host prefix, shared values in CGI and the caller's
 * arguments. initApiAmUrl picks the reach host, stores the local IP, app version and UUID in CGI
 * and writes AM_userReg_URL; in this file CGI.UUID and CGI.APP_VERSION are set only there, and
 * several later builders read them. Most AM_ builders start from CGI.UAC_IP, add customer ID,
 * package name and arguments separated by slashes, and end with a token and a Unix time in
 * seconds. Only the alias in AM_Share_SetShareUserName_URL is percent-encoded, so any other
 * argument holding a slash changes how many path segments the server sees.
 */
package com.base.data

import android.content.Context
import android.net.Uri
import android.os.Build

import com.base.utils.FGI
import com.base.utils.FakeX509TrustManager
import com.base.utils.Log

/**
 * A singleton whose only mutable state is AM_userReg_URL; every other member returns a fresh
 * string built from CGI at the moment of the call.
 */
object APIURL {
    /**
     * The cloud URLs are fixed literals that do not depend on any CGI host, so changing UAC_IP or
     * the reach IP leaves them untouched.
     */
    val Cloud_login_URL = "https://dc18.cloud.example/login"
    /**
     * Keeps its initial literal until initApiAmUrl runs; it is a var because each call of that
     * method rewrites it with a new timestamp.
     */
    var AM_userReg_URL = "https:://xxx"
    val Cloud_alermEventList_URL = "https://dc18.cloud.example/alerm/event/list"
    val Cloud_alermDel_URL = "https://dc18.cloud.example/alerm/del"
    val Cloud_alermSetInfo_URL = "https://dc18.cloud.example/alerm/set/info"

    private val LOG = Log.log


    /**
     * Must run with a Context before AM_userReg_URL is read, because that URL is built only here.
     */
    fun initApiAmUrl(cxt: Context) {

        // mCache may be null, in which case the safe call yields null and it is handled like a
        // blank cache.
        val cachedIP = CM.mCache?.amReachNewIP
        var nIP = if (cachedIP.isNullOrBlank()) {
            CGI.getReachIp()
        } else {
            // the cached address is only kept while REACH_IP is an https address
            if (CGI.REACH_IP!!.contains("https://")) {
                cachedIP
            } else {
                CGI.REACH_IP
            }
        }
        // These three CGI fields are set before the URL is built because it embeds UUID and
        // LOCAL_IP; the app version is stored for the login builder.
        CGI.LOCAL_IP = FGI.GetHostIp(cxt)
        CGI.APP_VERSION = FGI.getAppVersion(cxt)
        CGI.UUID = FGI.getMyUUID(cxt)
        // Milliseconds divided by 1000 give whole seconds, e.g. 1700000000123 becomes 1700000000.
        val time = System.currentTimeMillis() / 1000
        AM_userReg_URL = nIP +"/uib/GET/userReg/"+ CGI.AM_DCID_CUSTOMERID+"/"+ CGI.AM_PACKAGE_NAME+"/android/"+CGI.UUID+"/"+ CGI.LOCAL_IP+"/"+time


    }

    /**
     * http[s]://<IP or domain>:<PORT>/uac/SET/userLogin/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:androidUserPWD/:version/:android_id/:token/:timestamp/:type/:lang/:appName
     */
    fun AM_userLogin_URL(mUserEmail: String): String {
        FakeX509TrustManager.allowAllSSL()
        // The timestamp is fixed when the string is built, so a URL built now and sent later
        // carries the older time.
        val time = System.currentTimeMillis() / 1000

        // Login signs with CGI.LOGIN_TOKEN rather than UAC_TOKEN and ends with type, language and
        // app name in that order.
        return CGI.UAC_IP + "/uac/SET/userLogin/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                mUserEmail + "//" +
                CGI.APP_VERSION + "/" +
                CGI.UUID + "/" +
                CGI.LOGIN_TOKEN + "/" +
                time + "/" +
                CGI.APP_TYPE+ "/" +
                CGI.getLanguage() +"/" +
                CGI.APP_NAME


    }

    /**
     * http[s]://<ip或domain>:<port>/uac/GET/listDevice/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:token/:timestamp
     */
    fun AM_listDevice_URL(email: String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Uses CGI.UAC_TOKEN, so it yields a usable token segment only once that field has been
        // filled.
        return CGI.UAC_IP + "/uac/GET/listDevice/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                CGI.UAC_TOKEN + "/" +
                time
    }

    /**
     * http://ip:port/psb/setDcInfo/
     */
    fun PSB_setDcInfo_URL(): String {
        FakeX509TrustManager.allowAllSSL()
        // A fixed path with no timestamp or token; whatever the server needs must travel in the
        // request the caller sends.
        return CGI.PSB_IP + "/psb/setDcInfo/"
    }

    /**
     * http[s]://<ip或domain>:<port>/uac/GET/getUserPhoto/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:devID/:token/:timestamp
     */
    fun AM_getUserPhoto_URL(email: String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The devID segment is always the literal "admin", whatever the caller passes.
        return CGI.UAC_IP + "/uac/GET/getUserPhoto/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                "admin" + "/" +
                CGI.UAC_TOKEN + "/" +
                time
    }

    /**
     * http[s]://<ip或domain>:<port>/uac/GET/getUserInfo/:dcid_customerID/:AM_PACKAGE_NAME/ :user_email/:devID/:token/:timestamp
     */
    fun AM_getUserInfo_URL(email: String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Same segment layout as AM_getUserPhoto_URL, differing only in what fills the devID slot.
        return CGI.UAC_IP + "/uac/GET/getUserInfo/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                "" + "/" +
                CGI.UAC_TOKEN + "/" +
                time
    }

    /**
     * http[s]://<ip或domain>:<port>/uac/setPrivacy/:user_email/:apn/:token
     */
    fun AM_setPrivacy_URL(email: String): String {
        FakeX509TrustManager.allowAllSSL()
        // Has no customer ID or timestamp; the apn slot is filled with CGI.APP_NAME.
        return CGI.UAC_IP + "/uac/setPrivacy/" +
                email + "/" +
                CGI.APP_NAME + "/" +
                CGI.UAC_TOKEN
    }

    /**
     * http[s]://<IP or domain>:<PORT>/uac/SET/uResendAct/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:token/:timestamp/:type/:lang
     */
    fun AM_sendResendAct_URL(email: String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Shares its layout with the resetPw builder below, using LOGIN_TOKEN and ending with type
        // then language.
        return CGI.UAC_IP + "/uac/SET/uResendAct/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                CGI.LOGIN_TOKEN + "/" +
                time + "/" +
                CGI.APP_TYPE + "/" +
                CGI.getLanguage()
    }

    /*      reset       */
    /**
     *      忘記密碼
     * http[s]://<IP or domain>:<PORT>/uac/SET/resetPw/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:token/:timestamp/:type/:lang
     */
    fun AM_sendResetPw_URL(email: String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Identical in shape to the uResendAct URL; only the action segment differs.
        return CGI.UAC_IP + "/uac/SET/resetPw/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                CGI.LOGIN_TOKEN + "/" +
                time + "/" +
                CGI.APP_TYPE + "/" +
                CGI.getLanguage()
    }


    /*      Creat account       */
    /**
     * http[s]://<IP or domain>:<PORT>/uac/SET/uCreateAcc/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:user_ip/:AgreementFlag/:token/:timestamp
     */
    fun AM_sendCreateAcc_URL(email: String,code:String,cxt:Context): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The IP is read again from the Context here rather than taken from CGI.LOCAL_IP, so it
        // reflects the address at call time.
        val IP = FGI.GetHostIp(cxt)

        return CGI.UAC_IP + "/uac/SET/uCreateAcc/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                IP + "/" +
                code + "/" +       /**此参数为：1表示勾选服务条款，表示客户已经同意服务条款，其他值或无此参数表示客户未同意服务条款 */
                CGI.LOGIN_TOKEN + "/" +
                time
    }


    /**
     * http://<IP or domain>:<PORT>/uac/SET/checkVerifyCode/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:VERIFY_CODE/:token/:timestamp
     */
    fun AM_sendCheckVerifyCode_URL(email: String,code:String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The code the user typed sits right after the email, and the URL is signed with
        // LOGIN_TOKEN.
        return CGI.UAC_IP + "/uac/SET/checkVerifyCode/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                code + "/" +
                CGI.LOGIN_TOKEN + "/" +
                time

    }


    /**
     * http[s]://<IP or domain>:<PORT>/uac/SET/setPw/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:new_pw/:token/:timestamp
     */
    fun AM_sendSetPassword_URL(email: String,pwd:String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The password goes into the path as given, so characters such as "/" or "?" in it change
        // how the URL is split.
        return (CGI.UAC_IP + "/uac/SET/setPw/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                pwd + "/" +
                CGI.LOGIN_TOKEN + "/" +
                time
                )

    }

    /**
     * http[s]://<ip或domain>:<port>/uac/userStatusInfo/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/alias/phone/note/company/department/version/lang/meta/FBToken/accesstoken
     */
    fun AM_sendUserStatusInfo_URL(email: String,pwd:String,userName:String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Device fields come from android.os.Build: the SDK string for the version slot and MODEL
        // for the meta slot; the phone and note slots are fixed literals.
        return CGI.UAC_IP + "/uac/SET/userStatusInfo/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "//" +
                userName + "/" +
                "1234567890" + "/" +
                "a123456" + "/" +
                "android" + "/" +
                Build.VERSION.SDK + "/" +
                CGI.getLanguage() + "/" +
                Build.MODEL + "/" +
                null + "/" +
                CGI.LOGIN_TOKEN + "/" +
                time


    }




    /**
     * http[s]://<ip或domain>:<port>/uac/userStatusInfo/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/alias/phone/note/company/department/version/lang/meta/FBToken/accesstoken
     */
    fun AM_setUserPhoto_URL(email: String,pwd:String,userName:String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Same layout as AM_sendUserStatusInfo_URL, except that "note" replaces Build.MODEL and
        // UAC_TOKEN replaces LOGIN_TOKEN.
        return CGI.UAC_IP + "/uac/SET/userStatusInfo/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "//" +
                userName + "/" +
                "1234567890" + "/" +
                "a123456" + "/" +
                "android"+ "/" +
                Build.VERSION.SDK + "/" +
                CGI.getLanguage() + "/" +
                "note" + "/" +
                null + "/" +
                CGI.UAC_TOKEN + "/" +
                time


    }


    /**
     * http[s]://<IP or domain>:<PORT>/uac/SET/logout/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:user_ip/:token/:timestamp
     */
    fun AM_userLogOut_URL(email: String,pwd:String,cxt:Context): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // As in account creation, the device IP is read fresh from the Context for each call.
        val IP = FGI.GetHostIp(cxt)
        return CGI.UAC_IP + "/uac/SET/logout/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                IP + "/" +
                CGI.LOGIN_TOKEN + "/" +
                time
    }


    /**
     * http[s]://<IP or domain>:<PORT>/psb/getPsbInfo/:AM_PACKAGE_NAME/:deviceOS/:user_email/:deviceID/:token/:timestamp
     */
    fun AM_sendPsbInfo_URL(email: String,deviceID:String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Uses the PSB path under the UAC host, with no customer ID and the fixed deviceOS
        // "android".
        return CGI.UAC_IP + "/psb/getPsbInfo/" +
                CGI.AM_PACKAGE_NAME + "/" +
                "android" + "/" +
                email + "/" +
                deviceID + "/" +
                CGI.UAC_TOKEN + "/" +
                time
    }


    /**
     * http[s]://<IP or domain>:<PORT>/uac/lostcode
     */
    fun AM_getLostPhoneCode_URL(): String {
        FakeX509TrustManager.allowAllSSL()
        // Returns a bare path; the caller supplies everything else in the request.
        return CGI.UAC_IP + "/uac/lostcode"
    }

    /**
     * http[s]://<IP or domain>:<PORT>/uac/lostphone
     */
    fun AM_sendLostPhone_URL(): String {
        FakeX509TrustManager.allowAllSSL()
        // A bare path like the lost-code URL above.
        return CGI.UAC_IP + "/uac/lostphone"
    }


    /**
        userStatusInfo
     */
    fun AM_setUserName_URL(email: String,pwd:String,userName:String): String {
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // The same segments as AM_setUserPhoto_URL, but signed with LOGIN_TOKEN instead of
        // UAC_TOKEN.
        return CGI.UAC_IP + "/uac/SET/userStatusInfo/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "//" +
                userName + "/" +
                "1234567890" + "/" +
                "a123456" + "/" +
                "android"+ "/" +
                Build.VERSION.SDK + "/" +
                CGI.getLanguage() + "/" +
                "note" + "/" +
                null + "/" +
                CGI.LOGIN_TOKEN + "/" +
                time


    }

    /**
     * http[s]://<IP or domain>:<PORT>/uac/changePw/
     */
    fun AM_sendChangePassword_URL(): String {
        FakeX509TrustManager.allowAllSSL()
        return CGI.UAC_IP + "/uac/changePw/"
    }

    /*
        Feed back
     */
    fun AM_sendFeedBack_URL(): String {
        val cachedIP = CM.mCache?.amReachNewIP
        // A null cache or blank value falls back to CGI.getReachIp().
        val nIP = if (cachedIP.isNullOrBlank()) CGI.getReachIp() else cachedIP
        FakeX509TrustManager.allowAllSSL()
        return   nIP + "/uac/feedback"
    }

    fun AM_deleteAccount_URL(email: String,pwd:String):String{
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Account deletion uses UAC_TOKEN and ends with type and language like the login URL.
        return  CGI.UAC_IP+"/uac/SET/delAcc/"+
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "//" +
                CGI.UAC_TOKEN + "/" +
                time + "/" +
                CGI.APP_TYPE+ "/" +
                CGI.getLanguage()




    }

    /**
     *  http[s]://<IP or domain>:<PORT>/uac/SET/addDevice/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:gonkManufacturerID/:UUID/:decodeBase64AES/:date/:time/:week/:timeZoneID/:token/:timestamp
     */
    fun AM_addDevice_URL(email: String,gid:String,TimeZoneId:String,auth:String,date:String,Time:String,week:String): String {
        FakeX509TrustManager.allowAllSSL()
        val time2 = System.currentTimeMillis() / 1000

        // Parameter order differs from path order: gid and auth follow the product ID, then date,
        // Time and week, and TimeZoneId, the second parameter, lands just before the token.
        // Calling with ("e","g","tz","a","d","t","w") yields
        // ".../e/<product>/g/a/d/t/w/tz/<token>/<time>".
        return  CGI.UAC_IP +"/uac/SET/addDevice/" +
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                CGI.AM_PRODUCTID_MODELID_NEW + "/" +
                gid + "/" +
                auth + "/" +
                date + "/" +
                Time + "/" +
                week + "/" +
                TimeZoneId+ "/" +                                     /** timeZoneID */
                CGI.UAC_TOKEN + "/" +
                time2


    }

    /**
     * http[s]://<IP or domain>:<PORT>/psb/pushEmailCode/android/:user_email/:deviceID/:pushEmail/:token/:type/:timestamp
     */
    fun AM_SendPushEmailCode(userEmail : String, pushEmail : String, deviceID : String):String{
        val time = System.currentTimeMillis() / 1000
        // Here the type segment comes before the timestamp, the reverse of the uac builders.
        return  CGI.UAC_IP+ "/psb/"+"pushEmailCode/android/"+userEmail+ "/"+deviceID+"/"+pushEmail+"/"+CGI.UAC_TOKEN+"/"+ CGI.APP_TYPE+"/"+ time


    }

    /**
     * http[s]://<IP or domain>:<PORT>/psb/pushEmailAdd/android/:user_email/:deviceID/:pushEmail/:emailCode/:token
     */
    fun AM_SendAddPushEmail(userEmail : String, pushEmail : String, deviceID : String, emailCode : String):String{
        // Carries no timestamp; the emailCode received by the user sits between the push email and
        // the token.
        return  CGI.UAC_IP + "/psb/" + "pushEmailAdd/android/"+userEmail+"/"+deviceID+"/"+pushEmail+"/"+emailCode+"/"+CGI.UAC_TOKEN


    }

    /**
     * 分享家人 取得別名
     */
    fun AM_Share_GetShareAlias_URL(email : String):String{
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Lists share aliases for the user, signed with UAC_TOKEN.
        return  CGI.UAC_IP + "/uac/GET/shareList/"+
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                CGI.UAC_TOKEN + "/" +
                time


    }

    /**
     * 分享家人  設置另外的 別名
     */
    fun AM_Share_SetShareUserName_URL(email : String, gid : String, alias:String):String{
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Only the alias is percent-encoded with Uri.encode, so "Mom & Dad" becomes
        // "Mom%20%26%20Dad" and cannot break the path.
        return  CGI.UAC_IP + "/uac/SET/setShareAlias/"+
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                gid + "/" +
                Uri.encode(alias) + "/" +
                CGI.UAC_TOKEN + "/" +
                time



    }

    /**
     * 新增分享家人  Add Device
     */
    fun AM_Share_SetShareAddDevice_URL(email : String, gid : String, auth: String,
                                      date:String, Time:String, week:String):String{
        FakeX509TrustManager.allowAllSSL()
        val time2 = System.currentTimeMillis() / 1000
        // Same layout as AM_addDevice_URL but with no time-zone value, so two slashes sit between
        // week and the token.
        return     CGI.UAC_IP + "/uac/SET/addDevice/"+
                CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                CGI.AM_PRODUCTID_MODELID_NEW + "/" +
                gid + "/" +
                auth+ "/" +
                date + "/" +
                Time+ "/" +
                week+"//" +
                CGI.UAC_TOKEN + "/" +
                time2


    }

    /**
     *   設備名稱的重新命名更新
     */
    fun AM_SetDevInfo():String{
        // A base path only; the device data goes in the request the caller builds.
        return CGI.UAC_IP + "/uac/setDevInfo/"
    }

    /**
     * POST /uac/invite/:cdfDcID_CustomerID/:AM_PackageName/:user_email/:inviteEmail/:deviceId/:token
     */
    fun AM_UserInvite():String{
        // Returns only the prefix; the segments listed in the doc comment are the caller's to
        // supply.
        return CGI.UAC_IP +"/uac/invite/"
    }


    /**
     *  psb設置
     *  新增push email post /psb/setPsbInfo/:AM_PACKAGE_NAME/:deviceOS/:user_email/:deviceID/:deviceType/:devicePowerBat/:email_status/:batery/:push_status/:rtmp_server/:config/:token
     */
    fun AM_SetPsbInfo():String{
        // Base path for the PSB settings request; the listed fields are added by the caller.
        return CGI.UAC_IP + "/psb/setPsbInfo/"
    }

    /**
     *  psb設置
     *   設定選定push email
     */
    fun AM_SetEmailSelect():String{
        // Another bare PSB path with no token or timestamp.
        return CGI.UAC_IP + "/psb/setEmailSelect/"
    }

    /**
     * 取得新版本韌體
     * ota/GET/fwInfo/:dcid_customerID/:pid/:fwVersion/:model/:deviceOS/:timestamp
     */
    fun AM_getNewfwInfo(deviceID : String,version : String):String{
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Slot mapping: product ID goes to pid, version to fwVersion and deviceID to the model
        // slot, followed by "android" and the time.
        return  CGI.UAC_IP + "/ota/" + "GET/fwInfo/"+CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PRODUCTID_MODELID_NEW+"/"+ version  + "/" +
                deviceID + "/" +
                "android"+ "/" +
                time
    }

    /**
     * 刪除已經註冊的 email
     *  http[s]://<IP or domain>:<PORT>/psb/pushEmailDel/android/:user_email/:deviceID/:pushEmail/:token
     */
    fun AM_delPushEmail(userEmail : String,deviceID : String, pushEmail : String):String{
        FakeX509TrustManager.allowAllSSL()
        // Removes a push email; no timestamp is added.
        return  CGI.UAC_IP + "/psb/"+"pushEmailDel/android/"+userEmail+ "/"+deviceID+"/"+pushEmail+"/"+CGI.UAC_TOKEN

    }

    /**
     *  刪除device
     *  POST http[s]://<ip或domain>:<port>/uac/SET/delDevice/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:devID/:token/:timestamp
     */
    fun AM_delDevice(email : String,gid : String):String{
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Deletes the device gid for the user, signed with UAC_TOKEN.
        return  (CGI.UAC_IP + "/uac/SET/delDevice/"+CGI.AM_DCID_CUSTOMERID + "/" +
                CGI.AM_PACKAGE_NAME + "/" +
                email + "/" +
                gid + "/" +
                CGI.UAC_TOKEN + "/" +
                time)
    }

    /**
     * 從 psb remove sub
     *  http[s]://<IP or domain>:<PORT>/psb/POST/removeSub /:gid/:APP_PACKAGE_NAME/:UUID/:APP_TYPE/:deviceOS/:timestamp/:type/:moduleLogic
     */
    fun AM_psbRemoveSub(deviceID : String):String{
        FakeX509TrustManager.allowAllSSL()
        val time = System.currentTimeMillis() / 1000
        // Uses CGI.APP_PACKAGE_NAME, not AM_PACKAGE_NAME, plus CGI.UUID stored by initApiAmUrl,
        // and ends with two fixed literal segments after the time.
        return  CGI.UAC_IP + "/psb/"+"POST/removeSub/"+deviceID+"/"+ CGI.APP_PACKAGE_NAME+"/"+CGI.UUID+"/"+CGI.APP_TYPE+"/android/"+time+"/30/0"
    }

    /**
     * userActivation
     *  http[s]://<IP or domain>:<PORT>/uac/GET/userActivation/:dcid_customerID/:AM_PACKAGE_NAME/:user_email/:token/:timestamp
     */
    fun AM_UserActivation(email: String):String{
        val time = System.currentTimeMillis() / 1000
        // Activation status request, with the same five segments after the path as the listDevice
        // URL.
        return  CGI.UAC_IP + "/uac/GET/userActivation/"+CGI.AM_DCID_CUSTOMERID + "/" +
                       CGI.AM_PACKAGE_NAME + "/" +
                       email + "/" +
                       CGI.UAC_TOKEN + "/" +
                       time
    }
}
