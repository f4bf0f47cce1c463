/*
 * Describes one named group as an ID, a name, a class string and a list of string entries. The
 * entry list is never handed out as null: the no-argument constructor creates it, and its getter
 * creates a new empty list when the four-argument constructor or the setter stored null.
 */
package com.selnevik.k1.bean;

import java.util.ArrayList;
import java.util.List;

public class HueWhereBean {

    private String hueWhereID;
    private String hueWhereName;
    private List<String> hueWhereLightMap;
    private String hueWhereClass;

    public HueWhereBean() {
        super();
        this.hueWhereLightMap = new ArrayList<String>();
    }

    public HueWhereBean(String hueWhereID, String hueWhereName, List<String> hueWhereLightMap,String hueWhereClass) {
        super();
        this.hueWhereID = hueWhereID;
        this.hueWhereName = hueWhereName;
        // Stores the caller's list itself, so later changes to that list show up here too.
        this.hueWhereLightMap = hueWhereLightMap;
        this.hueWhereClass = hueWhereClass;
    }

    public List<String> getHueWhereLightMap() {
        // Replacing null here means callers can add to the returned list without a null check, and
        // the new list is kept, so later calls return the same one.
        if (this.hueWhereLightMap == null) {
            this.hueWhereLightMap = new ArrayList<String>();
        }
        return hueWhereLightMap;
    }

    public void setHueWhereLightMap(List<String> hueWhereLightMap) {
        this.hueWhereLightMap = hueWhereLightMap;
    }

    public String getHueWhereID() {
        return hueWhereID;
    }

    public void setHueWhereID(String hueWhereID) {
        this.hueWhereID = hueWhereID;
    }

    public String getHueWhereName() {
        return hueWhereName;
    }

    public void setHueWhereName(String hueWhereName) {
        this.hueWhereName = hueWhereName;
    }

    public String getHueWhereClass() {
        return hueWhereClass;
    }

    public void setHueWhereClass(String hueWhereClass) {
        this.hueWhereClass = hueWhereClass;
    }

    @Override
    public String toString() {
        return "HueWhereBean{" +
            "hueWhereID='" + hueWhereID + '\'' +
            ", hueWhereName='" + hueWhereName + '\'' +
            ", hueWhereLightMap=" + hueWhereLightMap +
            ", hueWhereClass='" + hueWhereClass + '\'' +
            '}';
    }
}
