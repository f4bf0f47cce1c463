/*
 * Plain holder for one device's identity and reporting settings: gid, product and model ids,
 * alias, authorization code, period, scheduled report time and day, and a time zone. Every value
 * is kept as a String with no parsing or checks, and each setter simply overwrites its field, so
 * callers convert formats themselves.
 */
package com.base.database;

public class DeviceInfo
{
    private String Gid;//设备Gid
    private String ProductID;//设备产品类型
    private String ModelID;//设备型号
    private String DeviceAlias;//设备别名
    private String Auth;//设备授权码
    /**
     * Period, Time and Day are stored as text; nothing here checks that they are numeric or in
     * range.
     */
    private String Period;//周期上报时间
    private String Time;//定时上报时间
    private String Day;//定时上报天数
    /**
     * Stored as given like the fields above; null is allowed and returned unchanged by the getter.
     */
    private String TimeZone;

    public String getGid() {
        return Gid;
    }

    public void setGid(String gid) {
        this.Gid = gid;
    }
    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        this.ProductID = productID;
    }

    public String getModelID() {
        return ModelID;
    }

    public void setModelID(String modelID) {
        this.ModelID = modelID;
    }

    public String getDeviceAlias() {
        return DeviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.DeviceAlias = deviceAlias;
    }

    public String getAuth() {
        return Auth;
    }

    public void setAuth(String auth) {
        this.Auth = auth;
    }

    public String getPeriod(){
        return this.Period;
    }
    public void setPeriod(String Period){
        this.Period = Period;
    }
    public String getTime(){
        return this.Time;
    }
    public void setTime(String Time){
        this.Time = Time;
    }
    public String getDay(){
        return this.Day;
    }
    public void setDay(String Day){
        this.Day = Day;
    }
    public String getTimeZone(){
        return this.TimeZone;
    }
    public void setTimeZone(String TimeZone){
        this.TimeZone = TimeZone;
    }
}
