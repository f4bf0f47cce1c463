/*
 * Event carrying a device id, taken from the gid argument, and an integer status.
 */
package com.base.event;

public class OnConnectCallbackPSB {
    private String mDeviceId;
    private int status;
    public OnConnectCallbackPSB(String gid, int status) {
        this.mDeviceId = gid;
        this.status = status;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
    public int getStatus() {
        return status;
    }

}
