/*
 * Stand-in for com.lib.IFunSDKResult of the camera SDK "FunSDK" (not served): the result callback.
 */
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent ex);
}
