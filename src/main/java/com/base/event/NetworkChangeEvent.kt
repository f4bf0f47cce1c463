/*
 * Event carrying one mutable flag, isConnected, set at construction.
 */
package com.base.event

class NetworkChangeEvent(var isConnected:Boolean)
