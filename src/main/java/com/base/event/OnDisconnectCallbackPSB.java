/*
 * Event carrying one device id, stored from the gid argument.
 */
package com.base.event;

public class OnDisconnectCallbackPSB {
    private String mDeviceId;
    public OnDisconnectCallbackPSB(String gid) {
        this.mDeviceId = gid;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
}
