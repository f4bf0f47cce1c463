/*
 * Event carrying a gid and a username, both set once in the constructor and only read afterwards.
 */
package com.base.event;

public class OnDisconnectCallbackDIB {
    private String mGid;
    private String musername;
    public OnDisconnectCallbackDIB(String gid ,String username) {
        this.mGid = gid;
        this.musername = username;
    }

    public String getGid() {
        return mGid;
    }

    public String getUsername() {
        return musername;
    }

}
