package com.selnevik.db20.view;

/**
 * Range picked in DB20Calender: days of month, 1-based months and full years for the start and
 * the end of the range.
 */
public interface ICalenderCallback {
    void onPickCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear);
}
