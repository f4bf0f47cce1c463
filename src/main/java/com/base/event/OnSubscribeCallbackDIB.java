/*
 * Event carrying one device id, set once by the constructor and read through getDeviceId.
 */
package com.base.event;

public class OnSubscribeCallbackDIB {
    private String mDeviceId ;
    public OnSubscribeCallbackDIB(String deviceId) {
        this.mDeviceId = deviceId;
    }
    public String getDeviceId() {
        return mDeviceId;
    }

}
