package com.base.event

/**
 * Alarm push event: device, time, name, event, timestamp; timeZone, dst, msg optional; phoneTime
 * defaults to construction time; noDisarmArmDialog true.
 */
class OnAlarmPushMsgEvent(val deviceId:String,val time:String, var name : String, var itemEvent: String?, var db20TimeStamp: Long, var timeZone: String? = null, var dst: String? = null, var msg: String? = null,var phoneTime:Long = System.currentTimeMillis(),
                          var noDisarmArmDialog:Boolean = true)
