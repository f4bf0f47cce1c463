/*
 * Event carrying a topic string and a message string, read through getTopic and getMsg.
 */
package com.base.event;

public class OnLANMsg {
    private  String mTopic ;
    private  String mMsg ;
    public OnLANMsg(String topic, String msg) {
        this.mTopic = topic;
        this.mMsg = msg;
    }
    public String getTopic() {
        return mTopic;
    }
    public String getMsg() {
        return mMsg;
    }
}
