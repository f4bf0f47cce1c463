/*
 * Stand-in for com.lib.utils.DeviceWifiManager of the camera SDK "FunSDK" (not served): reads the
 * phone's current Wi-Fi (SSID, scan results, DHCP, MAC) from Android's WifiManager.
 */
package com.lib.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class DeviceWifiManager {
    private static DeviceWifiManager instance;
    private final WifiManager wifiManager;

    private DeviceWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized DeviceWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceWifiManager(context);
        }
        return instance;
    }

    public String getSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public ScanResult getCurScanResult(String ssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null || ssid == null) return null;
        String wanted = XUtils.initSSID(ssid);
        for (ScanResult r : results) {
            if (wanted.equals(XUtils.initSSID(r.SSID))) return r;
        }
        return null;
    }

    /** Encryption type of the network ssid (see XUtils), 0 when it is not in the scan results. */
    public int getSecurity(String ssid) {
        ScanResult r = getCurScanResult(ssid);
        return r == null ? 0 : XUtils.getEncrypPasswordType(r.capabilities);
    }

    public DhcpInfo getDhcpInfo() {
        DhcpInfo info = wifiManager.getDhcpInfo();
        return info == null ? new DhcpInfo() : info;
    }

    public String getMacAddress() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }
}
