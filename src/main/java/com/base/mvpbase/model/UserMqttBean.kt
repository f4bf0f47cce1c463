package com.base.mvpbase.model

/**
 * Payload type of OnUserStatusEvent; no field of it is read.
 */
class UserMqttBean
