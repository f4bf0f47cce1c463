/*
 * Event carrying a gid, a username, a topic and a message.
 */
package com.base.event;

public class OnMessageCallbackDIB {
    private  String mTopic ;
    private  String mMsg ;
    private final String mGid;
    private String mUsername ;


    /**
     * The argument order is gid, username, topic, msg. Only the gid field is final, but none of
     * the fields has a setter.
     */
    public OnMessageCallbackDIB(String gid, String username, String topic, String msg) {
        this.mGid = gid;
        this.mUsername = username;
        this.mTopic = topic;
        this.mMsg = msg;
    }
    public String getTopic() {
        return mTopic;
    }
    public String getMsg() {
        return mMsg;
    }
    public String getGid() {
        return mGid;
    }
    public String getUsername() {
        return mUsername;
    }

}
