package com.base.utils;

import com.base.database.Account;

/**
 * The com.base.database.DateUtils checks, reached from the com.base.utils package.
 */
public class DateUtils {
    /**
     * The shared user's access window (date period, time range, weekdays).
     */
    public static boolean myChecAuthDate(Account a) {
        return com.base.database.DateUtils.myChecAuthDate(a);
    }

    public static String getFormatedDateTime(String s, String format) {
        return com.base.database.DateUtils.getFormatedDateTime(s, format);
    }
}
