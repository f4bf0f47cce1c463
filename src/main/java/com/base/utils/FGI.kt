package com.base.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.base.mqttServer.SystemUy
import com.selnevik.SystemUtility

/**
 * Kotlin face of the app-wide helpers in SystemUtility and SystemUy.
 */
object FGI {
    val SD_SAVE_PATH: String = SystemUtility.SD_SAVE_PIC_PATH

    /**
     * Set when the AP Wi-Fi setup has finished, so the device-type picker pops itself once.
     */
    private var mApWifiFlag = false

    fun GetHostIp(ctx: Context): String = SystemUtility.GetHostIp()

    fun getAppVersion(ctx: Context): String = SystemUtility.getAppVersion()

    /**
     * The same id as SystemUtility.uniqueId, so the login udid matches CGI.UUID.
     */
    fun getMyUUID(ctx: Context): String = SystemUtility.getMyUUID()

    /**
     * Escapes the characters that would break a value placed in a URL path.
     */
    fun setHttpUrlValue(value: String): String {
        var s = value
        s = s.replace("%", "%25")
        s = s.replace(" ", "%20")
        s = s.replace("+", "%2B")
        s = s.replace("/", "%2F")
        s = s.replace("?", "%3F")
        s = s.replace("#", "%23")
        s = s.replace("&", "%26")
        return s
    }

    fun Bytes2Bimap(b: ByteArray): Bitmap? = SystemUtility.Bytes2Bimap(b)

    /**
     * Makes the activity the one SystemUtility's dialogs attach to.
     */
    fun getActivity(activity: Activity) {
        SystemUtility.activity = activity
    }

    fun getApWifiFlag(): Boolean = mApWifiFlag

    fun setApWifiFlag(flag: Boolean) {
        mApWifiFlag = flag
    }

    fun setApWifi(flag: Boolean) {
        mApWifiFlag = flag
    }

    fun getExternalStoragePath(): String = SystemUtility.getExternalStoragePath()

    fun getLanguage(): String = SystemUtility.getLanguage()

    fun getTimeZone(): String? = SystemUy.getCurrentTimeZone()

    fun isK1Device(gid: String?): Boolean = SystemUy.isK1Device(gid)

    fun isK2Device(gid: String?): Boolean = SystemUy.isK2Device(gid)

    fun isPt180Device(gid: String?): Boolean = SystemUy.isPT180Device(gid)

    fun isPt180HDevice(gid: String?): Boolean = SystemUy.isPT180HDevice(gid)

    fun isDB20Device(gid: String?): Boolean = SystemUy.isDB20Device(gid)

    fun isDB30Device(gid: String?): Boolean = SystemUy.isDB30Device(gid)

    /**
     * Names the activity a notification tap opens.
     */
    fun setNotificationActivity(name: String) {
        SystemUy.pushActivity = name
    }

    /**
     * Non-null while the app is in front, which keeps FCM pushes from showing as notifications.
     */
    fun setSendGCMNotifiaction(value: String) {
        SystemUy.isSendGCMNotifiaction = value
    }
}
