/*
 * Caches the results of an alarm query: alarm entries in insertion order, file details keyed by
 * alarm id, a total count, the requested time window with its start index, and separate lists of
 * PT180hAlarm and DB20Alarm records. The setters only store values and the getters return the live
 * collections, so outside code fills and reads each holder. All accessors synchronize on the
 * manager except the two DB20Alarm ones.
 */
package com.base.database;

import android.content.Context;

import com.base.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmManager {
    private ArrayList<AlarmInfo> alarmInfoList;
    private HashMap<String, FileInfo> alarmFileInfoMap;
    private int alarmCount;
    private String alarmStartTime;
    private String alarmEndTime;
    private int alarmStartIndex;

    private ArrayList<PT180hAlarm> pt180hAlarmInfoList;
    private ArrayList<DB20Alarm> db20AlarmArrayList;

    private static final Log LOG = Log.Companion.getLog();

    private Context mCtx;

    public AlarmManager(Context c) {
        alarmInfoList = new ArrayList<AlarmInfo>();
        alarmFileInfoMap = new HashMap<String, FileInfo>();
        pt180hAlarmInfoList = new ArrayList<PT180hAlarm>();

        db20AlarmArrayList = new ArrayList<DB20Alarm>();
        mCtx = c;
    }

    /**
     * An inner, non-static class, so each instance is created through an AlarmManager, as
     * manager.new AlarmInfo().
     */
    public class AlarmInfo {
        private String alarmId;
        private String devRid;

        private String alarmTime;

        public void setAlarmId(String id) {
            alarmId = id;
        }

        public String getAlarmId() {
            return alarmId;
        }

        public void setAlarmTime(String time) {
            alarmTime = time;
        }

        public String getAlarmTime() {
            return alarmTime;
        }
    }

    public class FileInfo {
        private String alarmId;
        private String channelNo;
        private String fileName;
        private String fileType;
        private String location;
        private String triggerType;
        private String bucket;

        public void setAlarmId(String id) {
            alarmId = id;
        }

        public String getAlarmId() {
            return alarmId;
        }

        public void setChannelNo(String no) {
            channelNo = no;
        }

        public String getChannelNo() {
            return channelNo;
        }

        public void setFileName(String name) {
            fileName = name;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileType(String type) {
            fileType = type;
        }

        public String getFileType() {
            return fileType;
        }

        public void setLocation(String loc) {
            location = loc;
        }

        public String getLocation() {
            return location;
        }

        public void setTriggerType(String type) {
            triggerType = type;
        }

        public String getTriggerType() {
            return triggerType;
        }
    }

    public synchronized void addAlarmInfoList(AlarmInfo alarmInfo) {

        // AlarmInfo does not override equals, so contains and remove match only the same instance:
        // re-adding it moves it to the end, while a new instance carrying the same id is kept as a
        // second entry.
        if (alarmInfoList.contains(alarmInfo)) {
            alarmInfoList.remove(alarmInfo);
        }
        alarmInfoList.add(alarmInfo);


    }

    public synchronized ArrayList<AlarmInfo> getAlarmInfoList() {
        return alarmInfoList;
    }

    public synchronized void clearAlarmInfoList() {
        alarmInfoList.clear();
    }

    public synchronized void putAlarmFileInfoMap(String id, FileInfo info) {
        // A later put with the same id replaces the earlier file info.
        alarmFileInfoMap.put(id, info);
    }

    public synchronized HashMap<String, FileInfo> getAlarmFileInfoMap() {
        return alarmFileInfoMap;
    }

    public synchronized void clearAlarmFileInfoMap() {
        alarmFileInfoMap.clear();
    }

    public synchronized void setCount(int count) {
        alarmCount = count;
    }

    public synchronized int getCount() {
        return alarmCount;
    }

    public synchronized void setAlarmTime(String s, String e, int startIndex) {
        // All three values come from one call, so the getters below report a start, end and index
        // that were stored together.
        alarmStartTime = s;
        alarmEndTime = e;
        alarmStartIndex = startIndex;
    }

    public synchronized String getStartTime() {
        return alarmStartTime;
    }

    public synchronized String getEndTime() {
        return alarmEndTime;
    }

    public synchronized int getStartIndex() {
        return alarmStartIndex;
    }

    public synchronized void setPt180hAlarmInfoList(ArrayList<PT180hAlarm> info) {
        // Keeps the caller's list object, so clearPt180hAlarmInfoList later empties that same
        // list.
        pt180hAlarmInfoList = info;
    }

    public synchronized ArrayList<PT180hAlarm> getPt180hAlarmInfoList() {
        return pt180hAlarmInfoList;
    }

    public synchronized void clearPt180hAlarmInfoList() {
        pt180hAlarmInfoList.clear();
    }

    public ArrayList<DB20Alarm> getDb20AlarmArrayList() {
        return db20AlarmArrayList;
    }

    public void setDb20AlarmArrayList(ArrayList<DB20Alarm> db20AlarmArrayList) {
        this.db20AlarmArrayList = db20AlarmArrayList;
    }
}
