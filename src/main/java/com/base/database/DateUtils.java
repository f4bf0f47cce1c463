/*
 * Static date helpers that read the device clock in the default time zone, plus myChecAuthDate,
 * which decides whether an account at auth level 2 may be used now. That check turns today's date
 * and time from getYear, getMonth, getDay, getHour and getMinute into numbers, compares them with
 * ranges stored as strings on the Account, and asks getWeek for the weekday. The other methods
 * convert between epoch timestamps and formatted text, add a month or a year, count days and
 * Sundays in a month, and test whether a string names today.
 */
package com.base.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * thread safe Format, date, time
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();


    /**
     * Checks whether an account with auth level 2 is inside its authorized
     * date period, time range and weekdays right now.
     *
     * @param a account to check
     * @return
     */
    public static boolean myChecAuthDate(Account a) {
        // A null account passes every check, as does any account whose auth is not 2.
        if (a == null) {
            return true;
        }
        int nYear = getYear();
        int nMonth = getMonth();
        int nDay = getDay();
        String nHour = getHour();
        String nMinute = getMinute();
        //补0
        String mstrYear = nYear + "";
        // Month and day get a leading zero so the date forms an eight-digit yyyyMMdd number
        // comparable with the period bounds.
        String mstrMonth = nMonth < 10 && nMonth > 0 ? "0" + nMonth : (nMonth + "");
        String mstrDay = nDay < 10 && nDay > 0 ? "0" + nDay : nDay + "";
        String mstrHour = nHour;
        String mstrMunite = nMinute;
        if (a.getAuth() == 2) {
            String mstrPeriod = a.getmPeriod();
            String mstrTime = a.getmTime();
            String mstrAuthDay = a.getmDay();
            //check day
            if (mstrPeriod != null && mstrPeriod.length() != 0 && mstrPeriod.contains("-")) {
                // Both bounds are inclusive and parsed with Integer.valueOf, so a non-numeric side
                // throws NumberFormatException rather than returning false.
                int authStartDay = Integer.valueOf(mstrPeriod.substring(0, mstrPeriod.indexOf("-")));
                int authEndDay = Integer.valueOf(mstrPeriod.substring(mstrPeriod.indexOf("-") + 1, mstrPeriod.length()));
                String endstr = mstrYear + mstrMonth + mstrDay;
                int authNow = Integer.valueOf(endstr);
                if (authStartDay > authNow || authEndDay < authNow) {
                    return false;
                }
            }

            //check time
            if (mstrTime != null && mstrTime.length() != 0 && mstrTime.contains("-")) {
                int authStartTime = Integer.valueOf(mstrTime.substring(0, mstrTime.indexOf("-")));
                int authEndTime = Integer.valueOf(mstrTime.substring(mstrTime.indexOf("-") + 1, mstrTime.length()));
                // Hour and minute are already two digits, so 09 and 05 join to "0905", i.e. 905;
                // with a range "0800-1730" that falls between 800 and 1730 and passes.
                int authNowTime = Integer.valueOf(mstrHour + mstrMunite);
                if (authStartTime > authNowTime || authEndTime < authNowTime) {
                    return false;
                }
            }

            //check week
            if (mstrAuthDay != null && mstrAuthDay.length() != 0) {
                /**
                 * int 	DAY_OF_WEEK  星期 ==1代表星期天，==2表示星期一，==3代表星期二，==4代表星期三，==5代表星期四，==6代表星期五，==7代表星期六
                 */
                //周几，
                int weekNow = getWeek(nYear, nMonth, nDay);
                // Shifts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Sunday 1 becomes 0
                // and then 7, Monday 2 becomes 1.
                weekNow--;
                if (weekNow == 0) {
                    weekNow = 7;
                }
                String weekNowString = weekNow + "";
                // A plain substring test, so mDay "135" allows Monday, Wednesday and Friday.
                if (!mstrAuthDay.contains(weekNowString)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Get current date, the format is year-month-date
     *
     * @return
     */
    public static String getNowDate() {
        Date currentTime = new Date();
        // The non-ASCII characters are not pattern letters, so SimpleDateFormat copies them
        // between the numbers as literal text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        return formatter.format(currentTime);
    }

    public static String getDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(currentTime);
    }

    public static int getYear() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String dateString = formatter.format(currentTime);

        return Integer.parseInt(dateString);
    }

    public static int getMonth() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        String dateString = formatter.format(currentTime);

        return Integer.parseInt(dateString);
    }

    public static int getDay() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        String dateString = formatter.format(currentTime);

        return Integer.parseInt(dateString);
    }

    public static String getHour() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH");
        String dateString = formatter.format(currentTime);

        return dateString;
    }

    public static String getMinute() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("mm");
        String dateString = formatter.format(currentTime);

        return dateString;
    }

    /**
     * 根据年月日获取该日期是星期几
     *
     * @param year
     * @param month
     * @param day
     * @return int 星期几
     */
    public static int getWeek(int year, int month, int day) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowTime = new Date(System.currentTimeMillis());
        // Month and day are not zero-padded, which the parse still accepts; if parsing fails the
        // calendar keeps the current time, so today's weekday comes back.
        String s = year + "-" + month + "-" + day;

        Calendar caclendar = Calendar.getInstance();
        try {
            Date date = df.parse(s);
            caclendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return caclendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 判断是否为闰年()
     * 闰年的判断规则如下:
     * 1) 普通年能被4整除且不能被100整除的为闰年。
     * 2) 世纪年能被400整除的是闰年
     * (2000年是闰年 1900年不是闰年)
     *
     * @param year
     * @return
     */
    public static boolean isLeap(int year) {
        // Examples: 1996 gives true, 2100 gives false since it divides by 100 but not 400.
        return ((year % 100 == 0) && (year % 400 == 0))
                || ((year % 100 != 0) && (year % 4 == 0));
    }

    /**
     * 获取指定年月 的天数()
     * 传入 年 月 返回 指定月的天数
     *
     * @param year
     * @param month
     * @return
     */
    public static int getDays(int year, int month) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2: {
                if (isLeap(year))
                    days = 29;
                else
                    days = 28;
            }
        }

        // A month outside 1 to 12 matches no case and yields 0.
        return days;
    }

    /**
     * 传入 当前的 年 月 ， 返回 响应月的 周天的天数 (使用)
     * 传入 2011 ， 4
     * 返回 4
     * 意思是 2011 年 4 月 中有 4个周天
     *
     * @param year
     * @param month
     * @return
     */
    public static int getSundays(int year, int month) {
        int count = 0; // 存放 某个月的周天总数
        // The weekday name is formatted in Chinese, so the comparison below matches whatever
        // the default locale is.
        SimpleDateFormat df = new SimpleDateFormat("EEEE", Locale.CHINA);
        Calendar caclendar = Calendar.getInstance();
        for (int day = 1, days = getDays(year, month); day <= days; day++) {
            // Calendar months are zero-based, hence month - 1; for an invalid month getDays
            // returns 0, the loop never runs and the count is 0.
            caclendar.set(year, month - 1, day);
            if (df.format(caclendar.getTime()).equals("星期日")) {
                count++;
            }
        }

        return count;
    }


    public static String stampToDate(String s, String format) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Null or the text "null" counts as 0, the epoch start in the default zone; other
        // non-numeric text throws NumberFormatException. The input is in seconds, so "60" formats
        // one minute past the epoch.
        if (s == null || s.equals("null")) {
            s = "0";
        }
        long lt = Long.valueOf(s);
        Date date = new Date(lt * 1000);
        res = simpleDateFormat.format(date);
        return res;
    }

    public static String getFormatedDateTime(String s, String format) {
        String temp = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        if (s == null || s.equals("null")) {
            s = "0";
        }
        // Unlike stampToDate, the input here is already in milliseconds.
        long time = Long.valueOf(s);
        temp = simpleDateFormat.format(new Date(time));

        return temp;
    }

    public static String dateToStamp(String s) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            if (s == null || s.equals("null")) {
                s = "0";
            }
            // Null or "null" becomes "0", which does not fit yyyy-MM-dd HH:mm, so the parse fails
            // and null is returned, as for any unparsable text; on success the result is in
            // seconds.
            Date date = simpleDateFormat.parse(s);
            long ts = date.getTime();
            res = String.valueOf(ts / 1000);
            return res;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args) {
        new DateUtils();
    }

    // 后一个月
    public static String getMonthAfter(Date iDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        c.setTime(iDate);
        // Calendar.add clamps the day to the target month's length, so the 31st followed by a
        // 30-day month yields the 30th.
        c.add(Calendar.MONTH, 1);
        return format.format(c.getTime());
    }

    // 后一年
    public static String getYearAfter(Date iDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        c.setTime(iDate);
        c.add(Calendar.YEAR, 1);
        return format.format(c.getTime());
    }

    public static boolean IsToday(String day) throws ParseException {

        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        // Text that does not begin with the yyyy-MM-dd layout throws ParseException to the caller.
        cal.setTime(getDateFormat().parse(day));

        // Same year and same day of year means today, both read in the default zone.
        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                    - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == 0) {
                return true;
            }
        }
        return false;
    }

    public static SimpleDateFormat getDateFormat() {
        // SimpleDateFormat is not thread-safe, so each thread lazily builds its own instance on
        // first use and reuses it afterwards.
        if (DateLocal.get() == null) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }

}
