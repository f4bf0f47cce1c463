/*
 * Holds app-wide constants and server endpoints in a singleton. Fixed values are set once in the
 * init block, while relay, port, token and server addresses are read through getters that go to
 * the CM cache. initAmData takes a UibReturn response, writes its addresses, updates the cache's
 * reach and lost URLs and starts the native agent with the relay and P2P ports.
 */
package com.base.data

import com.base.jninative.NativeAgent
import com.base.mvpbase.model.UibReturn
import com.base.utils.FGI
import java.util.Locale

object CGI {
    /**
     * These lateinit properties are assigned only in init, which runs on first access to the
     * object, so reads never see them uninitialised.
     */
    lateinit var APP_TYPE: String
        private set
    lateinit var APP_NAME: String
        private set
    lateinit var AM_PACKAGE_NAME: String
        private set
    lateinit var AM_PRODUCTID_MODELID_NEW: String
        private set
    lateinit var AM_DCID_CUSTOMERID: String
        private set
    var APP_VERSION: String? = null
    lateinit var APP_PACKAGE_NAME: String
    lateinit var AM_AUTH_ADMIN: String
    lateinit var AM_AUTH_ADVANCE: String
    lateinit var AM_AUTH_GENERAL: String
    var UUID: String? = null
    lateinit var TOPIC: String
    lateinit var USER_TOPIC: String
    var MQTT_PORT: Int = 0
    var PUSH_TYPE: String? = null
        private set
    var PUSH_APP_TOKEN: String? = null
    var PHOTO_FILE_NAME: String? = null
        private set
    var LOCAL_IP: String? = null
    var AM_PRVT: String? = null

    // The getters below always read from the cache; the stored values are only written.
    var RELAY_IP: String? = null
        get() = CM.mCache?.relayIP

    var UAC_TOKEN: String? = null
        get() = CM.mCache?.getAMToken()
    var RELAY_PORT: String? = null
        get() = CM.mCache?.relayPort

    var P2P_PORT: String? = null
        get() = CM.mCache?.p2pPort
    var LOGIN_TOKEN: String? = null
        get() = CM.mCache?.loginToken
    var PSB_IP: String? = null
        get() = CM.mCache?.getAMpsbIP()
    var UAC_IP: String? = null
        get() = CM.mCache?.getAMuacIP()
    var REACH_IP: String? = null
        get() = CM.mCache?.getAMReachNewIP()
    var LOST_URL: String? = null
        get() = CM.mCache?.lostUrl

    init {
        APP_TYPE = "dc"
        APP_NAME = "home app"
        AM_PACKAGE_NAME = "com.example.am"
        AM_PRODUCTID_MODELID_NEW = "x/300"
        AM_DCID_CUSTOMERID = "00s/01"
        APP_PACKAGE_NAME = "com.example.app"
        AM_AUTH_ADMIN = "admin"
        AM_AUTH_ADVANCE = "advance"
        AM_AUTH_GENERAL = "general"
        // TOPIC is the customer id and model id joined with slashes, "00s/01" + "/" + "x/300" +
        // "/", so change it along with either of them.
        TOPIC = "00s/01/x/300/"
        USER_TOPIC = "/t0/s2c/"
        MQTT_PORT = 8883
        PUSH_TYPE = "GCM"
        PUSH_APP_TOKEN = "GCM"
        PHOTO_FILE_NAME = "headicon.jpg"
        RELAY_PORT = "10003"
        P2P_PORT = "10000"
        REACH_IP = "https://dc11.cloud.example"
    }

    fun getReLayIp() = if(RELAY_IP.isNullOrEmpty()) CM.mCache?.relayIP else RELAY_IP

    fun getUacToken() = if(UAC_TOKEN.isNullOrEmpty()) CM.mCache?.getAMToken() else UAC_TOKEN

    fun getRelayRort() = if(RELAY_PORT.isNullOrEmpty()) CM.mCache?.relayPort else RELAY_PORT

    fun getP2pPort() = if(P2P_PORT.isNullOrEmpty()) CM.mCache?.p2pPort else P2P_PORT

    fun getLoginToken() = if(LOGIN_TOKEN.isNullOrEmpty()) CM.mCache?.loginToken else LOGIN_TOKEN

    fun getPsbIp() = if(PSB_IP.isNullOrEmpty()) CM.mCache?.getAMpsbIP() else PSB_IP

    fun getUacIp() = if(UAC_IP.isNullOrEmpty()) CM.mCache?.getAMuacIP() else UAC_IP

    /**
     * Falls back from the property to the cache and then to the fixed default URL, so unlike the
     * other helpers it never returns null or empty.
     */
    fun getReachIp():String? {var ip = if(REACH_IP.isNullOrEmpty()) CM.mCache?.getAMReachNewIP() else REACH_IP
       return if(ip.isNullOrEmpty()) "https://dc11.cloud.example" else ip
    }


    fun getLostUrl() = if(LOST_URL.isNullOrEmpty()) CM.mCache?.lostUrl else LOST_URL

    /**
     * data and its token must be non-null: token!! throws before any field is assigned. Only the
     * reach IP and lost URL reach the cache; the other assignments go to backing fields the
     * getters do not read.
     */
    fun initAmData(data: UibReturn?) {
        RELAY_IP = data?.uibReturn?.relayIP
        RELAY_PORT = data?.uibReturn?.relayPort
        P2P_PORT = data?.uibReturn?.p2pPort
        LOGIN_TOKEN = FGI.setHttpUrlValue(data?.uibReturn?.token!!)
        PSB_IP = "https://"+data.uibReturn?.psbIP
        UAC_IP = "https://"+data.uibReturn?.uacIP
        REACH_IP = "https://"+data.uibReturn?.uacIP
        CM.mCache?.setAMReachNewIP("https://"+data.uibReturn?.uacIP)
        var lostUrl = data.uibReturn?.uacDomain
        if (!lostUrl!!.contains("https")){
            lostUrl = lostUrl.replace("http","https")
        }
        CM.mCache?.setLostUrl(lostUrl)
        // The ports are taken from the new data. toInt throws on a null or
        // non-numeric port, so avInit only runs with valid numbers.
        NativeAgent.getInstance().avInit(data.uibReturn?.relayIP, data.uibReturn?.p2pPort!!.toInt(), data.uibReturn?.relayIP, data.uibReturn?.relayPort!!.toInt())
    }


    /**
     * Returns only the language code of the default locale, such as "en", without the region.
     */
    fun getLanguage(): String {
        val locale = Locale.getDefault()
        return locale.language
    }

}
