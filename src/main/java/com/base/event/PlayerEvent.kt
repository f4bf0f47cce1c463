/*
 * Event carrying one mutable Long value, buffering, set at construction.
 */
package com.base.event

class PlayerEvent(var buffering:Long)
