/*
 * Marker event with no state; receivers react to its type alone.
 */
package com.base.event;

public class AlbumVideoUpdateItemEvent {

    public AlbumVideoUpdateItemEvent() {
    }
}
