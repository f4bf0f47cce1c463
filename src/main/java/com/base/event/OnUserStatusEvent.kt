package com.base.event

import com.base.mvpbase.model.UserMqttBean

/**
 * 用户状态改变
 */

class OnUserStatusEvent(val onUser: UserMqttBean)
