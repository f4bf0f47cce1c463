package com.cloud.fuelhttp

import com.github.kittinunf.fuel.core.FuelManager

/**
 * Sets up Fuel for the cloud screens.
 */
object FuelHelper {
    private const val TIMEOUT_MS = 15000

    /**
     * Relative request paths resolve against baseUrl. fuel-android hands the replies to the main
     * thread, where the cloud presenters update views from them.
     */
    fun initFuel(baseUrl: String) {
        val manager = FuelManager.instance
        manager.basePath = baseUrl
        manager.timeoutInMillisecond = TIMEOUT_MS
        manager.timeoutReadInMillisecond = TIMEOUT_MS
    }
}
