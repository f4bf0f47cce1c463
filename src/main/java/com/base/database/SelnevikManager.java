/*
 * Lazily creates one instance of each of four managers and hands that same object to every later
 * caller. Each getter is synchronized, so two threads asking at once still get a single instance.
 * Each manager that takes a Context is built from the application context of whoever calls first.
 */
package com.base.database;

import android.content.Context;

/**
 * Process-wide managers: the device accounts, the alarm records and the K1 sensor lists. Every
 * caller gets the same instance.
 */
public class SelnevikManager {
    private static AccountManager accountManager;
    private static AlarmManager alarmManager;
    private static K1ManagerSensor k1ManagerSensor;
    private static K1ManagerCtrlSensor k1Manager;

    public static synchronized AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager();
        }
        return accountManager;
    }

    public static synchronized AlarmManager getAlarmManager(Context ctx) {
        if (alarmManager == null) {
            // The application context keeps the cached manager from holding on to the caller's
            // activity; contexts passed by later callers are ignored.
            alarmManager = new AlarmManager(ctx.getApplicationContext());
        }
        return alarmManager;
    }

    public static synchronized K1ManagerSensor getK1ManagerSensor(Context ctx) {
        if (k1ManagerSensor == null) {
            k1ManagerSensor = new K1ManagerSensor(ctx.getApplicationContext());
        }
        return k1ManagerSensor;
    }

    public static synchronized K1ManagerCtrlSensor getK1Manager(Context ctx) {
        if (k1Manager == null) {
            k1Manager = new K1ManagerCtrlSensor(ctx.getApplicationContext());
        }
        return k1Manager;
    }
}
