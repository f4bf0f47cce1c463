/*
 * Holds one time entry with start and end positions, a record type and an epoch time in seconds.
 * setTime derives both positions from the time as whole minutes past GMT midnight. It formats the
 * time as a yyyyMMdd string and parses that back through getStringToDate to get midnight, and it
 * overwrites any positions set earlier.
 */
package com.base.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class sdTime {
    private int startPosition;
    private int endPosition;
    private int time;
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private SimpleDateFormat sdf_day = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private String recdType;


    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setRecdType(String recdType) {
        this.recdType = recdType;
    }

    public int getStartPosition() {
        return startPosition;

    }

    public int getEndPosition() {
        return endPosition;
    }

    public String getRecdType() {
        return recdType;
    }

    public void setTime(int time) {
        this.time = time;
        // The long cast keeps seconds times 1000 from overflowing int. Example: time 90061 gives
        // midnight 86400, so both positions become (90061-86400)/60 = 61.
        Date d = new Date((long) this.time * 1000);
        sdf_day.setTimeZone(tzone);
        String day = sdf_day.format(d);
        int daytime = getStringToDate(day);
        // minutes elapsed since midnight (GMT) of the same day
        startPosition = (this.time - daytime) / 60;
        endPosition = startPosition;
    }

    public int getTime() {
        return time;
    }

    /**
     * Both date formats use this zone, so midnight is always computed in GMT.
     */
    TimeZone tzone = TimeZone.getTimeZone("GMT+0:00");

    /**
     * 将短时间格式字符串转换为时间 yyyyMMdd
     */

    public int getStringToDate(String strDate) {
        sdf_day.setTimeZone(tzone);
        Date strtodate = new Date();
        try {
            strtodate = sdf_day.parse(strDate);
        } catch (ParseException e) {
            // On a parse failure strtodate keeps the current time, so the result is the current
            // time in seconds.
            e.printStackTrace();
        }
        return (int) (strtodate.getTime() / 1000);
    }
}
