/*
 * Groups the settings of one mode: integer options, a map of string values, a map from string keys
 * to HueWhereBean groups, and a list of string entries. The constructor creates all three
 * collections empty, so callers can add to them straight away, but the setters replace them with
 * whatever is passed, null included. Getters return the live collections, so changes made through
 * them change this object.
 */
package com.selnevik.k1.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HueModeSettingBean {

    /**
     * The int fields start at 0 because the constructor leaves them unset.
     */
    private int hueIslinkage;
    private Map<String, String> hueWeekMap;
    private int hueEffect;
    private int hueDuration;
    private Map<String,HueWhereBean> hueWhereBeanMap;
    /**
     * Despite its name this is a List of strings, not a map, so order and duplicates are kept.
     */
    private List<String> hueLightBeanMap;
    private int hueSceneSepID;

    public HueModeSettingBean() {
        super();
        this.hueWeekMap = new HashMap<String, String>();
        this.hueWhereBeanMap = new HashMap<String, HueWhereBean>();
        this.hueLightBeanMap = new ArrayList<String>();
    }

    public int getHueIslinkage() {
        return hueIslinkage;
    }

    public void setHueIslinkage(int hueIslinkage) {
        this.hueIslinkage = hueIslinkage;
    }

    public Map<String, String> getHueWeekMap() {
        return hueWeekMap;
    }

    public void setHueWeekMap(Map<String, String> hueWeekMap) {
        this.hueWeekMap = hueWeekMap;
    }

    public int getHueEffect() {
        return hueEffect;
    }

    public void setHueEffect(int hueEffect) {
        this.hueEffect = hueEffect;
    }

    public int getHueDuration() {
        return hueDuration;
    }

    public void setHueDuration(int hueDuration) {
        this.hueDuration = hueDuration;
    }

    public Map<String, HueWhereBean> getHueWhereBeanMap() {
        return hueWhereBeanMap;
    }

    public void setHueWhereBeanMap(Map<String, HueWhereBean> hueWhereBeanMap) {
        this.hueWhereBeanMap = hueWhereBeanMap;
    }

    public List<String> getHueLightBeanMap() {
        return hueLightBeanMap;
    }

    public void setHueLightBeanMap(List<String> hueLightBeanMap) {
        this.hueLightBeanMap = hueLightBeanMap;
    }

    public int getHueSceneSepID() {
        return hueSceneSepID;
    }

    public void setHueSceneSepID(int hueSceneSepID) {
        this.hueSceneSepID = hueSceneSepID;
    }

    @Override
    public String toString() {
        // Prints the collections through their own toString, so each nested HueWhereBean shows
        // with its own fields.
        return "HueModeSettingBean{" +
            "hueIslinkage=" + hueIslinkage +
            ", hueWeekMap=" + hueWeekMap +
            ", hueEffect=" + hueEffect +
            ", hueDuration=" + hueDuration +
            ", hueWhereBeanMap=" + hueWhereBeanMap +
            ", hueLightBeanMap=" + hueLightBeanMap +
            '}';
    }
}
