package com.base.database;

/**
 * Cloud device list; AccountManager keeps its DeviceListBean entries keyed by device id.
 */
public class SelnevikCloudDeviceListBean {
    public static class DeviceListBean {
        private String deviceID;

        public String getDeviceID() {
            return deviceID;
        }
    }
}
