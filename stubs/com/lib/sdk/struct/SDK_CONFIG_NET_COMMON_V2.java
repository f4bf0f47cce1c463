/*
 * Stand-in for com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2 of the camera SDK "FunSDK" (not
 * served): a device's network settings, with only the fields the app reads or sets.
 */
package com.lib.sdk.struct;

public class SDK_CONFIG_NET_COMMON_V2 {
    public int st_07_UDPPort;
    public byte[] st_14_sSn = new byte[64];
}
