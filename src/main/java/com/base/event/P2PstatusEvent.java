package com.base.event;

/**
 * P2P link state of a device: 20 = ready, 21 = lost.
 */
public class P2PstatusEvent {
    private String mgid;
    private int status;

    public P2PstatusEvent(String gid, int status) {
        this.mgid = gid;
        this.status = status;
    }

    public String getGid() {
        return mgid;
    }

    public int getStatus() {
        return status;
    }
}
