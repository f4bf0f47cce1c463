/*
 * Immutable pair of a device gid and its IP address, set once by the constructor.
 */
package com.selnevik.pt180.utils;

public class LANGidIp {
    private String Gid;
    private String Ip;
    public LANGidIp(String gid,String ip){
        Gid = gid;
		Ip = ip;
    }
    public String getGid() {
        return Gid;
    }
    public String getIp() {
        return Ip;
    }
}
