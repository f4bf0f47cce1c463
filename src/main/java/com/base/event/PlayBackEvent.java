/*
 * Event carrying a day value, a count and a list of sdTime entries.
 */
package com.base.event;

import com.base.database.sdTime;

import java.util.ArrayList;

public class PlayBackEvent {
    private int day;
    private int count;
    /**
     * The constructor replaces this empty list with its argument, so getSDTime returns the
     * caller's list as given, including null.
     */
    private ArrayList<sdTime> sdTimeList = new ArrayList<>();

    public PlayBackEvent(int day, int count, ArrayList<sdTime> sdTimeList) {
        this.day = day;
        this.count = count;
        this.sdTimeList = sdTimeList;
    }

    public int getDay() {
        return day;
    }

    public ArrayList<sdTime> getSDTime() {
        return sdTimeList;
    }

    public int getCount() {
        return count;
    }
}
