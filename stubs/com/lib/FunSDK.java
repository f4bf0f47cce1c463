/*
 * Stand-in for com.lib.FunSDK, the camera SDK (not served), with only the AP-config calls the app
 * makes. onDevStartAPConfig would broadcast the Wi-Fi settings for a device in AP mode and answer
 * with message 5106 (arg1 >= 0 and the device's SDK_CONFIG_NET_COMMON_V2 when a device took them).
 * No device answers here, so once the search window passes without a stop, the listener gets 5106
 * with arg1 = -1 ("no device configured") on the main looper.
 */
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class FunSDK {
    public static final int MSG_DEV_AP_CONFIG = 5106;
    private static final long AP_CONFIG_WINDOW_MS = 3000;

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
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (FunSDK.this) {
                    if (pending != this) return;
                    pending = null;
                }
                Message msg = Message.obtain();
                msg.what = MSG_DEV_AP_CONFIG;
                msg.arg1 = -1;
                listener.OnFunSDKResult(msg, new MsgContent(new byte[0]));
            }
        };
        handler.postDelayed(pending, AP_CONFIG_WINDOW_MS);
        return 0;
    }

    public synchronized int onDevStopAPConfig() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        return 0;
    }
}
