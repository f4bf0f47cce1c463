package com.base.mvpbase.model

/**
 * Payload type of OnAlarmEvent; no field of it is read.
 */
class AlarmPushBean
