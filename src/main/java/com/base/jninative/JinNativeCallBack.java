package com.base.jninative;

/**
 * Receives decoded video frames (RGB565, width * height * 2 bytes) from NativeAgent.
 */
public interface JinNativeCallBack {
    void onDecFrame(int index, byte[] buf, int len, int width, int height, long time, int extra1, int extra2);
}
