package com.selnevik.custom.view;

/**
 * Receives the zero-padded hour and minute picked in a group time wheel popup.
 */
public interface IGroupTimeCallback {
    void onPickCallBack(String hour, String minute);
}
