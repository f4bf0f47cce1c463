/*
 * Holds route path strings grouped by module in nested objects; Kotlin reads the properties
 * directly, and Java can also call the renamed getters.
 */
package com.base.task

/**
 *  路由跳转路径
 */

interface M {
    // DB80----------------------------------
    object WDB80 {
        var MainActivity: String = "module_wdb80/CallActivity"
        /**
         * JvmName avoids a JVM signature clash with the property's own generated getMainActivity
         * accessor.
         */
        @JvmName("mainActivityPath") fun getMainActivity() = MainActivity
    }
    // DB20------------------------------------->
    object DB20 {
        var DB20CallActivity: String = "app/DB20CallActivity"
        @JvmName("db20CallActivityPath") fun getDB20CallActivity() = DB20CallActivity
    }
    //云模块----------------------------------
    object CLOUD{
        var CloudActivity: String = "module_cloud/CloudActivity"
        var MyOrderActivity: String = "module_cloud/MyOrderActivity"
    }
}
