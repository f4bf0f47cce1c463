/*
 * Holds a Gson-mapped history response whose rows carry alarm records. Each row's updateTime turns
 * its seconds timestamp, GMT offset and dst flag into a time of day, a date string, a cloud date
 * key and a today/yesterday flag. It picks the date format from the memory cache's date_format for
 * the current gid, then from the cached device time, then from setIndex. Deserializer parses the
 * JSON body.
 */
package com.belrazo.mvp.mode

import com.base.data.CM
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class HistoryCloudBean {

    var status: Int = 0
    var msg: String? = null
    var count: String? = null
    var checkPlan: Int = 0
    var rows: MutableList<RowsBean> = mutableListOf()

    class RowsBean {

        var dst: String? = null
        var id: Int = 0
        private var index: Int = 0//日期格式：0~yyyy/MM/dd,1~ MM/dd/yyyy:2~dd/MM/yyyy
        var timeStamp: String? = null//时间戳
        var thingName: String? = null
        var itemEvent: String? = null
        var deviceID: String? = null//deviceID
        var alarmType: String? = null
        var itemID: String? = null
        var itemName: String? = null
        var itemNumber: String? = null
        var timeZone: String? = null//时区

        var imgUrl: String? = null

        var alarmTime = ""//时分秒
        var alarmDay = ""//年月日
            private set
        var cloudDay: String? = null
            private set

        var dateView = 0  // 0:日期显示 1:今天显示 2:昨天显示
        var isShowCheck = false // 是否显示勾选框
        // Each row holds its own formatter instances, and updateTime sets their zone on every
        // call. Transient: Gson skips them (on a desktop JVM it may not reflect into java.text).
        @Transient private val sdf = SimpleDateFormat("HH:mm:ss", Locale.US)//格式化时间
        @Transient private val sdf_ymd = SimpleDateFormat("yyyy/MM/dd", Locale.US)
        @Transient private val sdf_mdy = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        @Transient private val sdf_dmy = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        @Transient private val sdf_cloud = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        var isVideo = 0
        var is_answer = 0
        var flag: Boolean = false
        var videoUrl: String? = null//视频地址

        // updateTime uses this value only when neither a cached date_format nor a device time is
        // found for the current gid.
        fun setIndex(index: Int) {
            this.index = index
        }

        fun updateTime() {
            // timeStamp is a decimal string of seconds; a null or non-numeric value makes
            // parseLong throw NumberFormatException.
            var timestamp: Long = java.lang.Long.parseLong(timeStamp)//字符串转化为long类型

            // The offset is appended to GMT, so "+8" gives GMT+8; a null timeZone throws, and an
            // ID that TimeZone cannot parse falls back to GMT.
            val tz = TimeZone.getTimeZone("GMT${timeZone!!}")//时区

            val now = System.currentTimeMillis()//当前事件(现实时间戳)
            // This is exactly 24 hours before now; its formatted date is compared against alarmDay
            // to detect yesterday.
            val yesterday = System.currentTimeMillis() - 3600 * 24 * 1000L//昨天时间(现实时间戳)
            // A dst of "1" adds 3600 seconds before conversion, so 1000 becomes 4600 and the shown
            // time moves one hour later.
            if ("1" == dst) {
                timestamp += 3600//服务器返回秒数。
            }
            val date = Date(timestamp * 1000)
            sdf.timeZone = tz
            alarmTime = sdf.format(date)//时分秒

            // If gid is null, the cache key becomes "nulldate_format".
            val gid = CM.mCache?.dB30Gid
            val dateFormat = CM.mMemoryCache?.get(gid + "date_format")
            if (!dateFormat.isNullOrEmpty()) {
                index = Integer.parseInt(dateFormat)//format 格式
            } else {
                // This line needs mCache to be non-null, and a non-numeric device time makes
                // parseInt throw.
                val deviceTime = CM.mCache!!.getDeviceTime(gid)
                if (!deviceTime.isNullOrEmpty()) {
                    index = Integer.parseInt(deviceTime)//format 格式
                }
            }
            // Index 1 formats month/day/year and 2 formats day/month/year; any other value formats
            // year/month/day, each in the row's zone.
            when (index) {
                1 -> {
                    sdf_mdy.timeZone = tz
                    alarmDay = sdf_mdy.format(date)
                    // No zone is set on sdf_cloud, so cloudDay is formatted in the JVM default
                    // zone.
                    cloudDay = sdf_cloud.format(date)
                    val tody = Date(now)
                    val nowStrMdy = sdf_mdy.format(tody)
                    val yesterday2 = Date(yesterday)
                    val yesterdayStrMdy = sdf_mdy.format(yesterday2)
                    // dateView becomes 1 for today or 2 for yesterday; otherwise it keeps its
                    // earlier value, which is 0 on a fresh row.
                    if (nowStrMdy == alarmDay) {
                        dateView = 1
                    } else if (yesterdayStrMdy == alarmDay) {
                        dateView = 2
                    }
                }

                2 -> {
                    sdf_dmy.timeZone = tz
                    alarmDay = sdf_dmy.format(date)
                    cloudDay = sdf_cloud.format(date)
                    val tody = Date(now)
                    val nowStrDmy = sdf_dmy.format(tody)
                    val yesterday2 = Date(yesterday)
                    val yesterdayStrDmy = sdf_dmy.format(yesterday2)
                    if (nowStrDmy == alarmDay) {
                        dateView = 1
                    } else if (yesterdayStrDmy == alarmDay) {
                        dateView = 2
                    }
                }

                else -> {
                    sdf_ymd.timeZone = tz
                    alarmDay = sdf_ymd.format(date)
                    cloudDay = sdf_cloud.format(date)
                    val tody = Date(now)
                    val nowStrYMD = sdf_ymd.format(tody)
                    val yesterday2 = Date(yesterday)
                    val yesterdayStrYMD = sdf_ymd.format(yesterday2)
                    if (nowStrYMD == alarmDay) {
                        dateView = 1
                    } else if (yesterdayStrYMD == alarmDay) {
                        dateView = 2
                    }
                }
            }
        }
    }

    /**
     * 返回类的反序列化
     */
    class Deserializer : ResponseDeserializable<HistoryCloudBean> {
        /**
         * The beans have no-argument constructors, so keys missing from the JSON keep their
         * declared defaults, such as an empty rows list.
         */
        override fun deserialize(content: String) = Gson().fromJson(content, HistoryCloudBean::class.java)
    }

}
