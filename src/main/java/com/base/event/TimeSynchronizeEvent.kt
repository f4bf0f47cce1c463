/*
 * Event carrying a single mutable message string, set at construction.
 */
package com.base.event

class TimeSynchronizeEvent(var msg:String)
