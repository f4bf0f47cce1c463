/*
 * Keeps every activity passed to addActivity so finishActivity can close all of those whose class
 * exactly matches, leaving subclasses alone. The first addActivity registers lifecycle callbacks
 * on that activity's Application, and from then on each destroyed activity leaves the stack by
 * itself.
 */
package com.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

/**
 * Stack of the WDB80 screens, so one screen can close another by its class.
 */
object AppManager {
    private val activityStack = Stack<Activity>()
    /**
     * Guards the one-time registration, so later addActivity calls do not add the callbacks again.
     */
    private var callbacksRegistered = false

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {
            // Removing an activity that finishActivity already dropped does nothing.
            activityStack.remove(a)
        }
    }

    fun addActivity(activity: Activity) {
        if (!callbacksRegistered) {
            activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            callbacksRegistered = true
        }
        activityStack.add(activity)
    }

    /**
     * Finishes and forgets every held activity of the given class.
     */
    fun finishActivity(cls: Class<*>) {
        // Iterator removal lets matches be dropped during the loop without a
        // ConcurrentModificationException.
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            if (activity.javaClass == cls) {
                // The activity leaves the stack before finish, so its destroy callback finds
                // nothing left to remove.
                iterator.remove()
                activity.finish()
            }
        }
    }
}
