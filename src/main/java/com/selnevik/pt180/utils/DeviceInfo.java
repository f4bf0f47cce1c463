package com.selnevik.pt180.utils;

/**
 * devAccount: 设备的用户名
 * devPassword:设备的密码
 * did:设备的did
 * devGid:设备gid
 */

public class DeviceInfo {

    /**
     * Plain mutable holder; every field stays null until a caller assigns it.
     */
    public String devAccount;

    public String devPassword;

    public String did;

    public String devGid;

}
