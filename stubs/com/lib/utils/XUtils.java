/*
 * Stand-in for com.lib.utils.XUtils of the camera SDK "FunSDK" (not served): Wi-Fi string helpers.
 * Encryption types handed to the AP config: 0 open, 1 WEP, 2 WPA, 3 WPA2 (RSN).
 */
package com.lib.utils;

public class XUtils {

    /** Drops the quotes Android puts around an SSID. */
    public static String initSSID(String ssid) {
        if (ssid == null) return "";
        String s = ssid;
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** Encryption type from a ScanResult capabilities string such as "[WPA2-PSK-CCMP][ESS]". */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) return 0;
        String c = capabilities.toUpperCase();
        if (c.contains("WPA2") || c.contains("RSN")) return 3;
        if (c.contains("WPA")) return 2;
        if (c.contains("WEP")) return 1;
        return 0;
    }
}
