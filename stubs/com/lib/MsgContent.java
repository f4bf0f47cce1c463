/*
 * Stand-in for com.lib.MsgContent of the camera SDK "FunSDK" (not served): the payload that goes
 * with a result message.
 */
package com.lib;

public class MsgContent {
    public byte[] pData;

    public MsgContent(byte[] pData) {
        this.pData = pData;
    }
}
