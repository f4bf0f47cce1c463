/*
 * Checks and requests one fixed set of runtime permissions. isPermissionOpen and
 * onRequestPermissions pass the same list to hasSelfPermissions or noHasSelfPermissions. Those
 * first drop permissions whose minimum SDK in MIN_SDK_PERMISSIONS is above the running device,
 * then test each remaining one with hasSelfPermission, which takes an AppOps path on Xiaomi
 * devices at API 23 and above. verifyPermissions turns the grant result codes of a request into a
 * single yes or no.
 */
package com.base.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.support.v4.app.ActivityCompat
import android.support.v4.app.AppOpsManagerCompat
import android.support.v4.app.Fragment
import android.support.v4.content.PermissionChecker
import android.support.v4.util.SimpleArrayMap

/**
 * 权限工具
 */
object PermissionUtils {

    /**
     * 权限请求码.
     */
    val MY_PERMISSIONS_REQUEST_READ_CONTACTS = 10

    /**
     * 权限请求码（系统级窗口）.
     */
    val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 11

    /**
     * 权限与其所需的最低SDK版本
     */
    private val MIN_SDK_PERMISSIONS: SimpleArrayMap<String, Int>

    /**
     * 验证权限
     * @param context : Activity
     * @return
     */
    fun isPermissionOpen(context: Context): Boolean {
        // Returns true only if every listed permission known at this SDK level is granted; keep
        // this list in step with the one in onRequestPermissions.
        return hasSelfPermissions(context,
                android.Manifest.permission.USE_FINGERPRINT,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.VIBRATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_NETWORK_STATE,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.DISABLE_KEYGUARD,
                android.Manifest.permission.RESTART_PACKAGES,
                android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WAKE_LOCK,
                android.Manifest.permission.GET_TASKS,
                android.Manifest.permission.READ_CONTACTS)
    }

    /**
     * 请求权限
     * @param context : Activity
     */
    fun onRequestPermissions(context: Activity) {
        // Only permissions still missing are collected, so the system prompt asks just for those.
        val permissions = noHasSelfPermissions(context,
                android.Manifest.permission.USE_FINGERPRINT,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.VIBRATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_NETWORK_STATE,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.DISABLE_KEYGUARD,
                android.Manifest.permission.RESTART_PACKAGES,
                android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WAKE_LOCK,
                android.Manifest.permission.GET_TASKS,
                android.Manifest.permission.READ_CONTACTS
        )
        // The request is made only when something is missing; its results come back with request
        // code MY_PERMISSIONS_REQUEST_READ_CONTACTS (10).
        if (!permissions.isEmpty()) {
            requestPermissions(context,
                    permissions.toTypedArray(),//将list转换为数组
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS)
        }
    }

    /**
     * 检测权限是否允许，返回0表示通过
     * @param grantResults : 0
     * @return true：同意权限，false：不能获取权限
     */
    fun verifyPermissions(vararg grantResults: Int): Boolean {
        // At least one result must be checked.
        if (grantResults.size == 0) {
            // An empty result array, which Android delivers when a request is interrupted, counts
            // as denial rather than success.
            return false
        }

        for (result in grantResults) {
            // A single entry that is not PERMISSION_GRANTED fails the whole set.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun permissionExists(permission: String): Boolean {
        // A permission absent from the map has no floor and always counts as existing;
        // BODY_SENSORS (floor 20) is skipped on API 19.
        val requiredSdk = MIN_SDK_PERMISSIONS.get(permission)
        return requiredSdk == null || Build.VERSION.SDK_INT >= requiredSdk
    }

    fun hasSelfPermissions(context: Context, vararg permissions: String): Boolean {
        for (permission in permissions) {
            // A permission that does not exist at this SDK level is skipped, so it behaves as
            // granted.
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                return false
            }
        }
        return true
    }

    fun noHasSelfPermissions(context: Context, vararg permissions: String): ArrayList<String> {
        // A fresh list is built on each call in argument order; a permission passed twice is added
        // twice if missing.
        val permissionList = ArrayList<String>()
        permissionList.clear()
        for (permission in permissions) {
            if (permissionExists(permission) && !hasSelfPermission(context, permission)) {
                permissionList.add(permission)
            }
        }
        return permissionList
    }

    private fun hasSelfPermission(context: Context, permission: String): Boolean {
        // The manufacturer match ignores case; below API 23 every device uses the
        // PermissionChecker path.
        if (Build.VERSION.SDK_INT >= 23 && "Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) {
            return hasSelfPermissionForXiaomi(context, permission)
        }

        try {
            // A RuntimeException thrown by the check is treated as not granted rather than
            // propagated.
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
        } catch (t: RuntimeException) {
            return false
        }

    }

    /**
     * 小米设备需同时检查AppOps和权限授予结果
     */
    private fun hasSelfPermissionForXiaomi(context: Context, permission: String): Boolean {
        // A permission with no matching app op is treated as granted without any further check.
        val op = AppOpsManagerCompat.permissionToOp(permission) ?: return true
        // noteOp records the operation as well as reading its mode; the permission must pass both
        // the AppOps and the grant checks.
        val result = AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.packageName)
        return result == AppOpsManagerCompat.MODE_ALLOWED && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
    }

    fun shouldShowRequestPermissionRationale(activity: Activity, vararg permissions: String): Boolean {
        for (permission in permissions) {
            // Returns true as soon as any one permission calls for a rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true
            }
        }
        return false
    }

    fun shouldShowRequestPermissionRationale(fragment: Fragment, vararg permissions: String): Boolean {
        for (permission in permissions) {
            // Applies the same any-one rule through the Fragment's own rationale method.
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true
            }
        }
        return false
    }

    @Deprecated("")
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        // A plain pass-through; the result arrives in the activity's permission result callback.
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    init {
        // Runs once, when the object is first accessed, so the map is filled before
        // permissionExists reads it; the capacity of 8 matches the eight entries.
        MIN_SDK_PERMISSIONS = SimpleArrayMap(8)
        //  普通权限
        MIN_SDK_PERMISSIONS.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14)
        MIN_SDK_PERMISSIONS.put(android.Manifest.permission.BODY_SENSORS, 20)
        MIN_SDK_PERMISSIONS.put(android.Manifest.permission.READ_CALL_LOG, 16)
        MIN_SDK_PERMISSIONS.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, 16)
        MIN_SDK_PERMISSIONS.put(android.Manifest.permission.USE_SIP, 9)
        MIN_SDK_PERMISSIONS.put(android.Manifest.permission.WRITE_CALL_LOG, 16)
        //  系统级权限
        MIN_SDK_PERMISSIONS.put(android.Manifest.permission.SYSTEM_ALERT_WINDOW, 23)
        MIN_SDK_PERMISSIONS.put(android.Manifest.permission.WRITE_SETTINGS, 23)
    }
}
