/*
 * Event carrying one device id, set in the constructor and only read.
 */
package com.base.event;

public class OnPublishCallbackPSB {
    private String mDeviceId ;
    public OnPublishCallbackPSB(String deviceId) {
        this.mDeviceId = deviceId;
    }
    public String getDeviceId() {
        return mDeviceId;
    }

}
