/*
 * Receives push data messages and turns each one into a system notification. onMessageReceived
 * checks application state and passes the data map to sendNotification. sendNotification works out
 * the item name, ringtone key, alarm flag, local time string and message text from the map's
 * string fields and the device type. showNotification then builds the notification: a tap intent
 * carrying the device id, event key and timestamps, a raw sound and a vibration pattern. It posts
 * the notification under a fixed id. Cross-call state is read from MainApplication's cache and
 * from SystemUy's static fields.
 */
package com.selnevik.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.util.Log

import com.base.data.CM
import com.base.mqttServer.SystemUy
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selnevik.MainApplication
import com.selnevik.SystemUtility
import com.selnevik.selnevik.R
import com.selnevik.utils.StringUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Order matters: K1 tone key "1" to "5" selects the entry at key minus one, so classic, bleep,
     * flow, warning and woof line up with the k1_set strings compared in sendNotification.
     */
    private val sound = intArrayOf(R.raw.classic, R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof)
    /**
     * Indexed directly by the doorbell tone key 0 to 5, which is the position of "Ringtone1" to
     * "Ringtone6"; showNotification rejects keys of 6 or more before indexing.
     */
    private val  sound_db20 = intArrayOf(R.raw.ringtone1, com.module.wdb80.R.raw.doorbell1,com.module.wdb80.R.raw.doorbell2, com.module.wdb80.R.raw.doorbell3,com.module.wdb80.R.raw.doorbell4,com.module.wdb80.R.raw.doorbell5)
    private var numMessages = 0


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // remoteMessage!! throws if null is delivered; the notification payload is read but
        // unused, only data drives the result.
        remoteMessage!!.notification
        val data = remoteMessage.data
        Log.e("aaaa", "firebaseMessagingService--->> " +data.toString())
        val app : MainApplication = MainApplication.getInstance();
        // Nothing is posted when the cache is missing, when getExit() returns "0", when the data
        // map is empty, or when SystemUy.isSendGCMNotifiaction holds any non-null value.
        if(app.cache != null){
            if (app.cache.getExit() != null && app.cache.getExit().equals("0")) {
                return
            }
            if (data!=null&&data.size > 0) {
                if(SystemUy.isSendGCMNotifiaction==null)
                    sendNotification (data)
            }
        }

    }

    override fun onNewToken(token: String?) {
        // mCache!! throws if mCache is still null when a new token is issued.
        CM.mCache!!.fcmToken = token
        Log.e("fcm", "fcm onNewToken ======>>>> $token")
    }


    @RequiresApi(Build.VERSION_CODES.M)
    private fun sendNotification(data: Map<String, String>) {
        // Every field arrives as a string; deviceAlias falls back to "" so the device-type default
        // name further down can fill it.
        var deviceName: String =  data["deviceAlias"].orEmpty()
        var msgKey: String? = data["itemEvent"]
        var msgValue = ""
        val deviceID:String? = data["deviceID"]
        val timeZone:String? = data["timeZone"]
        val timeStamp:String? = data["timeStamp"]
        val dst:String? = data["dst"]
        val tone:String? = data["tone"]
        var itemName = data["itemName"]
        val alarmType: String? = data["alarmType"]
        val itemDef:String? = data["itemDef"]
        // itemDef is a JSON string. A numeric itemNameCode within range replaces itemName with
        // that entry of itemnamecode_list. A num field is appended after a space, e.g. itemName
        // "Door" with {"num":"2"} becomes "Door 2". Malformed JSON is logged and the plain
        // itemName kept.
        if (itemDef != null && itemDef.length > 0) {
            try {
                val jsonObj = JSONObject(itemDef)
                if (itemDef.contains("itemNameCode")) {
                    val strCode = jsonObj.getString("itemNameCode")
                    if (SystemUtility.isNumeric(strCode)) {
                        val nameCode = strCode.toInt()
                        val app: MainApplication = MainApplication.getInstance()
                        val stringArray = app.resources.getStringArray(R.array.itemnamecode_list)
                        if (nameCode < stringArray.size)
                            itemName = stringArray[nameCode]
                    }
                }
                if (itemDef.contains("num")) {
                    val num = jsonObj.getString("num")
                    itemName = if (itemName == null) num else itemName + " " + num
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        //ring tone
        var toneKey: String? = null
        // Compares the tone name with localized K1 strings, giving keys "1" to "5"; any other
        // non-empty name, including the default entry at index 0, gives "0".
        if (!tone.isNullOrEmpty()) {
            val k1RingTones: Array<String> = arrayOf(getString(com.module.base.R.string.k1_set_Default),
                getString(com.module.base.R.string.k1_set_classic), getString(com.module.base.R.string.k1_set_bleep),
                getString(com.module.base.R.string.k1_set_flow), getString(com.module.base.R.string.k1_set_warning), getString(com.module.base.R.string.k1_set_woof))

            if (tone == k1RingTones[1]) {
                toneKey = "1"
            } else if (tone == k1RingTones[2]) {
                toneKey = "2"
            } else if (tone == k1RingTones[3]) {
                toneKey = "3"
            } else if (tone == k1RingTones[4]) {
                toneKey = "4"
            } else if (tone == k1RingTones[5]) {
                toneKey = "5"
            }
            else {
                toneKey = "0"
            }
        }
        // For doorbell devices "RingtoneN" overrides the key with N minus one, e.g. "Ringtone3"
        // gives "2"; an unmatched name leaves the K1 result in place.
        if (SystemUtility.isDB20Device(deviceID)) {
            val ringTones: Array<String> = arrayOf("Ringtone1", "Ringtone2", "Ringtone3",
                "Ringtone4", "Ringtone5", "Ringtone6")
            var i = 0
            val l = ringTones.size
            while (i < l) {
                if (ringTones[i] == tone) {
                    toneKey = "" + i
                    break
                }
                ++i
            }
        }
        if (SystemUtility.isDB30Device(deviceID)) {
            val ringTones: Array<String?> = arrayOf("Ringtone1", "Ringtone2", "Ringtone3",
                "Ringtone4", "Ringtone5", "Ringtone6")
            var i = 0
            val l = ringTones.size
            while (i < l) {
                if (ringTones[i] == tone) {
                    toneKey = "" + i
                    break
                }
                ++i
            }
        }
        // Only reached when no tone field was sent, because any non-empty tone has already
        // produced a key; the per-device ringtone stored in the cache is used instead.
        if (toneKey.isNullOrEmpty()) {
            val app: MainApplication = MainApplication.getInstance()
            toneKey = app.getCache().getPusMsgRingtone(deviceID)
        }

        var isAlarm: Boolean = false
        // Only alarmType values 0x22, 0x40 and 0x41 count as alarms; toInt throws
        // NumberFormatException on non-numeric text.
        if (!alarmType.isNullOrEmpty()) {
            val type = alarmType.toInt()
            isAlarm = type == 0x22 || type == 0x40 || type == 0x41
        }

        var tmpStr: String? = null
        // A missing timeZone ends with NullPointerException, whereas a missing timeStamp below
        // just drops the message.
        if (timeZone == null) throw NullPointerException()
        timeZone.let { tmpStr = SystemUtility.timeZoneStr(it) }
        val tmpZone = tmpStr
        if (timeStamp == null) return
        // timeStamp is in seconds. With dst "1" an hour is added, e.g. 1000 becomes 4600, then
        // multiplied by 1000 for Date. The result is formatted in the zone "GMT" plus the raw
        // timeZone string, then timeZoneStr's label and " DST" are appended.
        var tmpTime1 = java.lang.Long.parseLong(timeStamp)
        val tmpSdf = SimpleDateFormat("HH:mm:ss ")
        tmpSdf.timeZone = TimeZone.getTimeZone("GMT" + timeZone)
        if (dst != null && dst == "1") {
            tmpTime1 += 3600
        }
        var time = tmpSdf.format(Date(tmpTime1 * 1000)) + " " + tmpZone
        if (dst != null && dst == "1") {
            time += " DST"
        }
        // Without an alias the name comes from the device-type checks, and pt180_name covers any
        // id none of them match.
        if (deviceName.isNullOrEmpty()) {
            if (SystemUtility.isDB20Device(deviceID)) {
                deviceName = getString(R.string.db20_name)
            } else if (SystemUtility.isK1Device(deviceID)) {
                deviceName = getString(R.string.k1_name)
            } else if (SystemUtility.isK2Device(deviceID)) {
                deviceName = getString(R.string.k2_name)
            } else if (SystemUtility.isDB30Device(deviceID)) {
                deviceName = getString(com.module.wdb80.R.string.wdb80_name)
            } else {
                deviceName = getString(R.string.pt180_name)
            }
        }

        // Numeric keys index itemevent_list. Keys 51, 52 and 53 beyond the array get their own
        // strings, and other out-of-range numbers give empty text. "A0" and "A1" also force the
        // alarm flag on.
        if (!msgKey.isNullOrEmpty()) {
            if (SystemUtility.isNumeric(msgKey)) {
                val num = msgKey.toInt()
                Log.e("------>>>>>>num", "" + num)

                val app: MainApplication = MainApplication.getInstance()
                val stringArray = app.resources
                    .getStringArray(R.array.itemevent_list)
                var eventText: String
                if (num < stringArray.size) eventText = stringArray[num] else {
                    when (num) {
                        51 -> eventText = app.resources.getString(R.string.itemevent_fail)
                        52 -> eventText = app.resources.getString(R.string.itemevent_user_add)
                        53 -> eventText = app.resources.getString(R.string.itemevent_inter_sig_dete)
                        else -> eventText = ""
                    }
                }
                // An item name containing "AutoTimer" has that text stripped; keys 12, 13 and 14
                // then use the auto disarm, arm and home templates with "%@" replaced by the
                // remaining name.
                if (itemName != null && itemName!!.contains("AutoTimer")) {
                    itemName = StringUtils.StringReplaceAll(itemName, "AutoTimer", "")
                    when (num) {
                        12 -> eventText = StringUtils.StringReplaceAll(app.resources.getString(R.string.aw1_h_disarm_auto), "%@", itemName)
                        13 -> eventText = StringUtils.StringReplaceAll(app.resources.getString(R.string.aw1_h_arm_auto), "%@", itemName)
                        14 -> eventText = StringUtils.StringReplaceAll(app.resources.getString(R.string.aw1_h_home_auto), "%@", itemName)
                    }
                } else {
                    // In the other case "%@" in the event text becomes the item name, or nothing
                    // when the name is blank.
                    if (itemName.isNullOrBlank()) {
                        itemName = ""
                    }
                    eventText = eventText.replace("%@".toRegex(), itemName)
                }
                msgValue = deviceName + ": " + eventText
            } else if (msgKey == "A0" || msgKey == "A1") {
                msgValue = MainApplication.getInstance().getString(R.string.selnevik_alarm_device) + " " +
                    deviceName + " " + MainApplication.getInstance().getString(R.string.selnevik_alarm_at);
                isAlarm = true
            } else if (msgKey == "A2") {
                msgValue = deviceName + ": " + MainApplication.getInstance().getString(R.string.selnevik_alarm_alexa)
            } else if (msgKey == "A3") {
                msgValue = deviceName + ": " + MainApplication.getInstance().getString(R.string.selnevik_alarm_google)
            }
        }
        //db20 event to str
        if (SystemUtility.isDB20Device(deviceID) || SystemUtility.isDB30Device(deviceID)) {
            // Doorbell devices replace the text built above, and a missing key counts as "0". A
            // non-numeric key maps to Int.MAX_VALUE so that only the string comparisons can match
            // it. "A0", "36" and "35" are checked before the ranges. Keys 11 to 14 put the list
            // text before the device name, e.g. "12" gives the entry then the name. Keys up to 10,
            // 15 to 19 and 22 to 34 put the name first, and 20 and 21 use the power strings. Any
            // other key keeps the earlier value.
            val app: MainApplication = MainApplication.getInstance()
            val stringArray = app.resources
                .getStringArray(R.array.itemevent_list)
            if (msgKey.isNullOrEmpty()) msgKey = "0"
            val keyNum = msgKey.toIntOrNull() ?: Int.MAX_VALUE

            if (msgKey == "A0" || msgKey == "36") {
                msgValue = getString(R.string.db20_itemevent_front_doorbell) + " " + deviceName
            } else if (msgKey == "35") {
                msgValue = getString(R.string.db20_itemevent_press_doorbell) + " " + deviceName
            } else if (10 >= keyNum) {
                msgValue = deviceName + " " + stringArray[msgKey.toInt()]
            } else if (10 < keyNum && 15 > keyNum) {
                msgValue = stringArray[msgKey.toInt()] + " " + deviceName
            } else if (15 <= keyNum && 20 > keyNum) {
                msgValue = deviceName + " " + stringArray[msgKey.toInt()]
            } else if (msgKey == "20") {
                msgValue = deviceName + " " + getString(R.string.db20_itemevent_power_disconnect)
            } else if (msgKey == "21") {
                msgValue = deviceName + " " + getString(R.string.db20_itemevent_power_connect)
            } else if (21 < keyNum && 35 > keyNum) {
                msgValue = deviceName + " " + stringArray[msgKey.toInt()]
            }
            // The event texts carry "%@" for an item name, which a doorbell event has none of.
            msgValue = StringUtils.StringReplaceAll(msgValue, "%@", "")
        }

        val finalMsgValue = msgValue
        // The composed message is passed as showNotification's deviceName parameter and becomes
        // the title, while the formatted time becomes the body text.
        showNotification(this, time, finalMsgValue, deviceID, isAlarm, toneKey, msgKey, timeStamp.toLong(), timeZone)
    }

    /**
     * show push
     */
    protected fun showNotification(context: Context, alarmTime: String, deviceName: String, deviceID: String?, isAlarm: Boolean, soundStatus: String?, msgKey: String?, timeStamp: Long, timeZone: String) {
        //获得manager对象
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //点击跳转到指定的activity
        val timeTemp = System.currentTimeMillis() / 1000
        // The tap intent carries the device id, event key, message timestamp, phone time in
        // seconds and zone. It opens MainActivity only when SystemUy.pushActivity names that
        // class, and LoginActivity otherwise.
        val intent = Intent()
        val b = Bundle()
        b.putString("notificationGid", deviceID)
        b.putString("itemEvent", msgKey)
        b.putLong("timeStamp", timeStamp)
        b.putLong("phoneTime", timeTemp)
        b.putString("timeZone", timeZone)
        intent.putExtras(b)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (SystemUy.pushActivity != null && SystemUy.pushActivity == "com.selnevik.activity.MainActivity") {
            intent.setClassName(packageName, "com.selnevik.activity.MainActivity")
        } else {
            intent.setClassName(packageName, "com.selnevik.activity.LoginActivity")
        }
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // overwritten by each newer notification.
        val pendingIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationBuilder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = Notification.Builder(this, "channel_1")
        } else {
            notificationBuilder = Notification.Builder(this)
        }
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setSmallIcon(R.drawable.icon_gcm)
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon))
        notificationBuilder.setWhen(System.currentTimeMillis())
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setOngoing(false)
        notificationBuilder.setContentTitle(deviceName)
        notificationBuilder.setContentText(alarmTime)
        // Appending a raw resource's integer id to this prefix gives a URI the platform resolves
        // to that sound.
        val soundUri = "android.resource://$packageName/"
        var pattern = longArrayOf(0, 1000, 1000, 1000)
        val nBuilder: Notification
        // Doorbell devices play a custom sound only for key "35" with a tone key 0 to 5, e.g. "2"
        // plays doorbell2. Other devices need the alarm flag and a tone key 1 to 5, e.g. "4" plays
        // warningalarm. Every custom sound also gets the longer vibration pattern; all other cases
        // use the default sound.
        if (SystemUtility.isDB20Device(deviceID) || SystemUtility.isDB30Device(deviceID)) {
            var isSound: Int = 0
            // parseInt throws NumberFormatException when the stored tone key is not numeric.
            if (soundStatus.isNullOrEmpty())
                isSound = Integer.parseInt("0")
            else
                isSound = Integer.parseInt(soundStatus!!);
            if ("35" == msgKey && isSound < 6) {
                notificationBuilder.setSound(Uri.parse(soundUri + sound_db20[isSound]))
                nBuilder = notificationBuilder.build()
                pattern = longArrayOf(0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                    1000, 1000, 1000)
            }
            else {
                nBuilder = notificationBuilder.build()
                nBuilder.defaults = nBuilder.defaults or Notification.DEFAULT_SOUND
            }
        }
        else if (soundStatus.isNullOrEmpty() || !isAlarm) {
            nBuilder = notificationBuilder.build()
            nBuilder.defaults = nBuilder.defaults or Notification.DEFAULT_SOUND
        } else {
            val isSound = Integer.parseInt(soundStatus)
            if (isSound > 0 && isSound < 6) {
                notificationBuilder.setSound(Uri.parse(soundUri + sound[isSound - 1]))
                nBuilder = notificationBuilder.build()
                pattern = longArrayOf(0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                    1000, 1000, 1000)
            } else {
                nBuilder = notificationBuilder.build()
                nBuilder.defaults = nBuilder.defaults or Notification.DEFAULT_SOUND
            }
        }
        nBuilder.vibrate = pattern
        // The fixed id R.string.app_name makes each new push replace the previous notification
        // instead of stacking beside it.
        manager.notify(R.string.app_name, nBuilder)
    }

}
