/*
 * Holds one recorded event: index, time zone values, event code and type, recording state, start
 * time and offset. updateTime turns the recording time, seconds since the epoch, into alarmTime
 * and alarmDay strings, always in GMT+0, with the day order chosen by the constructor's indexSdf.
 * The zone fields are stored but updateTime does not apply them, and alarmTime stays null until
 * updateTime runs, so call it after setRecTime.
 */
package com.base.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DB20Alarm {
    private int index;
    private int zone_hour;
    private int zone_minute;
    private int zone_dst;
    private String eventCode;
    private int rec_state;
    private int rec_time;
    private int offset;

    private int event_type;

    private String alarmTime;
    private String alarmDay;

    /**
     * 1 gives month/day/year, 2 gives day/month/year, and any other value year/month/day.
     */
    private int indexSdf = 0;
    /**
     * Each object owns its formatters; Locale.US keeps the output digits ASCII whatever the device
     * locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private SimpleDateFormat sdf_mdy = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private SimpleDateFormat sdf_dmy = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    TimeZone tzone = TimeZone.getTimeZone("GMT+0");

    public DB20Alarm(int indexSdf) {
        this.indexSdf = indexSdf;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setZoneDst(int zone_dst) {
        this.zone_dst = zone_dst;
    }

    public void setZoneHour(int zone_hour) {
        this.zone_hour = zone_hour;
    }

    public int getIndex() {
        return index;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public int getZoneDst() {
        return zone_dst;
    }

    public int getZoneHour() {
        return zone_hour;
    }

    public void setZoneMinute(int zone_minute) {
        this.zone_minute = zone_minute;
    }

    public int getZoneMinute() {
        return zone_minute;
    }

    public void setRecState(int rec_state) {
        this.rec_state = rec_state;
    }

    public int getRecState() {
        return rec_state;
    }

    public void setRecTime(int rec_time) {
        this.rec_time = rec_time;
    }

    public int getRecTime() {
        return rec_time;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getAlarmDay() {
        return alarmDay;
    }

    public int getRecOffset() {
        return offset;
    }

    public void setRecOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Values for event_type; setEvent_type stores any int without checking it against these.
     */
    public static final int EVENT_TYPE_PIR = 0;
    public static final int EVENT_TYPE_DB_BUTTON = 1;
    public static final int EVENT_TYPE_TAMPER = 2;
    public static final int EVENT_TYPE_LOWPOWER = 3;

    public void updateTime() {
        tzone = TimeZone.getTimeZone("GMT+0");
        // The 1000L makes the product a long; an int product would overflow once rec_time passed
        // 2147483 seconds. Example: rec_time 90061 is one day plus 3661 s, giving 01:01:01 and a
        // day of 1970/01/02, 01/02/1970 or 02/01/1970 depending on indexSdf.
        Date dt = new Date(rec_time * 1000L);
        sdf.setTimeZone(tzone);
        alarmTime = sdf.format(dt);

        if (indexSdf == 1) {
            sdf_mdy.setTimeZone(tzone);
            alarmDay = sdf_mdy.format(dt);
        } else if (indexSdf == 2) {
            sdf_dmy.setTimeZone(tzone);
            alarmDay = sdf_dmy.format(dt);
        } else {
            sdf_ymd.setTimeZone(tzone);
            alarmDay = sdf_ymd.format(dt);
        }
    }

    public void setAlarmDay(String alarmDay) {
        this.alarmDay = alarmDay;
    }

    public int getEvent_type() {
        return event_type;
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }
}
