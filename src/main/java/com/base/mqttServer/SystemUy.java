/*
 * Holds static state shared across the app, plus small helpers. The shared state covers
 * device-list caches keyed by group index, the group list, the not-grouped list, a flat device
 * list, the current device cache and the current sensor. The helpers parse topics, check numbers,
 * format time zones, classify devices by their gid text and check whether the app is in the
 * foreground. Setters store the caller's list or map reference, so callers and this class work on
 * the same objects. setK1DevNodeChache edits the node list of the current cache and then hands
 * that cache to setK1AccessChache, which writes it into the list stored under GROUP_INDEX. A
 * current cache must therefore be set before setK1DevNodeChache is called.
 */
package com.base.mqttServer;

import android.app.ActivityManager;
import android.content.Context;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUy {
    public static String AM_AUTH_ADMIN = "admin";
    public static String AM_AUTH_ADVANCE = "advance";
    public static String AM_AUTH_GENERAL = "general";
    /**
     * Key that setK1AccessChache uses to choose which list in the device map it updates.
     */
    public static String GROUP_INDEX = "";
    public static int getFixLenth = 0;
    public static int getFixLenth2 = 0;
    public static int getFixLenth3 = 0;
    public static String pushActivity;
    public static boolean deleteSuccess = true;
    public static boolean isLogout = true;
    public static String isSendGCMNotifiaction = null;
    private static K1DeviceListCache k1ListCache;
    private static K1Sensor devNode;
    public static List<K1Sensor> SDDevNodes = new ArrayList<K1Sensor>();
    public static Map<String, List<K1DeviceListCache>>lDeviceListSubDevs = new HashMap<String, List<K1DeviceListCache>>();
    private static List<K1DeviceListCache> myNotGroupedList = new ArrayList<K1DeviceListCache>();
    private static Map<String, List<K1DeviceListCache>> myK1DeviceList = new HashMap<String, List<K1DeviceListCache>>();
    private static List<String> mGroupIndex = new ArrayList<String>();
    private static List<K1DeviceListCache> k1DeviceList = new ArrayList<K1DeviceListCache>();

    public static List<K1DeviceListCache> getNotGroupedList() {
        return myNotGroupedList;
    }

    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the default zone's short standard-time name, because daylight is false and style
        // 0 is TimeZone.SHORT.
        return tz.getDisplayName(false, 0);
    }

    public static final Map<String, List<K1DeviceListCache>> getK1DeviceList() {
        return myK1DeviceList;
    }

    public static String getTopicUID(String topic, int x) {
        // Returns segment x after splitting on "/". For example, "a/b/c" with x=1 gives "b", and
        // an x past the last segment throws ArrayIndexOutOfBoundsException.
        String[] sp = topic.split("/");
        return sp[x];
    }

    public static void SetNotGroupedList(List<K1DeviceListCache> list) {
        myNotGroupedList = list;
    }

    public static final void putK1DeviceList(Map<String, List<K1DeviceListCache>> map) {
        myK1DeviceList = map;
    }

    public static List<String> getGroupList() {
        return mGroupIndex;
    }

    public static void setGroupList(List<String> list) {
        mGroupIndex = list;
    }

    /**
     * Stores acc as the current cache, then replaces every entry with the same device id in the
     * list under GROUP_INDEX. With no list under that key, it only stores acc. The list is edited
     * in place, so the put back into the map keeps the same objects.
     */
    public static void setK1AccessChache(K1DeviceListCache acc) {
        k1ListCache = acc;
        Map<String, List<K1DeviceListCache>> k1AccCache = getK1DeviceList();

        List<K1DeviceListCache> k1DevList = k1AccCache.get(SystemUy.GROUP_INDEX);
        if (k1DevList == null) {
            return;
        } else {
            for (int i = 0; i < k1DevList.size(); i++) {
                if (k1DevList.get(i).getmDeviceId().equals(acc.getmDeviceId())) {
                    k1DevList.set(i, acc);
                }
            }
        }
        k1AccCache.put(SystemUy.GROUP_INDEX, k1DevList);
        putK1DeviceList(k1AccCache);

    }

    public static final K1DeviceListCache getK1AccessChache() {
        return k1ListCache;
    }

    public static void setK1DevNodeChache(K1Sensor devnode) {
        // acc is the cache set earlier; a null cache makes getmDevNodeslist throw
        // NullPointerException.
        K1DeviceListCache acc = getK1AccessChache();
        List<K1Sensor> itemlist = acc.getmDevNodeslist();
        for (int i = 0; i < itemlist.size(); i++) {
            // Replaces every sensor whose uid matches, with no early break.
            if (itemlist.get(i).getUid().equals(devnode.getUid())) {
                itemlist.set(i, devnode);
            }
        }
        acc.setmDevNodeslist(itemlist);
        // Pushes the edited cache into the group map as well, so both views hold the new sensor.
        setK1AccessChache(acc);
        devNode = devnode;

    }

    public static final K1Sensor getK1DevNodeChache() {
        return devNode;
    }

    public static List<K1DeviceListCache> getk1DeviceList() {
        return k1DeviceList;
    }

    public static void setk1DeviceList(List<K1DeviceListCache> k1AccList) {
        k1DeviceList = k1AccList;
    }

    public static boolean isNumeric(String str) {
        // "[0-9]*" also matches the empty string, so "" returns true while "-1" and "1a" return
        // false; callers that parse the result must reject "" themselves.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        if (!m.matches()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Turns an offset into a short GMT label. For example, "+08:00" puts the colon at 3, takes
     * hour "08" as 8 and minute "00" as 0, and gives "GMT+8". "-05:30" gives "GMT-5:30", "+8"
     * gives "GMT+8", and "GMT" is returned unchanged.
     */
    static public String timeZoneStr(String timeZoneStr) {
        String timeZone = "";
        timeZone = timeZoneStr;
        if (timeZoneStr.contentEquals("GMT") == false) {
            if (timeZoneStr.contains(":")) {
                int index = timeZoneStr.indexOf(":");
                // Needs two characters before the colon and two after it; a shorter input throws
                // StringIndexOutOfBoundsException.
                int Hour = Integer.parseInt(timeZoneStr.substring(index - 2, index));
                String minute = timeZoneStr.substring(index + 1, index + 3);
                int s = Integer.parseInt(minute);
                if (s > 0) {
                    // Only "+" is checked, so any input without it is given a minus sign.
                    if (timeZoneStr.contains("+")) {
                        timeZone = "GMT+" + Hour + ":" + minute;
                    } else {
                        timeZone = "GMT-" + Hour + ":" + minute;
                    }
                } else {
                    if (timeZoneStr.contains("+")) {
                        timeZone = "GMT+" + Hour;
                    } else {
                        timeZone = "GMT-" + Hour;
                    }
                }
            } else {
                timeZone = "GMT" + timeZoneStr;
            }
        }
        return timeZone;
    }

    /**
     * Each device check needs a non-null gid longer than four characters. For example, "0100AB"
     * passes here by its prefix, while "0100" is too short and fails.
     */
    static public boolean isK1Device(String gid) {
        return gid != null && gid.length() > 4 &&
                (gid.contains("h128") || gid.substring(0, 4).equals("0100") || gid.contains("K001"));
    }


    static public boolean isK2Device(String gid) {
        return gid != null && gid.length() > 4 &&
                (gid.substring(0, 4).equals("0107"));
    }

    static public boolean isPT180HDevice(String gid) {
        return gid != null && gid.length() > 4 &&
                (gid.contains("c135") || gid.substring(0, 4).equals("0102"));
    }

    static public boolean isDB20Device(String gid) {
        // "db" can appear anywhere in the gid, not only at the start.
        return gid != null && gid.length() > 4 &&
                (gid.contains("db") || gid.substring(0, 4).equals("0104"));
    }
    static public boolean isDB30Device(String gid) {
        return gid != null && gid.length() > 4 &&
                (gid.substring(0, 4).equals("010d"));
    }

    static public boolean isPT180Device(String gid) {
        // Looks at the first two characters only, so it passes only when the gid begins with "gw".
        return gid != null && gid.length() > 4 &&
                (gid.substring(0, 2).contains("gw"));
    }

    /**
     * Returns true only when a running process has this app's package name and foreground
     * importance; a null process list gives false.
     */
    public static boolean isAppOnForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager

                .getRunningAppProcesses();

        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
        {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }

        }

        return false;

    }
}
