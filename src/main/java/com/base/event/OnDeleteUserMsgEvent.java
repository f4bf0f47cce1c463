/*
 * Event carrying one final message string, read through getMsg.
 */
package com.base.event;

public class OnDeleteUserMsgEvent {
    private final String msg;

    public OnDeleteUserMsgEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
