/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.base.event;

public class DB20WifiSetEvent {
}
