/*
 * Holds one set of connection details as plain mutable fields. The no-argument constructor fills
 * every field with a placeholder, so no getter returns null until a setter is given null.
 */
package com.selnevik.k1.bean;

public class HueBean {
    
    private int hueID;
    private String hueIP;
    private String hueunqueID;
    private String hueUserName;
    private String hueNickName;
    
    public HueBean() {
        super();
        // Starts at -1 instead of Java's default 0, and the string fields below start empty
        // instead of null.
        hueID = -1;
        hueIP = "";
        hueunqueID = "";
        hueUserName = "";
        hueNickName = "";
    }
    public int getHueID() {
        return hueID;
    }
    public void setHueID(int hueID) {
        this.hueID = hueID;
    }
    public String getHueIP() {
        return hueIP;
    }
    public void setHueIP(String hueIP) {
        this.hueIP = hueIP;
    }
    public String getHueUserName() {
        return hueUserName;
    }
    public void setHueUserName(String hueUserName) {
        this.hueUserName = hueUserName;
    }
    public String getHueNickName() {
        return hueNickName;
    }
    public void setHueNickName(String hueNickName) {
        this.hueNickName = hueNickName;
    }
    public String getHueunqueID() {
        return hueunqueID;
    }
    public void setHueunqueID(String hueunqueID) {
        this.hueunqueID = hueunqueID;
    }
    @Override
    public String toString() {
        // Includes all five fields, with string values in single quotes, so an empty one shows as
        // ''.
        return "HueBean{" +
            "hueID=" + hueID +
            ", hueIP='" + hueIP + '\'' +
            ", hueunqueID='" + hueunqueID + '\'' +
            ", hueUserName='" + hueUserName + '\'' +
            ", hueNickName='" + hueNickName + '\'' +
            '}';
    }
}
