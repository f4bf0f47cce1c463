/*
 * Callback for protocol replies: success gets a command code and an object, failure an int error
 * code.
 */
package com.selnevik.pt180.utils;

public interface IProtocolResponse {
    int TLV_T_SEND_SUCCESS=0;
    int TLV_T_LOGIN_SUCCESS=1;
    int TLV_T_LOGIN_ERR_INFO=2;
    int TLV_T_CONNECT_FAILED=3;
    int TLV_T_TIME_OUT=4;
    int TLV_T_LOGIN_FAILED=-10;

    int RESULT_SUCCESSED=100;

    void onSuccessed(int cmd,Object obj);
    void onFailed(int err);
}
