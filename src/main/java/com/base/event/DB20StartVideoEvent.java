/*
 * Event carrying one integer status, set at construction and only read.
 */
package com.base.event;

public class DB20StartVideoEvent {
    private int status;

    public DB20StartVideoEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
