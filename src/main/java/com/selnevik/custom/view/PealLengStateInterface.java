package com.selnevik.custom.view;

/**
 * Told by StatePealLenghtView which alarm sound length the user touched ("1" to "5" minutes).
 */
public interface PealLengStateInterface {
    void onPealCallBack(String state);
}
