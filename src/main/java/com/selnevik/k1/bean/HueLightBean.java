/*
 * Holds four string attributes of a single light as plain mutable fields. There is no constructor,
 * so every field stays null until its setter runs, unlike HueBean, which starts with empty
 * strings.
 */
package com.selnevik.k1.bean;

public class HueLightBean {
    
    private String hueLightID;
    private String hueLightName;
    private String hueLightType;
    private String hueLightModelid;
    
    public String getHueLightID() {
        return hueLightID;
    }
    public void setHueLightID(String hueLightID) {
        this.hueLightID = hueLightID;
    }
    public String getHueLightName() {
        return hueLightName;
    }
    public void setHueLightName(String hueLightName) {
        this.hueLightName = hueLightName;
    }
    public String getHueLightType() {
        return hueLightType;
    }
    public void setHueLightType(String hueLightType) {
        this.hueLightType = hueLightType;
    }
    public String getHueLightModelid() {
        return hueLightModelid;
    }
    public void setHueLightModelid(String hueLightModelid) {
        this.hueLightModelid = hueLightModelid;
    }
    @Override
    public String toString() {
        // Prints all four fields in single quotes, so a field that was never set appears as
        // 'null'.
        return "HueLightBean{" +
            "hueLightID='" + hueLightID + '\'' +
            ", hueLightName='" + hueLightName + '\'' +
            ", hueLightType='" + hueLightType + '\'' +
            ", hueLightModelid='" + hueLightModelid + '\'' +
            '}';
    }
    
}
