/*
 * Checks and requests Android runtime permissions for the app. isPermissionOpen and
 * onRequestPermissions work on the same fixed list of permissions, and both pass each name through
 * two checks. permissionExists skips any permission that the running SDK predates, using the
 * MIN_SDK_PERMISSIONS table. hasSelfPermission then asks PermissionChecker, and on one
 * manufacturer's devices from API 23 it also asks AppOps. The remaining helpers show a rationale
 * or read the grant results that come back from a request.
 */
package com.selnevik;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;

/**
 * Has only static members, and the private constructor stops anyone from creating an instance.
 */
public final class PermissionUtils {

    private PermissionUtils(){

    }

    /**
     * Returns true only when every listed permission that exists on this SDK is granted, so a
     * single denied one makes it false. The list is identical to the one onRequestPermissions asks
     * for, which keeps this check and the request in step.
     */
    public static boolean isPermissionOpen(Context context){
        return hasSelfPermissions(context, Manifest.permission.USE_FINGERPRINT,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.VIBRATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.INTERNET,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.CAMERA,Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.RESTART_PACKAGES,Manifest.permission.RECEIVE_BOOT_COMPLETED,Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WAKE_LOCK,Manifest.permission.READ_CONTACTS,Manifest.permission.GET_TASKS);
    }

    public static void onRequestPermissions(Activity context){
        ArrayList<String> strings = noHasSelfPermissions(context,Manifest.permission.USE_FINGERPRINT,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.VIBRATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.INTERNET,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.CAMERA,Manifest.permission.DISABLE_KEYGUARD,
                Manifest.permission.RESTART_PACKAGES,Manifest.permission.RECEIVE_BOOT_COMPLETED,Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WAKE_LOCK,Manifest.permission.READ_CONTACTS,Manifest.permission.GET_TASKS);
        // Nothing is requested when every permission is already granted or absent on this SDK, so
        // the system dialog never opens for an empty set.
        if (strings.size() > 0){
            // Copies the list into the String[] that ActivityCompat.requestPermissions takes,
            // keeping the order of the list.
            String[] permissions = new String[strings.size()];
            for (int i = 0; i < permissions.length ; i++){
                permissions[i] = strings.get(i);
            }
            // The user's answer comes back through the activity's onRequestPermissionsResult with
            // request code 2018, and verifyPermissions can read its grantResults.
            requestPermissions(context,permissions, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    /**
     * 系统设置授权页面的请求码
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2019;


    /**
     * 权限申请的request code
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 2018;


    /**
     * Maps a permission name to the lowest API level on which it exists. For example,
     * READ_EXTERNAL_STORAGE maps to 16, so on API 15 it is skipped instead of being counted as
     * denied. Names not in the map count as present on every level.
     */
    private static final SimpleArrayMap<String, Integer> MIN_SDK_PERMISSIONS;

    static {
        MIN_SDK_PERMISSIONS = new SimpleArrayMap<>(8);
        MIN_SDK_PERMISSIONS.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
        MIN_SDK_PERMISSIONS.put("android.permission.BODY_SENSORS", 20);
        MIN_SDK_PERMISSIONS.put("android.permission.READ_EXTERNAL_STORAGE", 16);
        MIN_SDK_PERMISSIONS.put("android.permission.USE_SIP", 9);
        MIN_SDK_PERMISSIONS.put("android.permission.SYSTEM_ALERT_WINDOW", 23);
        MIN_SDK_PERMISSIONS.put("android.permission.WRITE_SETTINGS", 23);
    }

    /**
     * 判断是否已经获得所有权限
     * 当前设备上不存在的权限会被跳过
     *
     * @param perms 需要检查的权限
     * @return true：权限已获得，false：有至少一个权限没有获得
     */
    public static boolean hasSelfPermissions(Context context, String... perms) {
        String permission;
        int i;
        int length = perms.length;
        // Stops at the first permission that exists and is not granted. An empty perms array
        // returns true.
        for (i=0; i < length; i++) {
            permission = perms[i];
            //如果当前设备不存在该权限，则跳过
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                return false;
            }
        }
        //所有权限都通过
        return true;
    }

    /**
     * 查找没有通过的权限
     *
     * @param perms 需要检查的权限
     */
    public static ArrayList<String> noHasSelfPermissions(Context context, String... perms) {
        String permission;
        int i;
        ArrayList<String> permissionArray = new ArrayList<>();
        permissionArray.clear();
        int length = perms.length;
        for (i=0; i < length; i++) {
            permission = perms[i];
            // Uses the same test as hasSelfPermissions but collects every failure instead of
            // stopping. The result keeps the order of perms, and a denied name that is passed
            // twice is added twice.
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                permissionArray.add(permission);
            }
        }
        return permissionArray;
    }


    /**
     * 判断设备是否存在该权限：当Build.VERSION.SDK_INT低于该权限引入的版本时返回false
     *
     * @param permission 需要判定的权限
     * @return true：存在该权限, false：不存在
     */
    private static boolean permissionExists(String permission) {
        //未登记最低版本的权限视为存在
        Integer minVersion = MIN_SDK_PERMISSIONS.get(permission);
        // For WRITE_SETTINGS, which maps to 23, SDK_INT 22 gives false and SDK_INT 23 gives true.
        return minVersion == null || Build.VERSION.SDK_INT >= minVersion;
    }

    /**
     * 当前应用是否已经获得授权
     *
     * @return true：权限已获得，false：权限被拒绝
     */
    private static boolean hasSelfPermission(Context context, String permission) {
        // On API 23 and above, when Build.MANUFACTURER matches the checked name ignoring case, the
        // AppOps path decides. On every other device PermissionChecker alone decides.
        if (Build.VERSION.SDK_INT >= 23 && "Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return hasSelfPermissionForXiaomi(context, permission);
        } else {
            try {
                return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    /**
     * 获取小米手机权限，同时检查AppOps和checkSelfPermission的结果
     *
     * @param context    上下文
     * @param permission 权限名
     * @return true 已经授权, false 尚未授权
     */
    private static boolean hasSelfPermissionForXiaomi(Context context, String permission) {
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permissionToOp == null) {
            // 没有对应的AppOp时视为已授权
            return true;
        }
        // noteOp records the operation for this app's uid and package and returns its mode. The
        // result is true only when that mode is MODE_ALLOWED and the normal permission check also
        // grants.
        int noteOp = AppOpsManagerCompat.noteOp(context, permissionToOp, android.os.Process.myUid(), context.getPackageName());
        return noteOp == AppOpsManagerCompat.MODE_ALLOWED && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 判断是否需要解释为何需要这些权限，如果返回true，需要在申请权限前解释为何需要这个权限
     *
     * @return true:需要显示，false：不需要显示
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... perms) {
        String permission;
        int i;
        int length = perms.length;
        for (i=0; i < length; i++) {
            permission = perms[i];
            // Returns true as soon as any one permission needs a rationale, and false for an empty
            // array.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... perms) {
        String permission;
        int i;
        int length = perms.length;
        for (i=0; i < length; i++) {
            permission = perms[i];
            // Same loop as the Activity version, but it asks the support Fragment itself.
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public static void requestPermissions(Activity activity, String[] permissions, final int requestCode) {
        // Passes straight through to ActivityCompat, and the result reaches the activity's
        // callback with requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean verifyPermissions(int... grantResults) {
        // An empty result array counts as not granted, so a request that returned no results is
        // never read as success.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
