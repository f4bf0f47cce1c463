/*
 * Stand-in for com.lib.FunSDK, the camera SDK (not served), with only the AP-config calls the app
 * makes. onDevStartAPConfig hands the Wi-Fi settings (data "S:<ssid>P:<password>T:<type>") to the
 * camera on its access point (the device stand-in); when it joins the network the listener gets
 * message 5106 with arg1 = 0 and the device's SDK_CONFIG_NET_COMMON_V2 (UDP port, serial number =
 * its id) on the main looper. When no camera took them, once the search window passes without a
 * stop, the listener gets 5106 with arg1 = -1 ("no device configured").
 */
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class FunSDK {
    public static final int MSG_DEV_AP_CONFIG = 5106;
    private static final long AP_CONFIG_WINDOW_MS = 3000;
    private static final String[] AUTH_MODES = {"OPEN", "WEP", "WPA", "WPA2"};

    private final IFunSDKResult listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    private FunSDK(IFunSDKResult listener) {
        this.listener = listener;
    }

    public static FunSDK getInstance(IFunSDKResult listener) {
        return new FunSDK(listener);
    }

    public synchronized int onDevStartAPConfig(int type, int mode, String ssid, String data, String info,
                                               String gateway, int encType, int port, String mac, int timeout) {
        onDevStopAPConfig();
        int p = data.indexOf("P:");
        int t = data.lastIndexOf("T:");
        String password = p >= 0 && t > p ? data.substring(p + 2, t) : "";
        String gid = standin.device.Devices.apGid();
        if (gid != null && !standin.device.Devices.joined(gid)) {
            standin.device.Devices.apJoin(ssid, password,
                    encType >= 0 && encType < AUTH_MODES.length ? AUTH_MODES[encType] : "WPA2");
        }
        final boolean configured = gid != null && standin.device.Devices.joined(gid);
        final byte[] common = configured ? common(gid) : new byte[0];
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (FunSDK.this) {
                    if (pending != this) return;
                    pending = null;
                }
                Message msg = Message.obtain();
                msg.what = MSG_DEV_AP_CONFIG;
                msg.arg1 = configured ? 0 : -1;
                listener.OnFunSDKResult(msg, new MsgContent(common));
            }
        };
        handler.postDelayed(pending, configured ? 0 : AP_CONFIG_WINDOW_MS);
        return 0;
    }

    public synchronized int onDevStopAPConfig() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        return 0;
    }

    /** SDK_CONFIG_NET_COMMON_V2 as the SDK lays it out (see G): UDP port, then the 64-byte serial number. */
    private static byte[] common(String gid) {
        ByteBuffer buf = ByteBuffer.allocate(4 + 64).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(40001);
        byte[] sn = gid.getBytes(StandardCharsets.UTF_8);
        buf.put(sn, 0, Math.min(sn.length, 63));
        return buf.array();
    }
}
