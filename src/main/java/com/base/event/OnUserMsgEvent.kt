/*
 * Event carrying a single read-only message string, set at construction.
 */
package com.base.event

class OnUserMsgEvent(val msg:String)
