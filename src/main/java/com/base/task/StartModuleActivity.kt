package com.base.task

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Router from the M paths to the activities of the modules.
 */
object StartModuleActivity {
    private val routes = HashMap<String, String>()

    fun init() {
        routes[M.DB20.DB20CallActivity] = "com.selnevik.db20.activity.DB20CallActivity"
        routes[M.WDB80.MainActivity] = "com.belrazo.activity.CallActivity"
        routes[M.CLOUD.CloudActivity] = "com.cloud.activity.CloudActivity"
        routes[M.CLOUD.MyOrderActivity] = "com.cloud.activity.MyOrderActivity"
    }

    /**
     * Starts the activity registered for path, with the bundle as its extras.
     */
    fun turn2Acitivity(context: Context, path: String, bundle: Bundle) {
        val className = routes[path] ?: return
        val intent = Intent()
        intent.setClassName(context, className)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
