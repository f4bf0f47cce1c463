/*
 * Event holding width, height and tranW, tranH integers, all mutable.
 */
package com.base.event

class VideoSizeEvent(var w :Int,var h:Int ,var tranW :Int,var tranH:Int)
