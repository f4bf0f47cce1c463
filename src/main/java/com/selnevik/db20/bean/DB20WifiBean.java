package com.selnevik.db20.bean;

/**
 * One network of a device Wi-Fi scan: its ssid, signal (0..100) and auth mode as reported.
 */
public class DB20WifiBean {
    private String wifiSsid;
    private int wifiSingnal;
    private String wifiAuthMode;

    public DB20WifiBean() {
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public int getWifiSingnal() {
        return wifiSingnal;
    }

    public void setWifiSingnal(int wifiSingnal) {
        this.wifiSingnal = wifiSingnal;
    }

    public String getWifiAuthMode() {
        return wifiAuthMode;
    }

    public void setWifiAuthMode(String wifiAuthMode) {
        this.wifiAuthMode = wifiAuthMode;
    }
}
