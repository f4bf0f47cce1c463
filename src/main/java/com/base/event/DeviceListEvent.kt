/*
 * Marker event type with no fields; only its class identifies it.
 */
package com.base.event

class DeviceListEvent
