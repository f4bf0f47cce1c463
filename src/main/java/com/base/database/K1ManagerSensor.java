/*
 * Keeps in-memory collections for sensors, associations and devices. They are a map from device id
 * to sensor, lists of home, association and control sensors, a list of K1Assoc rules, and three
 * lists of K1DeviceListCache entries. Those three hold gateway sub-devices, Z-Wave devices and the
 * sub-device currently in use. Each add method scans its list for an entry with the same key (uid,
 * aid or device id) and replaces it in place, otherwise appends, so order follows first insertion.
 * Getters return the live lists and the clear methods empty them in place, so any caller holding a
 * list sees later changes.
 */
package com.base.database;

import android.content.Context;

import com.base.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class K1ManagerSensor {
    private static final Log LOG = Log.Companion.getLog();

    private Context mCtx;

    private List<K1Sensor> AssocSensorList = new ArrayList<>();

    private List<K1Sensor> AssocCtrlList = new ArrayList<>();

    /**
     * Keyed by device id. setSensor overwrites any earlier sensor for that id, and getSensor
     * returns null for an id never set.
     */
    private HashMap<String, K1Sensor> hashSensor = new HashMap<String, K1Sensor>();

    private List<K1Assoc> mK1AssocList = new ArrayList<K1Assoc>();


    private List<K1DeviceListCache> SubDevsDeviceList = new ArrayList<K1DeviceListCache>();
    //网关的子设备列表

    private List<K1DeviceListCache> ZwaveList = new ArrayList<K1DeviceListCache>();
    //ZWAVE

    private List<K1DeviceListCache> SubDevsDeviceOthersList = new ArrayList<K1DeviceListCache>();
    //当前正在操作的子设备（如：甲醛等）

    public K1ManagerSensor(Context ctx) {
        mCtx = ctx;
    }

    public synchronized void setSensor(String devId, K1Sensor s) {
        hashSensor.put(devId, s);
    }

    public synchronized K1Sensor getSensor(String devId) {
        return hashSensor.get(devId);
    }

    private List<K1Sensor> HomeSensorList = new ArrayList<K1Sensor>();

    /**
     * HOME - key sensor's id
     * @param s sensor to add or replace
     */
    public synchronized void addSensorHome(K1Sensor s) {
        // Compares with getUid().equals, so a stored sensor with a null uid throws
        // NullPointerException here, unlike the Objects.equals scan in K1ManagerCtrlSensor.
        for (int i = 0; i < HomeSensorList.size(); i++) {
            if (HomeSensorList.get(i).getUid().equals(s.getUid())) {
                HomeSensorList.set(i, s);
                return;
            }
        }
        HomeSensorList.add(s);
    }

    public synchronized List<K1Sensor> getHomeSensorList() {
        return HomeSensorList;
    }

    public synchronized void HomeSensorClear() {
        HomeSensorList.clear();
    }


    /**
     * Keyed by getAid(). A rule with an aid already present replaces the old one at its position;
     * a null aid on a stored rule throws NullPointerException.
     */
    public synchronized void addAssocAid(K1Assoc K1Assoc) {
        for (int i = 0; i < mK1AssocList.size(); i++) {
            if (mK1AssocList.get(i).getAid().equals(K1Assoc.getAid())) {
                mK1AssocList.set(i, K1Assoc);
                return;
            }
        }
        mK1AssocList.add(K1Assoc);
    }


    public synchronized List<K1Assoc> getK1AssocList() {
        return mK1AssocList;
    }

    public synchronized void K1AssocListclear() {
        mK1AssocList.clear();
    }



    public synchronized void K1AssocSensorListclear() { AssocSensorList.clear();}

    public synchronized List<K1Sensor> getK1AssocSensorlList() {return AssocSensorList;}

    public synchronized void K1AssocCtrlListclear() { AssocCtrlList.clear();}

    public synchronized List<K1Sensor> getK1AssocCtrlList() {return AssocCtrlList;}

    /**
     * Runs without the object lock, unlike the clear and get methods for the same list, so callers
     * sharing this object across threads must order calls themselves.
     */
    public void addAssocSensor(K1Sensor s) {
        for (int i = 0; i < AssocSensorList.size(); i++) {
            if (AssocSensorList.get(i).getUid().equals(s.getUid())) {
                AssocSensorList.set(i, s);
                return;
            }
        }
        AssocSensorList.add(s);

    }

    /**
     * Upserts into the control list by uid, also without the object lock.
     */
    public void addAssocStrl(K1Sensor s) {
        for (int i = 0; i < AssocCtrlList.size(); i++) {
            if (AssocCtrlList.get(i).getUid().equals(s.getUid())) {
                AssocCtrlList.set(i, s);
                return;
            }
        }
        AssocCtrlList.add(s);

    }
    //增加网关子设备列表
    public void addSubDevsSensor(K1DeviceListCache node) {
        // Matches entries by getmDeviceId(); like addAssocSensor it runs without the object lock.
        for (int i = 0; i < SubDevsDeviceList.size(); i++) {
            if (SubDevsDeviceList.get(i).getmDeviceId().equals(node.getmDeviceId())) {
                SubDevsDeviceList.set(i, node);
                return;
            }
        }
        SubDevsDeviceList.add(node);

    }
    //清除网关子设备列表
    public synchronized void K1SubDevsListclear() {
        SubDevsDeviceList.clear();
    }
    //返回网关子设备列表
    public synchronized List<K1DeviceListCache> getK1SubDevsList() {
        return SubDevsDeviceList;
    }

    //当前操作的子设备（如甲醛等）
    public void addSubDevsSensorOthers(K1DeviceListCache node) {
        // Same upsert by device id, applied to the list of sub-devices currently in use, also
        // without the lock.
        for (int i = 0; i < SubDevsDeviceOthersList.size(); i++) {
            if (SubDevsDeviceOthersList.get(i).getmDeviceId().equals(node.getmDeviceId())) {
                SubDevsDeviceOthersList.set(i, node);
                return;
            }
        }
        SubDevsDeviceOthersList.add(node);

    }
    //清除子设备列表
    public synchronized void K1SubDevsOthersListclear() {
        SubDevsDeviceOthersList.clear();
    }
    //返回子设备列表
    public synchronized List<K1DeviceListCache> getK1SubDevsOthersList() {
        return SubDevsDeviceOthersList;
    }

    //增加ZWAVE列表
    public synchronized void addZwave(K1DeviceListCache node) {
        // Runs under the lock, unlike the other device-list add methods; replaces by device id or
        // appends.
        for (int i = 0; i < ZwaveList.size(); i++) {
            if (ZwaveList.get(i).getmDeviceId().equals(node.getmDeviceId())) {
                ZwaveList.set(i, node);
                return;
            }
        }
        ZwaveList.add(node);
    }
    //返回ZWAVE列表
    public synchronized List<K1DeviceListCache> getZwaveList() {
        return ZwaveList;
    }

    public synchronized void K1ZwaveListclear() {ZwaveList.clear();}


}
