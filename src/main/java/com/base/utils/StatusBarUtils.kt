/*
 * Sets the activity window's status-bar background and icon tint. Callers use setTransparent or
 * setWindowStatusBarColor for the background and setStatusBar for the icons, which changes only
 * the light-status-bar bit.
 */
package com.base.utils

import android.app.Activity
import android.graphics.Color
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager

/**
 * Status-bar colour and icon tint. setStatusBar takes 255255255 for a light bar (dark icons) and
 * 444451 (0x6c823) for a dark bar (light icons).
 */
object StatusBarUtils {
    private const val LIGHT_BAR = 255255255

    fun setTransparent(activity: Activity) {
        val window = activity.window
        // Translucent status would override statusBarColor, so it is cleared before the colour is
        // set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // The window must draw the system-bar backgrounds for statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setWindowStatusBarColor(activity: Activity, @ColorRes colorId: Int) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorId)
    }

    fun setStatusBar(activity: Activity, code: Int) {
        val decorView = activity.window.decorView
        var flags = decorView.systemUiVisibility
        // Only an exact match with LIGHT_BAR sets the flag; 444451 and any other value clear it,
        // and all other visibility flags are kept.
        flags = if (code == LIGHT_BAR) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = flags
    }
}
