package com.selnevik.custom.view;

/**
 * Told by StateVolumeView which volume step the user touched ("0", "1" or "2").
 */
public interface VolumeStateInterface {
    void onPickCallBack(String state);
}
