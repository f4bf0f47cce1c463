/*
 * Event carrying a gid, a username and an integer status, all fixed at construction with no
 * setters.
 */
package com.base.event;

public class OnConnectCallbackDIB {
    private String mgid;
    private String musername;
    private int status;

    public OnConnectCallbackDIB(String gid, String username, int status) {
        this.mgid = gid;
        this.musername = username;
        this.status = status;
    }

    public String getGid() {
        return mgid;
    }

    public int getStatus() {
        return status;
    }

    public String getUsername() {
        return musername;
    }
}
