/*
 * Event pairing a device id with a message string, both read-only.
 */
package com.base.event

class OnMsgEvent(val deviceId:String,val msg:String)
