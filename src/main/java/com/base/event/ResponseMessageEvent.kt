/*
 * Event pairing a nullable device id with a nullable message.
 */
package com.base.event

class ResponseMessageEvent(var deviceId:String?,var msg:String?)
