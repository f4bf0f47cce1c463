/*
 * Holds one list of control sensors behind the object lock, inserting each new sensor or replacing
 * the one with the same uid in place.
 */
package com.base.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class K1ManagerCtrlSensor {
    private Context mCtx;


    List<K1Sensor> sensorList = new ArrayList<K1Sensor>();

    public K1ManagerCtrlSensor(Context ctx) {
        mCtx = ctx;
    }

    public synchronized void addSensor(K1Sensor s) {
        for (int i = 0; i < sensorList.size(); i++) {
            // Objects.equals lets a null uid match another null uid instead of throwing.
            if (Objects.equals(sensorList.get(i).getUid(), s.getUid())) {
                sensorList.set(i, s);
                return;
            }
        }
        sensorList.add(s);
    }

    public synchronized void sortSensorList() {
    }

    public synchronized List<K1Sensor> getSensorList() {
        // Returns the live list, so callers iterate it outside the lock.
        return sensorList;
    }

    public synchronized void clear() {
        sensorList.clear();
    }
}
