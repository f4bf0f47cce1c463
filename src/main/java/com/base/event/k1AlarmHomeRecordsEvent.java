/*
 * Event carrying one integer status, fixed at construction and read through getStatus.
 */
package com.base.event;

public class k1AlarmHomeRecordsEvent {
    private int status;

    public k1AlarmHomeRecordsEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
