/*
 * Event carrying one device id, stored from the gid argument.
 */
package com.base.event;

public class OnPublishCallbackDIB {
    private String mDeviceId;
    public OnPublishCallbackDIB(String gid) {
        this.mDeviceId = gid;
    }
    public String getDeviceId() {
        return mDeviceId;
    }

}
