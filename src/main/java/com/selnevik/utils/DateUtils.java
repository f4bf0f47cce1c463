package com.selnevik.utils;

/**
 * The app's date helpers: the same static API as com.base.database.DateUtils
 * (myChecAuthDate, IsToday, dateToStamp, getDate, getDay, getMonth, getDays, ...).
 */
public class DateUtils extends com.base.database.DateUtils {
}
