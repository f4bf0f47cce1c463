/*
 * Event holding a nullable device id and body; posted by doSendChat.
 */
package com.base.event

class SendMessage(var deviceId:String?,var body:String?)
