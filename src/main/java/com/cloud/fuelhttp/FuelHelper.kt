package com.cloud.fuelhttp

import android.os.Handler
import android.os.Looper
import com.github.kittinunf.fuel.core.FuelManager
import java.util.concurrent.Executor

/**
 * Sets up Fuel for the cloud screens.
 */
object FuelHelper {
    private const val TIMEOUT_MS = 15000

    /**
     * Relative request paths resolve against baseUrl. Replies are handed to the main thread,
     * because the cloud presenters update views from them.
     */
    fun initFuel(baseUrl: String) {
        val manager = FuelManager.instance
        manager.basePath = baseUrl
        manager.timeoutInMillisecond = TIMEOUT_MS
        manager.timeoutReadInMillisecond = TIMEOUT_MS
        val mainHandler = Handler(Looper.getMainLooper())
        manager.callbackExecutor = Executor { command -> mainHandler.post(command) }
    }
}
