/*
 * Event carrying a device id and a device name, both changeable through setters. The empty-string
 * defaults are always overwritten by the constructor, so null arguments stay null.
 */
package com.base.event;

public class K1DevTestMode {

    private String mDevId = "";
    private String mDevName = "";

    public K1DevTestMode(String devid, String devname)
    {
        this.mDevId = devid;
        this.mDevName = devname;
    }

    public String getmDevId() {
        return mDevId;
    }

    public void setmDevId(String mDevId) {
        this.mDevId = mDevId;
    }

    public String getmDevName() {
        return mDevName;
    }

    public void setmDevName(String mDevName) {
        this.mDevName = mDevName;
    }


}
