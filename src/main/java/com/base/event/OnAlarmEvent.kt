/*
 * Takes a nullable AlarmPushBean at construction; declares no properties.
 */
package com.base.event

import com.base.mvpbase.model.AlarmPushBean

class OnAlarmEvent(alarmPushBean: AlarmPushBean?)
