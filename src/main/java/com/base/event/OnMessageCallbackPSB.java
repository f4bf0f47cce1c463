/*
 * Event carrying a device id from the gid argument and a message, returned by getResponseMsg.
 */
package com.base.event;

public class OnMessageCallbackPSB {
    private String mDeviceId;
    private String mMsg;
    public OnMessageCallbackPSB(String gid, String msg) {
        this.mDeviceId = gid;
        this.mMsg = msg;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
    public String getResponseMsg() {
        return mMsg;
    }

}
