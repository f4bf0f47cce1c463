package com.base.database;

/**
 * One alarm comment entry (e, t, u, c) sent by SystemUtility.setAlarmImfoComment.
 */
public class ParamBean {
    private String e;
    private String t;
    private String u;
    private String c;

    public String getE() {
        return e;
    }

    public String getT() {
        return t;
    }

    public String getU() {
        return u;
    }

    public String getC() {
        return c;
    }
}
