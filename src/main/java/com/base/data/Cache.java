/*
 * Stores app settings as key/value pairs in the private SharedPreferences file "CACHE", plus
 * device history records in a separate "history" file. Each public accessor calls a private static
 * getValue or setValue overload for String, int or boolean. Getters fall back to a fixed default
 * when a key is absent. Setters write synchronously with commit and throw NullPointerException if
 * the write fails. Many keys are built by joining a base name with a caller value or with the
 * saved gid or username. So setDeviceTime, setVideSetMode and setUserNickname store under whatever
 * gid or username is saved at the moment they are called. The premium and feedback strings live
 * only in fields of this instance and are never written to either file.
 */
package com.base.data;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("ALL")
public class Cache {

    /**
     * Key names inside the preference files; changing a value here makes data stored under the old
     * key unreachable.
     */
    private static final String EXIT = "EXIT";
    private static final String p2pPort = "p2pPort";
    private static final String relayPort = "relayPort";
    private static final String relayIp = "relayIp";
    private static final String BasicAnnually = "BasicAnnually";
    private static final String BasicMonth = "BasicMonth";
    private static final String lostUrl = "lostUrl";
    private static final String login_amToken = "login_amToken";

    private final String HobSos = "HobSos";
    private static final String PT_180_LIVE_STATUS = "PT180_LIVE_STATUS";
    private static final String LOG_LEVEL = "LOG_LEVEL";
    private static final String PREFS_FILE = "CACHE";

    private static final String REMEMBER_PASSWORD = "REMEMBER_PASS";
    private static final String SIGN_UP = "SIGN_UP";
    private static final String SAVED_DB20_GID = "SAVED_DB20_GID";
    private static final String SAVED_GID_DB30 = "SAVED_GID_DB30";
    private static final String SAVED_GID = "SAVED_GID";
    private static final String SAVED_USERNAME = "SAVED_USER";
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String SAVED_PASSWORD = "SAVED_PASS";
    private static final String SETTING_TIMEZONE = "SETTING_TIMEZONE";
    private static final String SETTING_DEVICETIME = "SETTING_DEVICETIME";
    private static final String SAVED_TOUCH = "SAVED_TOUCH";
    private static final String NOTIFVEn = "NOTIFVEn";
    private static final String SAVED_FCM = "SAVE_FCM";
    private static final String ALARM_PT180 = "ALARM_PT180";
    private static final String SHARE_USERLIST = "SHARE_USERLIST";
    private static final String SAVED_REACHNEWIP = "SAVED_REACHNEWIP";
    private static final String SAVED_AMUAC = "SAVED_AMUAC";
    private static final String SAVED_AMPSBIP = "SAVED_AMPSBIP";
    private static final String SAVED_AMTOKEN = "SAVED_AMTOKEN";
    private static final String SAVED_ACCOUNTIMAGEURI = "SAVED_ACCOUNTIMAGEURI";
    private static final String ALARMSOUND = "ALARMSOUND";
    private static final String SELNEVIK_DEVICELIST = "SELNEVIK_DEVICE_LIST";

    private static final String SAVED_APPMODE = "SAVED_APPMODE";

    private final static String HISTORY = "history";

    private static final String IS_HEAD_SERVICE = "IS_HEAD_SERVICE";
    private static final String SAVE_ARM = "SAVE_ARM";

    private static final String VIDE_SET_MODE = "VIDE_SET_MODE";

    /**
     * Held only in memory, so they are lost when this object is discarded and are not shared with
     * other Cache instances.
     */
    private String perMonth;
    private String perAnnually;
    private String titleFeedback;
    private String contentFeedback;
    private String aboutFeedback;

    private static final String IS_READ = "IS_READ";

    /**
     * Every read and write opens the preference file through this context.
     */
    private final Context mContext;

    public Cache(Context context) {
        this.mContext = context;
    }

    public final String getGid() {
        return getValue(mContext, SAVED_GID, null);
    }


    public void setGid(String gid) {
        setValue(mContext, SAVED_GID, gid);
    }

    public final String getDB30Gid() {
        return getValue(mContext, SAVED_GID_DB30, null);
    }


    public void setDB30Gid(String gid) {
        setValue(mContext, SAVED_GID_DB30, gid);
    }


    public final String getUsername() {
        return getValue(mContext, SAVED_USERNAME, null);
    }


    public final void setUsername(String username) {
        setValue(mContext, SAVED_USERNAME, username);
    }

    /**
     * The key is DEVICE_NAME followed by the saved username, so each user gets their own nickname;
     * returns "" rather than null when none is stored.
     */
    public final String getUserNickname() {
        String userNickname = getValue(mContext, DEVICE_NAME + getUsername(), null);
        return null == userNickname ? "" : userNickname;
    }


    public final void setUserNickname(String userNickname) {
        setValue(mContext, DEVICE_NAME + getUsername(), userNickname);
    }

    /**
     * Unlike setDeviceTime, the gid is supplied by the caller; a missing or empty value yields
     * "1".
     */
    public final String getDeviceTime(String Gid) {
        String DeviceTimeFormat = getValue(mContext, Gid + SETTING_DEVICETIME, null);
        if (null == DeviceTimeFormat || 0 == DeviceTimeFormat.length()) {
            return "1";
        }
        return DeviceTimeFormat;
    }


    /**
     * The key uses the currently saved gid: with gid "G1" the value goes under
     * "G1SETTING_DEVICETIME", which getDeviceTime("G1") reads back.
     */
    public final void setDeviceTime(String deviceTime) {
        setValue(mContext, getGid() + SETTING_DEVICETIME, deviceTime);
    }

    public final String getPassword() {
        return getValue(mContext, SAVED_PASSWORD, null);
    }


    public final void setPassword(String password) {
        setValue(mContext, SAVED_PASSWORD, password);
    }


    public final String getTouch() {
        return getValue(mContext, SAVED_TOUCH, null);
    }

    public final void setTouch(String touchPoint) {
        setValue(mContext, SAVED_TOUCH, touchPoint);
    }

    public final void setExit(String exit) {
        setValue(mContext, EXIT, exit);
    }

    /**
     * Returns "0" until setExit has stored a value.
     */
    public final String getExit() {
        return getValue(mContext, EXIT, "0");
    }

    /**
     * Returns "2" until setLogLevel has stored a value.
     */
    public final String getLogLevel() {
        return getValue(mContext, LOG_LEVEL, "2");
    }

    public final void setLogLevel(String level) {
        setValue(mContext, LOG_LEVEL, level);
    }


    private static void removeValue(Context context, final String key, final String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        if (editor.commit()) {
        } else {
            throw new NullPointerException("MainApplication.setValue() Failed to set key["
                    + key + "] with value[" + value + "]");
        }
    }

    /**
     * Defaults to true when never set, as do isSignUpEnabled, isAlarmPT180 and isAppMode.
     */
    public final boolean isRemember() {
        return getValue(mContext, REMEMBER_PASSWORD, true);
    }

    public final void setRemember(boolean remember) {
        setValue(mContext, REMEMBER_PASSWORD, remember);
    }

    public final boolean isSignUpEnabled() {
        return getValue(mContext, SIGN_UP, true);
    }


    public final void setSignUpEnabled(boolean signUp) {
        setValue(mContext, SIGN_UP, signUp);
    }

    public final String getHeadService() {
        return getValue(mContext, IS_HEAD_SERVICE, null);
    }


    public final void setHeadService(final String s) {
        setValue(mContext, IS_HEAD_SERVICE, s);
    }



    /**
     * Uses commit rather than apply, so the write finishes before the method returns and a failure
     * surfaces here as an exception.
     */
    private static void setValue(Context context, final String key, final String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        if (editor.commit()) {
        } else {
            throw new NullPointerException("MainApplication.setValue() Failed to set key["
                    + key + "]");
        }
    }

    /**
     * Opens the preference file on every call; nothing is cached in this class.
     */
    private static String getValue(Context context, final String key, final String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    /**
     * Used for the relay and p2p ports, which are read back through contains and getInt rather
     * than a getValue overload.
     */
    private static void setValue(Context context, final String key, final int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        if (editor.commit()) {
        } else {
            throw new NullPointerException("MainApplication.setValue() Failed to set key["
                    + key + "] with value[" + value + "]");
        }
    }

    private static int getValue(Context context, final String key, final int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    /**
     * Boolean values use the same commit-and-throw handling as the String and int overloads.
     */
    private static void setValue(Context context, final String key, final boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        if (editor.commit()) {
        } else {
            throw new NullPointerException("MainApplication.setValue() Failed to set key["
                    + key + "] with value[" + value + "]");
        }
    }

    private static boolean getValue(Context context, final String key, final boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * The key is the caller's id followed by SAVED_ACCOUNTIMAGEURI, so each account keeps its own
     * image URI.
     */
    public String getAccountImageURI(String id) {
        return getValue(mContext, id + SAVED_ACCOUNTIMAGEURI, null);
    }


    public void setAccountImageURI(String Uri, String s) {
        setValue(mContext, Uri + SAVED_ACCOUNTIMAGEURI, s);
    }


    /**
     * The key puts NOTIFVEn before the MAC; returns "0" when nothing is stored for that device.
     */
    public final String getDeviceNotifyEn(String Mac) {
        return getValue(mContext, NOTIFVEn + Mac, "0");
    }


    public final void setDeviceNotifyEn(String Mac, String s) {
        setValue(mContext, NOTIFVEn + Mac, s);
    }


    public void setFCMToken(String token) {
        setValue(mContext, SAVED_FCM, token);
    }

    public final String getFCMToken() {
        return getValue(mContext, SAVED_FCM, null);
    }


    public final boolean isAlarmPT180() {
        return getValue(mContext, ALARM_PT180, true);
    }


    public final void setAlarmPT180(boolean alarm) {
        setValue(mContext, ALARM_PT180, alarm);
    }

    public void setAMuacIP(String ip) {
        setValue(mContext, SAVED_AMUAC, ip);
    }

    public final String getAMuacIP() {
        return getValue(mContext, SAVED_AMUAC, null);
    }

    public void setAMReachNewIP(String ip) {
        setValue(mContext, SAVED_REACHNEWIP, ip);
    }

    public final String getAMReachNewIP() {
        return getValue(mContext, SAVED_REACHNEWIP, null);
    }

    public void setAMpsbIP(String ip) {
        setValue(mContext, SAVED_AMPSBIP, ip);
    }

    public final String getAMpsbIP() {
        return getValue(mContext, SAVED_AMPSBIP, null);
    }

    public void setAMToken(String token) {
        setValue(mContext, SAVED_AMTOKEN, token);
    }

    public final String getAMToken() {
        return getValue(mContext, SAVED_AMTOKEN, null);
    }


    public final boolean isAppMode() {
        return getValue(mContext, SAVED_APPMODE, true);
    }

    public final void setAppMode(boolean authMode) {
        setValue(mContext, SAVED_APPMODE, authMode);
    }

    /**
     * The key is the given Uri followed by ALARMSOUND; getPusMsgRingtone returns null when nothing
     * was stored for it.
     */
    public final void setPusMsgRingtone(String Uri, final String s) {
        setValue(mContext, Uri + ALARMSOUND, s);
    }


    public final String getPusMsgRingtone(String Uri) {
        return getValue(mContext, Uri + ALARMSOUND, null);
    }

    /**
     * The lookup key comes from the caller's Uri, while setVideSetMode builds it from the saved
     * gid; returns "0" when absent.
     */
    public final String getVideSetMode(String Uri) {
        String s = getValue(mContext, Uri + VIDE_SET_MODE, null);
        return null == s ? "0" : s;
    }

    public final void setVideSetMode(String s) {
        setValue(mContext, getGid() + VIDE_SET_MODE, s);
    }

    /**
     * Writes to the "history" file instead of "CACHE", so history keys cannot clash with setting
     * keys.
     */
    private static void setHistoryValue(Context context, final String key, final String value) {
        SharedPreferences settings = context.getSharedPreferences(HISTORY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        if (editor.commit()) {
        } else {
            throw new NullPointerException("MainApplication.setValue() Failed to set key["
                    + key + "] with value[" + value + "]");
        }
    }

    private static String getHistoryValue(Context context, final String key, final String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(HISTORY,
                Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }


    /**
     * The device ID itself is the key, so a new record for the same device replaces the old one.
     */
    public void setHistoryRecord(String VeDeviceID, String pcd) {
        setHistoryValue(mContext, VeDeviceID, pcd);

    }

    /**
     * Returns "" when the device has no stored record.
     */
    public String getHistoryRecord(String VeDeviceID) {
        return getHistoryValue(mContext, VeDeviceID, "");

    }

    /**
     * Only changes this field; the value is not persisted.
     */
    public void setPermiumMonth(final String s) {
        perMonth = s;
    }


    public String getPermiumMonth() {
        return perMonth;
    }

    public void setPermiumAnnually(final String s) {
        perAnnually = s;
    }


    public String getPermiumAnnually() {
        return perAnnually;
    }

    public void setTitleFeedback(final String s) {
        titleFeedback = s;
    }


    public String getTitleFeedback() {
        return titleFeedback;
    }

    public void setContentFeedback(final String s) {
        contentFeedback = s;
    }


    public String getContentFeedback() {
        return contentFeedback;
    }

    public void setAboutFeedback(final String s) {
        aboutFeedback = s;
    }


    public String getAboutFeedback() {
        return aboutFeedback;
    }

    /**
     * The key joins all three parts in order: ("a", "tok", 3) gives "atok3IS_READ".
     */
    public void setIsRead(String sharedPreference, String fcmToken, int temp, boolean isRead) {
        setValue(mContext, sharedPreference + fcmToken + temp + IS_READ, isRead);
    }

    /**
     * Reads the same joined key as setIsRead and returns false when it was never set.
     */
    public boolean getIsRead(String sharedPreference, String fcmToken, int temp) {
        return getValue(mContext, sharedPreference + fcmToken + temp + IS_READ, false);
    }

    /**
     * The default is "", so an absent key never gives null here.
     */
    public String getBasicMonth() {
        return getValue(mContext, BasicMonth, "").toString();
    }

    public final void setBasicMonth(String s) {
        setValue(mContext, BasicMonth, s);
    }

    public String getBasicAnnually() {
        return getValue(mContext, BasicAnnually, "").toString();
    }

    public final void setBasicAnnually(String s) {
        setValue(mContext, BasicAnnually, s);
    }

    public void setRelayIP(String ip) {
        setValue(mContext, relayIp, ip);
    }

    public String getRelayIP() {
        return getValue(mContext, relayIp, "").toString();
    }

    /**
     * Stored with putInt, so the port must be read through getRelayPort, not a String getter.
     */
    public void setRelayPort(int port) {
        setValue(mContext, relayPort, port);
    }

    public String getRelayPort() {
        // the port is stored as an int; empty when never set
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // A stored 8080 comes back as the string "8080".
        return settings.contains(relayPort) ? String.valueOf(settings.getInt(relayPort, 0)) : "";
    }


    public void setP2pPort(int port) {
        setValue(mContext, p2pPort, port);
    }

    public String getP2pPort() {
        // the port is stored as an int; empty when never set
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return settings.contains(p2pPort) ? String.valueOf(settings.getInt(p2pPort, 0)) : "";
    }


    public void setLoginToken(String amToken) {
        setValue(mContext, login_amToken, amToken);
    }

    public String getLoginToken() {
        return getValue(mContext, login_amToken, "").toString();
    }

    public void setLostUrl(String strUrl) {
        setValue(mContext, lostUrl, strUrl);
    }

    public String getLostUrl() {
        return getValue(mContext, lostUrl, "").toString();
    }

    /**
     * The key is the caller's value followed by "HobSos", matching the key that setHobSos builds
     * from its first argument; returns "" when absent.
     */
    public String getHobSos(String hobSos) {
        return getValue(mContext, hobSos + HobSos, "").toString();
    }

    public void setHobSos(String key, String hobSos) {
        setValue(mContext, key + HobSos, hobSos);
    }
}
