/*
 * Immutable value that holds a device ID, a credentials ID and a network SSID. All three are set
 * once in the constructor, without validation, and exposed only through getters.
 */
package com.selnevik.pt180.utils;

public class SoftApBackupHolder {
    private String deviceId;
    private String credentialsId;
    private String networkSsid;

    public SoftApBackupHolder(String deviceId, String credentialsId, String networkSsid) {
        this.deviceId = deviceId;
        this.credentialsId = credentialsId;
        this.networkSsid = networkSsid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCredentialsId() {
        return credentialsId;
    }

    public String getNetworkSsid() {
        return networkSsid;
    }
}
