/*
 * Event carrying an id, a mode and an IP string, each replaceable after construction.
 */
package com.base.event;

public class LoginMessage {
    private String  mGid;
    private String  mMode;
    private String  mIP;

    public LoginMessage(String  gid ,String mode ,String ip)
    {
        this.mGid = gid;
        this.mMode = mode;
        this.mIP = ip;

    }
    /**
     * setAccount and getDeviceId write and read the same mGid field that the constructor fills
     * from its gid argument.
     */
    public void setAccount(String gid)
    {
        this.mGid = gid;
    }
    public String getDeviceId()
    {
        return mGid;
    }

    public void setMode(String mode)
    {
        this.mMode = mode;
    }

    public String getMode()
    {
        return mMode;
    }


    public void setIP(String ip)
    {
        this.mIP = ip;
    }

    public String getIP()
    {
        return mIP;
    }
}
