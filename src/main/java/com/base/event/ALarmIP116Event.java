/*
 * Event carrying a list of PT180hAlarm entries; getAlarmList never returns null.
 */
package com.base.event;

import com.base.database.PT180hAlarm;

import java.util.ArrayList;

public class ALarmIP116Event {

    private ArrayList<PT180hAlarm> alarmList = new ArrayList<>();

    public ALarmIP116Event(ArrayList<PT180hAlarm> alarmList) {
        this.alarmList = alarmList;
    }

    public ArrayList<PT180hAlarm> getAlarmList() {

        // A null list passed to the constructor is replaced by an empty one on first read.
        if (alarmList == null) {
            alarmList = new ArrayList<>();
        }
        return alarmList;
    }
}
