/*
 * Event carrying an integer type code and a non-null message string.
 */
package com.base.event

class MediaMsgEvent(var type: Int, var msg: String)
