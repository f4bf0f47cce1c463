package com.base.utils

/**
 * Logger over android.util.Log. Kotlin reaches the shared instance as Log.log or Log.getLog(),
 * Java as Log.Companion.getLog().
 */
class Log {

    fun e(msg: String) {
        android.util.Log.e(TAG, msg)
    }

    companion object {
        private const val TAG = "selnevik"

        val log: Log = Log()

        @JvmName("getLogInstance")
        fun getLog(): Log = log

        fun e(tag: String, msg: String) {
            android.util.Log.e(tag, msg)
        }
    }
}
